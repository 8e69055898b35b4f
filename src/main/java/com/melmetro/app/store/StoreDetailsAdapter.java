/*
 * Builds and maintains the ordered tile list for a store's details screen from a single
 * GetStoreDetailsResponse. setStoreDetailsResponse empties feedTiles and refills them in order:
 * top promo row, address, kicks tile, shopping lists, the response's own tiles, then divider
 * rules. The walk-in methods (prepareWalkinAnimation, then finishWalkinAnimation or
 * finishWalkinAnimationWithFailure) swap the top row between a -30 placeholder and the carousel
 * while the kicks configurator animates. The response, both walk-in flags and the carousel
 * controller are shared by all these builders. A nested module tells the carousel controller when
 * row 0 becomes visible or hidden.
 */
package com.melmetro.app.store;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.shoppinglists.ShoppingListEntryConverter;
import com.melmetro.app.tileViewHolderConfigurators.CarouselPromoViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.DealTileViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.KicksTileV2ViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.ScanV3ViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.StoreDetailsAddressTileViewHolderConfigurator;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.view.SKRecyclerView.DividerItemDecoration;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse;
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StoreDetailsAdapter extends DataFeedRecyclerViewAdapter implements ScanV3ViewHolderConfigurator.IScanV3TileAdapter {

    /**
     * Applied as verticalPadding to every type-16 tile in setDecorationRule.
     */
    private static final int GROUP_HEADER_TOP_PADDING = 5;

    private CarouselPromoController carouselPromoController;
    private GetStoreDetailsResponse response;
    /**
     * True only between prepareWalkinAnimation and the first finish call; while set,
     * maybeAddCarousel puts a -30 placeholder at row 0, and the visibility module does nothing.
     */
    private boolean walkinAnimationInProgress;
    /**
     * Set by prepareWalkinAnimation and never cleared here; once set, the address tile is left out
     * and the kicks tile is always added.
     */
    private boolean fromWalkin;
    private KicksTileV2ViewHolderConfigurator kicksTileV2ViewHolderConfigurator;
    private String locationId;
    /**
     * Starts empty, so updateShoppingLists inserts nothing until setShoppingListInfoListToShow
     * supplies a list.
     */
    private ArrayList<SKAPI.ShoppingListInfo> shoppingListInfoToDisplay = new ArrayList<>();
    private ClientFlagsManager clientFlagsManager;
    private ShoppingListEntryConverter converter;

    public StoreDetailsAdapter(ScreenGlobals screenGlobals, IDataFeedRecyclerViewAdapterCallback adapterCallback,
                               AppScreen screen, SKRecyclerView recyclerView, Collection<Integer> tiletypes, String locationId) {
        super(screenGlobals, screen, adapterCallback, recyclerView, tiletypes, null, DataFetcherType.GPSFailback);

        // The module keeps only a weak reference, so registering it does not keep this adapter
        // reachable.
        recyclerView.addModule(new ScreenRecyclerViewModule(this));

        this.locationId = locationId;
        // -35: kicks tile, 13: deal tile
        kicksTileV2ViewHolderConfigurator = (KicksTileV2ViewHolderConfigurator) getConfigurator(-35);
        DealTileViewHolderConfigurator dealTileViewHolderConfigurator = (DealTileViewHolderConfigurator) getConfigurator(13);
        dealTileViewHolderConfigurator.setDisplayType(DealTileViewHolderConfigurator.DealTileDisplayType.InsetNoChainLogoNoHeart);
        clientFlagsManager = screenGlobals.clientFlagsManager;
        // Used only by updateShoppingLists to turn ShoppingListInfo entries into tiles.
        converter = new ShoppingListEntryConverter(screen.getContext(), screenGlobals.taxonomyDataSource, screenGlobals.scanDataSource, screenGlobals.productsDataSource);
    }

    /**
     * maybeAddCarousel calls setData on this controller without a null check when it adds a new
     * carousel row, so it must be set before a response with promo tiles arrives.
     */
    public void setCarouselPromoController(CarouselPromoController carouselPromoController){
        this.carouselPromoController = carouselPromoController;
        // -14: promo carousel tile
        CarouselPromoViewHolderConfigurator carouselPromoViewHolderConfigurator =
                (CarouselPromoViewHolderConfigurator) getConfigurator(-14);
        carouselPromoViewHolderConfigurator.setCarouselPromoController(carouselPromoController);
    }

    /**
     * Only stores the reference; the tiles change when updateShoppingLists runs next.
     */
    public void setShoppingListInfoListToShow(ArrayList<SKAPI.ShoppingListInfo> shoppingListInfoListToShow) {
        this.shoppingListInfoToDisplay = shoppingListInfoListToShow;
    }

    public boolean isDisplayingWalkinDetails(){
        return fromWalkin;
    }

    public float promoCarouselHeight(){
        return carouselPromoController == null ? 0f : carouselPromoController.promoCarouselHeight();
    }

    /**
     * The flags are set before maybeAddCarousel so it inserts the placeholder; with fromWalkin
     * set, maybeAddKicksView adds the kicks tile even with no kicks available. Both calls do
     * nothing while response is null.
     */
    public void prepareWalkinAnimation(Integer coinsEarnedToday){
        fromWalkin = true;
        walkinAnimationInProgress = true;
        kicksTileV2ViewHolderConfigurator.prepareForWalkinAnimation(coinsEarnedToday);
        maybeAddCarousel();
        maybeAddKicksView();
        notifyDataSetChanged();
    }

    public void finishWalkinAnimation(int kickbucksValueChange){
        // Only the first finish call after prepare acts, so repeated calls are no-ops.
        if(walkinAnimationInProgress) {
            walkinAnimationInProgress = false;
            // With the flag now cleared, this removes the placeholder and puts the carousel or
            // large promo at its former index.
            maybeAddCarousel();
            kicksTileV2ViewHolderConfigurator.animateCheckAndKicksEarnedNumber(kickbucksValueChange);
            notifyDataSetChanged();
        }
    }

    public void finishWalkinAnimationWithFailure(boolean wasOffline){
        if(walkinAnimationInProgress) {
            walkinAnimationInProgress = false;
            // When offline, the rebuild is skipped, so the placeholder added by prepare stays in
            // the list.
            if(!wasOffline){
                maybeAddCarousel();
            }
            kicksTileV2ViewHolderConfigurator.configureCellForFailedWalkin();
            notifyDataSetChanged();
        }
    }

    public int[] walkinCheckmarkCoordinates(){
        return kicksTileV2ViewHolderConfigurator.walkinCheckmarkLocationInWindow();
    }

    public int[] walkinCheckmarkDimensions() {
        return kicksTileV2ViewHolderConfigurator.walkinCheckmarkDimensions();
    }

    @Override
    public void clear(){
        // Empties the carousel's data before the base adapter clears its own state.
        if(carouselPromoController != null){
            carouselPromoController.setData(null);
        }
        super.clear();
    }

    /**
     * Only 0 or -1: the carousel is always the top row. Example: no largePromoTileInfo and 2 promo
     * tiles gives 0; a largePromoTileInfo gives -1, unless offline scans are enabled and the
     * failback feed is shown.
     */
    private int getCarouselRowIndex(){
        if(response != null){
            if(FeatureFlagHelper.isOfflineScansEnabled(clientFlagsManager) && isDisplayingFailback()){
                return 0;
            }

            if(response.largePromoTileInfo == null && response.promoTiles != null && response.promoTiles.size() > 0){
                return 0;
            }
        }

        return -1;
    }

    /**
     * Linear scan returning the first match, or -1 when no tile has that type.
     */
    private int getTilePositionForType(int tileType){
        for(int i = 0; i < feedTiles.size(); i++){
            if(feedTiles.get(i).type == tileType){
                return i;
            }
        }

        return -1;
    }

    private boolean TileTypePresent(int tileType){
        return getTilePositionForType(tileType) >= 0;
    }

    private void maybeAddCarousel(){
        if(response != null){
            // -30: loading placeholder tile
            int placeholderIndex = getTilePositionForType(-30);
            if(placeholderIndex >= 0){
                feedTiles.remove(placeholderIndex);
            }

            TileInfoV2 feedTile = new TileInfoV2();
            if(walkinAnimationInProgress){
                feedTile.type = -30;
                feedTiles.add(0, feedTile);
            }else{
                // Reuses the removed placeholder's slot; with no placeholder (-1) this is 0.
                int insertPos = Math.max(0, placeholderIndex);

                // The offline tile is built up front because both carousel branches below may
                // insert it.
                boolean hasCarousel = getCarouselRowIndex() >= 0;
                if(hasCarousel) {
                    // offline tile (1014) to add to the promoTiles list
                    TileInfoV2 carouselTile = new TileInfoV2();
                    carouselTile.type = 1014;
                    int carouselPos = getTilePositionForType(-14);
                    // With no -14 row yet, the offline tile goes into response.promoTiles, that
                    // list is handed to the controller, and the row is inserted.
                    if(carouselPos < 0){
                        // if there was no carousel tile, add the new one.
                        feedTile.type = -14;
                        if(FeatureFlagHelper.isOfflineScansEnabled(clientFlagsManager) &&
                                isDisplayingFailback() && response.promoTiles == null){
                            // Creates the list so the offline tile can be added when the failback
                            // feed arrives without promo tiles.
                            response.promoTiles = new ArrayList<>();
                        }
                        if(FeatureFlagHelper.isOfflineScansEnabled(clientFlagsManager) &&
                                isDisplayingFailback() &&
                                !response.promoTiles.contains(carouselTile)){
                            response.promoTiles.add(0, carouselTile);
                        }

                        carouselPromoController.setData(response.promoTiles);

                        feedTiles.add(insertPos, feedTile);
                    }else{
                        // otherwise, we should only be adding the offline tile if
                        // 1. we are offline
                        // 2. the CarouselPromoController doesn't have an offline tile.
                        if(FeatureFlagHelper.isOfflineScansEnabled(clientFlagsManager) &&
                                isDisplayingFailback() &&
                                !carouselPromoController.containsTileOfType(1014)){
                            carouselPromoController.insertPromoTile(0, carouselTile);
                        }
                    }

                } else if(response != null && response.largePromoTileInfo != null){
                    // The large promo becomes the row itself; setStoreDetailsResponse has already
                    // set its dataPos to 0.
                    feedTiles.add(insertPos, response.largePromoTileInfo);
                } else if(response == null) {
                    feedTile.type = -30;
                    feedTiles.add(insertPos, feedTile);
                } else {
                    // Neither a carousel nor a large promo: the controller's data is cleared and
                    // the controller is kept for later rebuilds.
                    if(carouselPromoController != null){
                        carouselPromoController.setData(null);
                    }
                }
            }
        }
    }

    private void maybeAddAddress() {
        // -32: store address tile
        if(response != null && !fromWalkin && !TileTypePresent(-32)){
            StoreDetailsAddressTileViewHolderConfigurator storeDetailsAddressTileViewHolderConfigurator = (StoreDetailsAddressTileViewHolderConfigurator) getConfigurator(-32);
            storeDetailsAddressTileViewHolderConfigurator.setData(
                    response.chainLogoImageUrl, response.address, response.latitude, response.longitude, locationId, response.locationName, response.chainId);
            // Goes below a promo row when there is one: 1 after a large promo or carousel, 0
            // otherwise.
            int insertPos = (response.largePromoTileInfo != null || getCarouselRowIndex() >= 0) ? 1 : 0;

            TileInfoV2 feedTile = new TileInfoV2();
            feedTile.type = -32;
            feedTiles.add(insertPos, feedTile);
        }
    }

    private void maybeAddKicksView() {
        if(response != null){
            boolean expiredKickbatesOnly = false;
            // A null flag counts as false.
            if(response.expiredKickbatesOnly != null) {
                expiredKickbatesOnly = response.expiredKickbatesOnly;
            }
            // The configurator's data is refreshed on every call, even when the kicks tile already
            // exists.
            kicksTileV2ViewHolderConfigurator.setData(response.walkinCoinsAvailable, response.totalWalkinCoins, response.walkedInToday,
                    response.scanCoinsAvailable, response.totalScanCoins, response.scannedToday, response.hasBnc,
                    response.purchasesKicksAvailable, response.isVisaOnly, response.hasReceiptKicks, expiredKickbatesOnly,
                    response.receiptKicksAvailable, response.coinsGrantedToday, response.walkinBubbleSkLink, response.scanBubbleSkLink, response.bncBubbleSkLink, response.receiptBubbleSkLink, response.userReachedReceiptScanLimit);
            // Appended at the end of the list, at most once; outside walk-ins, only when the
            // configurator reports available kicks.
            if(!TileTypePresent(-35) && (fromWalkin || kicksTileV2ViewHolderConfigurator.hasAvailableKicks())) {
                TileInfoV2 feedTile = new TileInfoV2();
                feedTile.type = -35;
                feedTiles.add(feedTile);
            }
        }
    }

    /**
     * Old rules are dropped and recomputed from current positions, so this must run after any
     * insertion or removal.
     */
    private void setDecorationRule() {
        ArrayList<Integer> rulePositions = new ArrayList<>();
        for (int i = 0; i < feedTiles.size(); i++) {
            TileInfoV2 currTile = feedTiles.get(i);
            // A type-17 tile puts its divider under the tile before it. Example: a type-17 tile at
            // 4 gives a rule at 3; one at 0 gives -1.
            if(currTile.type == 17) {
                rulePositions.add(i - 1);
            } else if (currTile.type == 16) {
                feedTiles.get(i).verticalPadding = GROUP_HEADER_TOP_PADDING;
            } else if (currTile.type == -32) {
                rulePositions.add(i);
            } else if(currTile.type == -42 || currTile.type == -41 || currTile.type == -43 ) {
                rulePositions.add(i);
            }
        }

        DividerItemDecoration dividerDecoration = getDividerItemDecoration();
        dividerDecoration.clearRule();
        for(int position: rulePositions){
            dividerDecoration.addRule(new DividerItemDecoration.DividerRule(position, 0));
        }
    }

    /**
     * The order matters: the top row goes first so maybeAddAddress can see whether row 0 is taken.
     * Shopping lists are placed after the kicks and address tiles, and decorations are computed
     * last over final positions. response must be non-null.
     */
    public void setStoreDetailsResponse(GetStoreDetailsResponse response){
        feedTiles.clear();
        this.response = response;
        if(response.largePromoTileInfo != null){
            response.largePromoTileInfo.dataPos = 0;
        }
        maybeAddCarousel();
        maybeAddAddress();
        maybeAddKicksView();
        updateShoppingLists();
        addTiles(response.tiles);
        setDecorationRule();
        notifyDataSetChanged();
    }

    public void updateKicksViewInOfflineScan() {
        if(response == null || response.chainId == null){
            return;
        }
        // The kicks tile shows the server's scan kicks minus those of scans still pending for this
        // chain. Example: 50 available, pending scans worth 10 and 5, and a non-pending scan worth
        // 20 give 35.
        int scanKicksAvailable = response.scanCoinsAvailable;
        List<ProductScanInfo> scannedProductsInThisChain = scanDataSource.getScanInfosForChain(response.chainId);
        int scanKicksToDeduct = 0;
        for(ProductScanInfo product: scannedProductsInThisChain){
            if(product.barcodeScanKicks != null && scanDataSource.isPending(product.productFamilyId)){
                scanKicksToDeduct += product.barcodeScanKicks;
            }
        }
        kicksTileV2ViewHolderConfigurator.setScanKicksAvailable(scanKicksAvailable - scanKicksToDeduct);
        // Only the first kicks row is redrawn.
        for (int i = 0; i < feedTiles.size(); i++) {
            TileInfoV2 currentTileInfo = feedTiles.get(i);
            if (currentTileInfo.type == -35) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void updateShoppingLists() {
        // Does nothing without the feature flag or a loaded response.
        if (!FeatureFlagHelper.isShoppingListOnStoreDetailsEnabled(clientFlagsManager) || response == null) {
            return;
        }
        int firstGroupHeaderPos = Integer.MAX_VALUE;
        int lastGroupHeaderPos = Integer.MIN_VALUE;
        boolean hasShoppingLists = false;

        // find the range of shopping list tiles currently shown
        for (int i = 0; i < feedTiles.size(); i++) {
            TileInfoV2 tileInfo = feedTiles.get(i);
            // Because && binds tighter than ||, this matches type-16 headers carrying a
            // shoppingListEntry, or any -41, -42 or -43 tile.
            if (tileInfo.type == 16 && tileInfo instanceof ClientExtendedTileInfoV2
                    && ((ClientExtendedTileInfoV2) tileInfo).shoppingListEntry != null
                    || (tileInfo.type == -42
                    || tileInfo.type == -41
                    || tileInfo.type == -43)
                    ) {
                if (i < firstGroupHeaderPos) {
                    firstGroupHeaderPos = i;
                }
                if (i > lastGroupHeaderPos) {
                    lastGroupHeaderPos = i;
                }
                hasShoppingLists = true;
            }
        }
        if (hasShoppingLists && firstGroupHeaderPos > lastGroupHeaderPos) {
            return;
        }
        int startInsertionPos;
        if (hasShoppingLists) {
            startInsertionPos = firstGroupHeaderPos;
            // clear all list items
            feedTiles.subList(firstGroupHeaderPos, lastGroupHeaderPos + 1).clear();
        } else {
            // Without existing lists, they go right after the later of the kicks and address
            // tiles. With neither, they go after the carousel row (0 becomes 1), or at 0 when
            // there is no carousel (-1 becomes 0). Example: address at 1 and kicks at 2 give 3.
            startInsertionPos = Math.max(getTilePositionForType(-35), getTilePositionForType(-32));
            if (startInsertionPos < 0) {
                startInsertionPos = getCarouselRowIndex();
            }
            startInsertionPos++;
        }

        // With an empty list, old list tiles are still removed and nothing replaces them.
        if (shoppingListInfoToDisplay.size() > 0) {
            feedTiles.addAll(startInsertionPos, converter.convert(shoppingListInfoToDisplay, true));
        }

        // update decoration rule
        setDecorationRule();

        notifyDataSetChanged();
    }

    @Override
    public void removeTile(TileInfoV2 tileInfo) {

    }

    @Override
    public boolean areShowingCoachMark() {
        return false;
    }

    @Override
    public void destroy(){
        // The controller is torn down before the base adapter.
        if(carouselPromoController != null){
            carouselPromoController.destroy();
        }
        super.destroy();
    }

    /**
     * Unlike the plain notifyDataSetChanged used elsewhere in this class, this also flags the
     * carousel to reload its images.
     */
    public void notifyAdapterDataSetChanged(){
        if(carouselPromoController != null){
            carouselPromoController.shouldRefreshImages = true;
        }
        super.notifyDataSetChanged();
    }

    public void screenDidShow(){
        if(carouselPromoController != null){
            carouselPromoController.screenDidShow();
        }
    }

    public void screenDidHide(){
        if(carouselPromoController != null){
            carouselPromoController.screenDidHide();
        }
    }

    @Override
    public TileInfoV2 getCategoryTileForPosition(int position) {
        // returns the tile just before the given position
        if (position > 0 && position <= feedTiles.size()) {
            // Example: position 3 returns the tile at index 2; 0 or anything past the end returns
            // null.
            return feedTiles.get(position - 1);
        } else {
            return null;
        }
    }

    /**
     * Only the item active and inactive callbacks do work.
     */
    private static class ScreenRecyclerViewModule implements ISKRecyclerViewModule {
        private WeakReference<StoreDetailsAdapter> StoreDetailsListAdapterRef;

        public ScreenRecyclerViewModule(StoreDetailsAdapter adapter) {
            this.StoreDetailsListAdapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {

        }

        @Override
        public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onAttach(SKRecyclerView recyclerView) {

        }

        @Override
        public void onItemActive(SKRecyclerView recyclerView, View child, int position) {
            // The adapter may already have been collected, in which case the event is ignored.
            StoreDetailsAdapter pAdapter = StoreDetailsListAdapterRef.get();
            if (pAdapter == null) {
                return;
            }

            // While the placeholder is shown, row 0 is not the carousel, so visibility is not
            // reported. Since the carousel index is 0 or -1, only position 0 can trigger this.
            if(!pAdapter.TileTypePresent(-30)){
                if(position == pAdapter.getCarouselRowIndex() && pAdapter.carouselPromoController != null){
                    pAdapter.carouselPromoController.markVisible();
                }
            }
        }

        @Override
        public void onItemInactive(SKRecyclerView recyclerView, View child, int position) {
            StoreDetailsAdapter pAdapter = StoreDetailsListAdapterRef.get();
            if (pAdapter == null) {
                return;
            }

            if(!pAdapter.TileTypePresent(-30)){
                if(position == pAdapter.getCarouselRowIndex() && pAdapter.carouselPromoController != null){
                    pAdapter.carouselPromoController.markNotVisible();
                }
            }
        }

    }
}
