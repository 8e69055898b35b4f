/*
 * Shows a two-column feed of tiles for one store location or chain, built from the screen's
 * location or chain id and, when known, the device position snapped to a bucket center. init
 * stores dependencies and screen arguments, and createScreen then builds the grid, adapter,
 * spacing decoration and video module and subscribes to notifications. createRequest builds the
 * feed request, and handleResponse turns the reply into a page for the adapter and schedules a
 * scroll to the requested product family. Notifications and visibility share the needsReload and
 * pendingRefresh flags: while the screen is hidden, events only set them, and onScreenDidShow acts
 * on them.
 */
package app.location2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.products.ScansListAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.video.InlineVideoController;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.sdk.presence.LocationUpdateListener;
import com.melmetro.utilities.GeoUtilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import analytics.EventData;
import app.feed.decoration.DecorationUpdateObserver;
import app.feed.decoration.TileSpacingDecoration;
import app.sdk.SdkHolder;
import network.ApiResponse2;

public class CpgLocationScreen extends AppScreen implements INotificationObserver, DataFeedRecyclerViewAdapter.FetchListener,
        ScanBarcodeTileConfigurator.TilePositionListener {

    public FrameLayout contentFrame;
    public InlineVideoController videoHelper;
    public VideoController videoController;
    public UnlockReceiptManager unlockReceiptManager;

    /**
     * Read from the screen arguments in init; any of them may be null.
     */
    public String chainId;
    public String locationId;
    /**
     * Target family for scrollToProduct after each successful page.
     */
    public String productFamilyId;

    public ScansListAdapter feedAdapter;
    public SKRecyclerView recyclerView;

    /**
     * needsReload indicates that the feed needs to be reloaded. The feed is reloaded when the
     * screen resumes.
     */
    public boolean needsReload;

    /**
     * pendingRefresh indicates that some or all of the scan tiles need to be refreshed.
     */
    public boolean pendingRefresh;
    public ProgressBar progressBar;
    public DialogsManager dialogManager;
    public NotificationCenter notificationCenter;
    public DeepLinkRouter locationUrlNavigator;
    /**
     * Set by onTileSelected so a later ScanBCSucceeded event can compare against and log the
     * tapped tile; onNotification and onScreenDidShow clear it.
     */
    public Integer selectedIndex;
    public com.melmetro.app.products.KicksProgressController productPresenter;
    public com.melmetro.app.products.CategoryJumper productController;
    /**
     * Non-null only after the screen was hidden behind another screen; onScreenDidShow reads it as
     * a return to this screen.
     */
    public Class<? extends AppScreen> lastScreenClass;
    /**
     * Receives the result of the update that createRequest starts when there is neither a location
     * id nor a current location. A location restarts the feed so a new request can use it, while
     * null clears the loading indicators without retrying.
     */
    public final LocationUpdateListener locationListener = new LocationUpdateListener() {
        @Override
        public void onLocationUpdated(android.location.Location location) {
            if (location != null) {
                resetFeed();
            } else {
                onLocationUnavailable();
                feedAdapter.removeSpinnerTile();
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentFrame = (FrameLayout) inflater.inflate(R.layout.cpg_location_screen, container, false);
        progressBar = contentFrame.findViewById(R.id.screen_loading_spinner);
        recyclerView = contentFrame.findViewById(R.id.recycler_view);

        progressBar.setVisibility(View.VISIBLE);

        // Two vertical columns, so tiles of different heights are packed side by side.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Handed to the adapter as its allowed tile types; it includes -64, the type
        // handleResponse gives its placeholder tile.
        HashSet<Integer> allowedTileTypes = new HashSet<>(Arrays.asList(
                22, 65, 3, 28, 51, 45, 24, 43, 53, 23, 4006, 1005, -1, -2, -13, -64));

        feedAdapter = new ScansListAdapter(screenGlobals, this, this,
                recyclerView, allowedTileTypes, DataFeedRecyclerViewAdapter.DataFetcherType.None);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setVisibility(View.VISIBLE);

        TileSpacingDecoration topSpacingDecoration = new TileSpacingDecoration();
        // Dropping the adapter's default decoration leaves the TileSpacingDecoration, which the
        // observer below updates, to space the tiles.
        feedAdapter.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(topSpacingDecoration);

        HashSet<Integer> headerTileTypes = new HashSet<>(Arrays.asList(22, 16, 47, 65, 24));

        HashSet<Integer> adjacentTileTypes = new HashSet<>(Arrays.asList(3, 28, 51));

        HashSet<Integer> secondAdjacentTileTypes = new HashSet<>(Arrays.asList(53, 65, 22));

        // The observer gets the same decoration instance that was added to the list, so spacing
        // changes follow adapter data changes.
        DecorationUpdateObserver decorationUpdateObserver =
                new DecorationUpdateObserver(feedAdapter,
                        adjacentTileTypes,
                        topSpacingDecoration,
                        secondAdjacentTileTypes,
                        10);

        feedAdapter.registerAdapterDataObserver(decorationUpdateObserver);

        feedAdapter.setHeaderTileTypes(headerTileTypes);

        feedAdapter.setCountIgnoredTileTypesFromSet(new HashSet<Integer>(Arrays
                .asList(3, 28, 53)));

        // CategoryJumper needs the router set in init, and both controllers need contentFrame,
        // recyclerView and feedAdapter, so they are built after the list is set up.
        productController = new com.melmetro.app.products.CategoryJumper(this,
                locationUrlNavigator, contentFrame, recyclerView);

        productPresenter = new com.melmetro.app.products.KicksProgressController(contentFrame, feedAdapter);

        videoHelper = new InlineVideoController(videoController, getContext(), 0);
        recyclerView.addModule(videoHelper);

        // Registered last, once the adapter and controllers that onNotification uses exist;
        // onDestroy removes them with a single removeObserver call.
        notificationCenter.addSyncObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addSyncObserver(this, "ScanBCSucceeded");
        notificationCenter.addSyncObserver(this, "EventReceiptScanUploaded");
        notificationCenter.addSyncObserver(this, "EventVideoBonusKicksCompleted");
        notificationCenter.addSyncObserver(this, "offlineScanBarcodeReady");
        notificationCenter.addSyncObserver(this, "offlineScanFailed");
        notificationCenter.addSyncObserver(this, "offlineScanBarcodeEnqueued");

        return contentFrame;
    }

    @Override
    public IAPIObject createRequest(String source) {
        android.location.Location location = (SdkHolder.getClient() != null) ?
                SdkHolder.getClient().getLocationManager().getCurrentLocation() : null;
        // A request is built only when locationId is set, or when both a current location and
        // chainId are known. With no locationId and no location, a location update is started and
        // locationListener restarts the feed when it answers. With a location but no chainId, only
        // an error is logged. In both cases null is returned instead of a request.
        if (locationId == null && (location == null || chainId == null)) {
            if (location == null) {
                if (SdkHolder.getClient() != null) {
                    SdkHolder.getClient().getLocationManager().initiateLocationUpdate(locationListener);
                }
            } else {
                Log.e(getClass().getSimpleName(), "getPageRequest() locationId == null && chainId == null");
            }

            return null;
        }

        GetCPGLocationFeedRequest request = new GetCPGLocationFeedRequest();
        request.locationId = locationId;
        request.chainId = chainId;

        if (location != null) {
            // The raw position is replaced by the center of its bucket from GeoUtilities, using
            // 402.336 as the size argument; without a location both fields stay unset.
            double[] latLngg = GeoUtilities.getBucketCenter(location.getLatitude(), location.getLongitude(), 402.336);
            request.latitude = latLngg[0];
            request.longitude = latLngg[1];
        }

        // Cleared on every request; handleResponse sets it again if any returned tile has pending
        // receipt kicks.
        productPresenter.setAvailability(false);
        return request;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse handleResponse(IAPIObject ignored, ApiResponse2 apiResponse) {
        // Any reply, success or failure, satisfies both reload flags and hides the spinner.
        needsReload = false;
        pendingRefresh = false;

        progressBar.setVisibility(View.GONE);

        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;

        // Tiles are unbound and categorization is reset before the outcome is checked, so a failed
        // reply also leaves the list uncategorized.
        feedAdapter.unbindTiles();
        feedAdapter.setCategorized(false);
        productController.setCountVisible(false);

        if (apiResponse.success && apiResponse.data != null) {
            final GetCPGLocationFeedResponse response = (GetCPGLocationFeedResponse) apiResponse.data;
            setTitle(getString(R.string.cpg_location_screen_title, response.locationName));
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
            // pageResponse.tiles and response.tiles are the same list, so the placeholder swap
            // below also appears in the later loops over response.tiles.
            pageResponse.tiles = response.tiles;

            // Replace the first tile with an empty placeholder tile if a receipt unlock is available
            if (unlockReceiptManager.isUnlockAvailable() && !pageResponse.tiles.isEmpty()) {
                // An empty tile list is left as it is, so an empty feed is shown.
                pageResponse.tiles.remove(0);
                TileInfoV2 emptyTile = new TileInfoV2();
                emptyTile.type = -64;
                pageResponse.tiles.add(0, emptyTile);
            }

            // Categorized only when the flag is on and more than 30 tiles count as visible with
            // the header types: 31 visible tiles turn it on, 30 do not. The adapter and the count
            // view always get the same value.
            boolean categorized = FeatureFlagHelper.isWidgetOnScanOffersEnabled() &&
                    TileUtils.countVisibleTiles(response.tiles, feedAdapter.getHeaderTileTypes()) > 30;
            feedAdapter.setCategorized(categorized);
            productController.setCountVisible(categorized);

            // Stops at the first tile with pending receipt kicks, since one is enough to turn
            // availability back on.
            for (TileInfoV2 tile : response.tiles) {
                if (TileUtils.hasPendingReceiptKicks(tile)) {
                    productPresenter.setAvailability(true);
                    break;
                }
            }

            screenGlobals.productCategoryMap.assignCategories(response.tiles);

            TileUtils.pruneExpiredForSource(apiResponse.source, response.tiles);

            // Posted so the scroll runs after the list has taken this page rather than inside the
            // response callback.
            recyclerView.post(this::scrollToProduct);

            return pageResponse;
        }

        int errorCode = apiResponse.errorCode;
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL;
        // Error code 2 only resets the scroll position, and every other error shows a generic
        // apology dialog; both paths return FAIL.
        if (errorCode == 2) {
            feedAdapter.setScrollPosition(0);
        } else {
            dialogManager.createSorryDialog(getString(com.melmetro.R.string.common_alert_generic));
        }

        return pageResponse;
    }

    @Override
    public void onFetchRequested(DataFeedRecyclerViewAdapter adapter, IAPIObject iapiObject) {

    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> userInfo) {
        switch (notificationName) {
            case "EventVideoBonusKicksCompleted":
            case "UserAccountIdChangedEvent":
                needsReload = true;
                break;
            case "ScanBCSucceeded":
                // Progress is updated only when the scan belongs to this screen's location; a null
                // locationId skips it.
                final String locId = (String) userInfo.get("locId");
                if (locationId != null && locationId.equals(locId)) {
                    productPresenter.updateFromEventArgs(userInfo);
                }

                // The selected tile is read before updateTile runs, so the event below is built
                // from the tile as it was when tapped.
                TileInfoV2 old = selectedIndex != null ? feedAdapter.getFeedTile(selectedIndex) : null;
                TileInfoV2 newTile = (TileInfoV2) userInfo.get("scanTileInfo");
                feedAdapter.updateTile(newTile);

                productController.updateCategories(feedAdapter.getTiles());

                // An event is logged only when the scanned product family matches the selected
                // tile's. A missing hierarchy id falls back to the adapter's tile info at the same
                // position, and a missing category falls back to TaxonomyNodeIdOther.
                if (old != null && newTile.productFamilyId.equals(old.productFamilyId)) {
                    String productHierarchyId = old.productHierarchyId;
                    if (productHierarchyId == null) {
                        productHierarchyId = feedAdapter.getTileInfo(selectedIndex) != null ?
                                feedAdapter.getTileInfo(selectedIndex).productHierarchyId : null;
                    }

                    EventData eventData = new EventData();
                    eventData.setAction(46);
                    eventData.setProductFamilyId(old.productFamilyId);
                    eventData.setProductHierarchyId(productHierarchyId);
                    eventData.setScanMissionId(old.scanMissionId);
                    eventData.setNumKicks(old.kickAmount);

                    if (old.displayTaxonomyNodeId != null) {
                        eventData.setCategoryId(old.displayTaxonomyNodeId);
                    } else {
                        eventData.setCategoryId("TaxonomyNodeIdOther");
                    }

                    getEventLogger().onElementDetected(eventData);
                }

                // Cleared whether or not anything was logged, so each selection is matched against
                // one scan at most.
                selectedIndex = null;
                break;
            case "EventReceiptScanUploaded":
                needsReload = true;
                break;
            case "offlineScanBarcodeReady":
            case "offlineScanFailed":
            case "offlineScanBarcodeEnqueued":
                // While showing, any of the three offline events reloads the feed at once. While
                // hidden, an enqueued scan only marks the scan tiles for refresh, and a ready or
                // failed scan marks the whole feed for reload on the next show.
                if (isShowing()) {
                    resetFeed();
                } else {
                    if (notificationName.equals("offlineScanBarcodeEnqueued")) {
                        pendingRefresh = true;
                    } else {
                        needsReload = true;
                    }
                }
                break;
        }
    }

    @Override
    public void onTileSelected(int position) {
        selectedIndex = position;
    }

    @Override
    public void init(ScreenGlobals dependencies, Map<String, String> screenArgs) {
        // createScreen uses notificationCenter, videoController and locationUrlNavigator, so this
        // must run before it.
        dialogManager = dependencies.dialogController;
        notificationCenter = dependencies.notificationCenter;
        locationUrlNavigator = dependencies.urlHandler.createRouter();
        videoController = dependencies.videoController;
        unlockReceiptManager = dependencies.unlockReceiptManager;

        // With no location_id, createRequest falls back to chain_id plus the current location.
        chainId = screenArgs.get("chain_id");
        locationId = screenArgs.get("location_id");
        productFamilyId = screenArgs.get("product_family_id");

        // Starts true so the first onScreenDidShow refreshes the feed.
        needsReload = true;
    }

    public final void resetFeed() {
        // Playback is stopped and fullscreen is left before the list is emptied and a new page is
        // fetched.
        videoController.stopPlayback();
        if (videoController.isFullscreen()) {
            videoController.exitFullscreen();
        }

        progressBar.setVisibility(View.VISIBLE);
        feedAdapter.clear();
        feedAdapter.fetchNextPage();
    }

    public final void setTitle(String title) {
        // A null becomes an empty string, so setAppScreenTitle never receives null.
        if (title == null) {
            title = "";
        }

        setAppScreenTitle(title);
    }

    @Override
    public void onDestroy() {
        // Observers are removed before the adapter is unbound and super runs last.
        notificationCenter.removeObserver(this);
        feedAdapter.unbindTiles();
        feedAdapter.unregisterObservers();
        super.onDestroy();
    }

    @Override
    public void onScreenWillHide() {
        videoController.pauseForAd();

        // When another screen is now on top, its class is recorded; otherwise the field is
        // cleared.
        if (!isShowing()) {
            BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null && baseActivity.getTopScreen() != null) {
                //noinspection unchecked
                lastScreenClass = (Class<? extends AppScreen>) baseActivity.getTopScreen().getClass();
            } else {
                lastScreenClass = null;
            }
        }
    }

    /**
     * Categories are refreshed first. A scroll happens only for a positive position of
     * productFamilyId, so position 0 and any negative result leave the list where it is.
     */
    private void scrollToProduct() {
        productController.updateCategories(feedAdapter.getTiles());

        if (productFamilyId != null) {
            int index = feedAdapter.getPositionOfProductFamily(productFamilyId);
            if (index > 0) {
                productController.scrollToCategory(index);
            }
        }
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();

        // A pending full reload takes precedence and skips both the scan-tile refresh and the
        // autoplay update; pendingRefresh is not cleared here in that case.
        if (needsReload) {
            feedAdapter.refresh();
        } else {
            if (pendingRefresh) {
                feedAdapter.refreshScanTiles();
                pendingRefresh = false;
            }

            if (videoHelper != null) {
                videoHelper.updateAutoplay(recyclerView);
            }
        }

        // On a return from another screen, the progress animation starts and any stale tile
        // selection is dropped.
        if (lastScreenClass != null) {
            productPresenter.startAnimation();
            selectedIndex = null;
            lastScreenClass = null;
        }
    }
}
