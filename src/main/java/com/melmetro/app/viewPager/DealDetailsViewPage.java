/*
 * Builds one page of a paged deal-details screen as a two-column staggered grid: a deal tile, an
 * info tile, an action-buttons tile and a share tile, followed by paged product tiles when the
 * products feature flag is on. ViewPage.createViewPage calls createAdapter once to build the
 * adapter and first tiles, then calls setupPageView every time the layout is inflated.
 * onPageRemoved saves the grid's scroll state into the bundle, and setupPageView restores it when
 * the bundle is non-empty. getPageRequest and processResponse serve the adapter callback interface
 * this page passes to the adapter, and while selected the page listens for "dealButtonTap" to
 * scroll back to the top.
 */
package com.melmetro.app.viewPager;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.deals.DealInfoTileViewHolderConfigurator;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.DealTileViewHolderConfigurator;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.fetchers.DataResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class DealDetailsViewPage extends ViewPage implements FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback, INotificationObserver {
    /**
     * Positions 0 and 1 hold the deal tile and the info tile, because addTiles adds them first;
     * setupPageView excludes both from the item decoration.
     */
    private static final int DEAL_HEADER_POSITION = 0;
    private static final int DEAL_INFO_POSITION = 1;
    /**
     * Key under which onPageRemoved stores the layout manager state that setupPageView later
     * restores.
     */
    private static final String SAVED_STATE_KEY = "savedStateKey";
    private static final int COLUMN_COUNT = 2;
    /**
     * Used as verticalPadding on the share tile and on the product section header.
     */
    private static final int EXTRA_SPACING = 5;

    private Context context;
    private ScreenGlobals screenGlobals;
    private WeakReference<AppScreen> appScreenWeakReference;
    private ViewPagerAdapter.ViewPageInfo viewPageInfo;
    private RecyclerView.LayoutManager staggeredGridLayoutManager;
    private Bundle bundle;
    private ClientFlagsManager clientFlagsManager;
    private NotificationCenter notificationCenter;
    /**
     * Set after the first successful product response, even an empty one, so the section header is
     * only considered for that first batch.
     */
    private boolean hasAddedProductHeader;

    /**
     * totalNumPages comes from ViewPagerAdapter.getCount at creation time; the bundle starts
     * empty, which setupPageView reads as no saved state.
     */
    public DealDetailsViewPage(Context context, ScreenGlobals screenGlobals, AppScreen appScreen, UserEventLogger eventLogger, 
                               ViewPagerAdapter.ViewPageInfo viewPageInfo, int totalNumPages) {
        this.screenGlobals = screenGlobals;
        this.context = context;
        this.appScreenWeakReference = new WeakReference<>(appScreen);
        this.notificationCenter = screenGlobals.notificationCenter;
        this.viewPageInfo = viewPageInfo;
        this.eventLogger = eventLogger;
        this.totalNumPages = totalNumPages;
        this.clientFlagsManager = screenGlobals.clientFlagsManager;
        this.bundle = new Bundle();
    }

    @Override
    public int getLayout() {
        return R.layout.deal_details_view_page;
    }

    @Override
    public void createAdapter(View mainView) {
        // Registers the PageConstraintTracker that ViewPage.createViewPage created just before
        // this call with the screen's event logger.
        appScreenWeakReference.get().getEventLogger().addCoordinator(simpleUserEventCoordinator);
        SKRecyclerView recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);

        // tile types this page can render
        HashSet<Integer> supportedTileTypes = new HashSet<>(Arrays.asList(
                13,
                27,
                16,
                -3,
                -29,
                -4,
                -2,
                -1));
        // The same tracker is handed to the adapter as an extra viewability listener, next to the
        // set of supported tile types.
        ArrayList<ViewabilityListener> additionalCoordinators = new ArrayList<>();
        additionalCoordinators.add(simpleUserEventCoordinator);
        adapter = new ViewPagerFeedRecyclerViewAdapter(screenGlobals, appScreenWeakReference.get(), this,
                recyclerView, supportedTileTypes, additionalCoordinators);

        // The type -29 configurator receives this page's index and the total page count.
        DealInfoTileViewHolderConfigurator infoConfigurator = (DealInfoTileViewHolderConfigurator) adapter.getViewHolderConfigurator(-29);
        infoConfigurator.setPositionAndSize(viewPageInfo.position, totalNumPages);

        // Type 13 tiles, which createDealTileInfo produces, are shown with the DetailsHeader
        // display type on this page.
        DealTileViewHolderConfigurator configurator = (DealTileViewHolderConfigurator) adapter.getViewHolderConfigurator(13);
        configurator.setDisplayType(DealTileViewHolderConfigurator.DealTileDisplayType.DetailsHeader);

        // Runs after both configurators are set, so the first tiles are added to a fully
        // configured adapter.
        addTiles();
    }

    @Override
    public void setupPageView(View mainView) {
        // A new layout manager is made on every inflation, so onPageRemoved always saves state
        // from the one currently in use.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(COLUMN_COUNT, StaggeredGridLayoutManager.VERTICAL);
        SKRecyclerView recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);
        // A non-empty bundle means the page was shown and removed before, so the existing adapter
        // must be attached to the newly inflated recycler view.
        if (!bundle.isEmpty()) {
            adapter.attachNewRecyclerView(recyclerView, eventLogger, screenGlobals.imageManager);
        }
        adapter.getItemDecoration().ignorePosition(DEAL_HEADER_POSITION);
        adapter.getItemDecoration().ignorePosition(DEAL_INFO_POSITION);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Restoring comes after setLayoutManager because getLayoutManager must return the manager
        // just set, not a previous one.
        if (!bundle.isEmpty()) {
            recyclerView.getLayoutManager().onRestoreInstanceState(bundle.getParcelable(SAVED_STATE_KEY));
        }
    }

    @Override
    public void destroy() {
        // Drops the notification observer and releases the adapter; onPageRemoved also drops the
        // observer but keeps the adapter.
        notificationCenter.removeObserver(this);
        adapter.destroy();
    }

    @Override
    public SKAPI.ClientLogRecord getPageViewClientLogRecord() {
        SKAPI.ClientLogRecord pageViewedRecord = new SKAPI.ClientLogRecord();
        // Fixed element and action codes for the page-view record; location and chain ids are
        // filled only when the deal has a location.
        pageViewedRecord.element = 104;
        pageViewedRecord.action = 3;
        pageViewedRecord.dealId = viewPageInfo.deal.dealId;
        pageViewedRecord.position = viewPageInfo.position;
        pageViewedRecord.totalNumDeals = totalNumPages;
        if (viewPageInfo.deal.location != null) {
            pageViewedRecord.locationId = viewPageInfo.deal.location.locationId;
            pageViewedRecord.chainId = viewPageInfo.deal.location.chainId;
        }
        return pageViewedRecord;
    }

    @Override
    public void onPageRemoved() {
        notificationCenter.removeObserver(this);
        // ViewPagerAdapter calls this both from destroyItem and when another page becomes primary,
        // so the scroll state is saved whenever the page leaves.
        bundle.putParcelable(SAVED_STATE_KEY, staggeredGridLayoutManager.onSaveInstanceState());
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        HashMap<String, String> params = new HashMap<>();
        // The deal_id parameter goes to the logger and, if the screen is still alive, to the
        // screen itself.
        params.put("deal_id", viewPageInfo.deal.dealId);
        eventLogger.addScreenParams(params);
        if (appScreenWeakReference.get() != null) {
            appScreenWeakReference.get().setParams(params);
        }
        // The observer is added on selection and removed in onPageRemoved, so a page that loses
        // the primary slot stops reacting to taps.
        notificationCenter.addObserver(this, "dealButtonTap");
    }
    
    private void addTiles() {
        // Tile order is deal tile, info tile (-29), action buttons (-4), then share (-3); the
        // first two positions must match DEAL_HEADER_POSITION and DEAL_INFO_POSITION.
        ArrayList<TileInfoV2> tiles = new ArrayList<>();
        TileInfoV2 tile = createDealTileInfo(viewPageInfo.deal);
        tiles.add(tile);

        ClientExtendedTileInfoV2 dealInfoTile = new ClientExtendedTileInfoV2();
        dealInfoTile.type = -29;
        dealInfoTile.deal = viewPageInfo.deal;
        tiles.add(dealInfoTile);

        ClientExtendedTileInfoV2 actionButtonsTile = createActionButtonsTile();
        tiles.add(actionButtonsTile);

        ClientExtendedTileInfoV2 shareTile = new ClientExtendedTileInfoV2();
        shareTile.type = -3;
        shareTile.verticalPadding = EXTRA_SPACING;
        // Both the share tile and the action-buttons tile carry the info tile's type (-29) as
        // parentType.
        shareTile.parentType = -29;
        shareTile.deal = viewPageInfo.deal;
        tiles.add(shareTile);

        // With the flag on, the tiles go in with a placeholder and a product fetch starts, which
        // leads to getPageRequest; with it off, they are appended and no products are requested.
        if(FeatureFlagHelper.isDealsWithProductsEnabled(clientFlagsManager)) {
            adapter.addPlaceholderTile(tiles);
            adapter.fetchNextPage();
        }
        else {
            adapter.appendTiles(tiles);
        }
    }

    private ClientExtendedTileInfoV2 createActionButtonsTile() {
        ClientExtendedTileInfoV2 actionButtonsTile = new ClientExtendedTileInfoV2();
        actionButtonsTile.type = -4;
        actionButtonsTile.parentType = -29;
        actionButtonsTile.deal = viewPageInfo.deal;
        actionButtonsTile.dealId = viewPageInfo.deal.dealId;
        return actionButtonsTile;
    }

    /**
     * Copies the deal's display fields into a type 13 tile; fields not listed keep their defaults.
     */
    private TileInfoV2 createDealTileInfo(SKAPI.Deal deal) {
        TileInfoV2 tileInfo = new TileInfoV2();
        tileInfo.type = 13;
        tileInfo.dealId = deal.dealId;
        tileInfo.mainImageUrl = deal.mainImageUrl;
        tileInfo.title = deal.title;
        tileInfo.subtitle = deal.subtitle;
        tileInfo.flagText = deal.flagText;
        tileInfo.flagTextColor = deal.flagTextColor;
        tileInfo.flagBackgroundColor = deal.flagBackgroundColor;
        tileInfo.isSaved = deal.isSaved;

        return tileInfo;
    }

    /**
     * Only processResponse uses this, to put a localized title above the first product batch.
     */
    private TileInfoV2 setupSectionHeaderTile() {
        TileInfoV2 sectionHeaderTile = new TileInfoV2();
        sectionHeaderTile.type = 16;
        sectionHeaderTile.title = context.getString(R.string.deal_details_section_title_deal_spotlights);
        sectionHeaderTile.verticalPadding = EXTRA_SPACING;
        return sectionHeaderTile;
    }

    @Override
    public IAPIObject getPageRequest(String pageKey) {
        SKAPI.GetProductsForDealRequest getProductsForDealRequest = new SKAPI.GetProductsForDealRequest();
        getProductsForDealRequest.dealId = viewPageInfo.deal.dealId;

        // First check for the most recent location, then fall back to the deal's location
        if (appScreenWeakReference.get() != null) {
            String locationId = appScreenWeakReference.get().params.get("location_id");
            String chainId = appScreenWeakReference.get().params.get("chain_id");
            if (locationId != null && chainId != null) {
                getProductsForDealRequest.locationId = locationId;
                getProductsForDealRequest.chainId = chainId;
            }
        }
        // Both ids are still null here unless the params supplied the pair, so the deal's location
        // is used only as a whole-pair fallback.
        if (getProductsForDealRequest.locationId == null && getProductsForDealRequest.chainId == null && viewPageInfo.deal.location != null) {
            getProductsForDealRequest.locationId = viewPageInfo.deal.location.locationId;
            getProductsForDealRequest.chainId = viewPageInfo.deal.location.chainId;
        }

        // The page key from the adapter is sent back as previousPageKey to ask for the following
        // page.
        getProductsForDealRequest.previousPageKey = pageKey;
        return getProductsForDealRequest;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject request, DataResponse response) {
        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        // Any failure or null payload is reported as FAIL_RELOAD with no tiles or page key.
        if (response.success && (response.responseData != null)) {
            SKAPI.GetProductsForDealResponse resp = (SKAPI.GetProductsForDealResponse)response.responseData;
            pageResponse.tiles = resp.productTiles;
            pageResponse.pageKey = resp.pageKey;
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
            // The header is inserted at index 0 of the first successful batch, if that batch has
            // tiles. If the first batch is empty and the second has 3 tiles, no header is ever
            // added.
            if (!hasAddedProductHeader) {
                if (pageResponse.tiles != null && pageResponse.tiles.size() > 0) {
                    pageResponse.tiles.add(0, setupSectionHeaderTile());
                }
                hasAddedProductHeader = true;
            }
        } else {
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
        }
        return pageResponse;
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        // Only "dealButtonTap" is handled; other events fall through with no effect.
        switch (event) {
            case "dealButtonTap":
                adapter.scrollToTop();
                break;
        }
    }
}
