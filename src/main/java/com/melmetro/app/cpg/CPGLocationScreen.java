/*
 * Shows a feed of tiles for one store location. `init` reads the chain, location and
 * product-family ids from the screen arguments, and `createScreen` builds the recycler view,
 * adapter, decorations and controllers. The adapter then calls back into `getPageRequest` and
 * `processResponse` to fetch and apply each page. When there is neither a location id nor a last
 * known location, `getPageRequest` returns null and asks the location notifier for a fix, and
 * `onLocationReceived` restarts the fetch through `refreshData`. Notifications and show/hide
 * events share the `shouldRefresh`, `shouldInvalidateOfflineScanTiles` and `poppedScreenClass`
 * flags, which decide on the next `onScreenDidShow` whether to refetch everything, refresh only
 * scan tiles or show a pending toast.
 */
package com.melmetro.app.cpg;

import android.location.Location;
import android.os.Bundle;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.products.CategoryJumperController;
import com.melmetro.app.products.ScanKicksBarController;
import com.melmetro.app.products.ScansListAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ScanV3ViewHolderConfigurator;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.video.VideoRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.DataObserverForTileSpacing;
import com.melmetro.app.view.SKRecyclerView.DividerEqualSpacingGridItemDecoration;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.SKRecyclerView.ScanMissionItemDecoration;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.fetchers.DataResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class CPGLocationScreen extends AppScreen implements ILocationCallback, INotificationObserver, DataFeedRecyclerViewAdapter.IDataFeedRecyclerViewAdapterCallback, ScanV3ViewHolderConfigurator.IScanLaunchScreen {

    private AlertViewFactory alertViewFactory;
    private LocationNotifier locationNotifier;
    private NotificationCenter notificationCenter;

    private String chainId;
    private String locationId;
    private String productFamilyId;
    /**
     * Starts true in init so the first show fetches the feed. processResponse clears it, and
     * account, receipt and offline-scan notifications set it again so the next show refetches.
     */
    private boolean shouldRefresh;

    private FrameLayout mainView;
    private ProgressBar screenLoadingSpinner;
    private ScansListAdapter scansListAdapter;
    private SKRecyclerView recyclerView;
    private ScanKicksBarController scanKicksBarController;
    private CategoryJumperController categoryJumperController;
    private VideoRecyclerViewModule videoRecyclerViewModule;

    /**
     * Adapter position of the tile last used to start a scan, or null. It is read by the next
     * ScanSucceeded notification and cleared after it, and also cleared when the user returns from
     * another screen.
     */
    private Integer lastGoToScanTileIndex;
    private VideoController videoController;
    /**
     * Set when an offline scan is enqueued while another screen covers this one. The next show
     * then refreshes only the scan tiles instead of the whole feed, and the flag is cleared there
     * or by any processed response.
     */
    private boolean shouldInvalidateOfflineScanTiles;
    /* if var is set, delay showing the blue toast until the user returns to this screen */
    Class<? extends AppScreen> poppedScreenClass;

    @Override
    public void init(ScreenGlobals appComponents, Map<String, String> args) {
        alertViewFactory = appComponents.alertFactory;
        locationNotifier = appComponents.locationNotifier;
        notificationCenter = appComponents.notificationCenter;
        videoController = appComponents.videoController;

        chainId = args.get("chain_id");
        locationId = args.get("location_id");
        productFamilyId = args.get("product_family_id");
        // Forces a full fetch the first time onScreenDidShow runs.
        shouldRefresh = true;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = (FrameLayout)inflater.inflate(R.layout.cpg_location_screen, container, false);
        screenLoadingSpinner = (ProgressBar)mainView.findViewById(R.id.screen_loading_spinner);
        recyclerView = (SKRecyclerView)mainView.findViewById(R.id.recycler_view);

        // Stays visible until processResponse or onLocationFailed hides it.
        screenLoadingSpinner.setVisibility(View.VISIBLE);

        // The featured-content flag picks a two-column staggered grid. Without it the feed is a
        // single smooth-scrolling list. The same flag adds tile type 53 below, so the layout and
        // the allowed types change together.
        if (FeatureFlagHelper.isFeaturedContentTilesEnabled()) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new SmoothScrollingLinearLayoutManager(getContext()));
        }

        // Only tiles whose type is in this set are shown by the adapter. Type 45 is removed when
        // video is off and 53 is added with featured content. For example, with both flags off the
        // set keeps the other eleven types.
        HashSet<Integer> allowedTileTypes = new HashSet<Integer>(Arrays.asList(
                22, 3, 28,
                51, 45, 24,
                43, 23, 1005, -1,
                -2, -13));

        if (!FeatureFlagHelper.isVideoForCPGScreensEnabled()) {
            allowedTileTypes.remove(45);
        }

        if (FeatureFlagHelper.isFeaturedContentTilesEnabled()) {
            allowedTileTypes.add(53);
        }

        // The same decoration instance is given to both the recycler view and the adapter.
        ScanMissionItemDecoration scanMissionItemDecoration = new ScanMissionItemDecoration(getContext());
        recyclerView.addItemDecoration(scanMissionItemDecoration);
        scansListAdapter = new ScansListAdapter(screenGlobals, this, this, recyclerView, scanMissionItemDecoration, allowedTileTypes, DataFeedRecyclerViewAdapter.DataFetcherType.None);
        recyclerView.setAdapter(scansListAdapter);
        recyclerView.setVisibility(View.VISIBLE);

        DividerEqualSpacingGridItemDecoration dividerEqualSpacingGridItemDecoration = new DividerEqualSpacingGridItemDecoration();
        // Replaces the adapter's default decoration with the equal-spacing divider.
        scansListAdapter.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(dividerEqualSpacingGridItemDecoration);

        HashSet<Integer> tileTypesWithSpacing = new HashSet<Integer>(Arrays.asList(
                3, 28, 51));

        // Watches adapter data changes and applies spacing to tiles of types 3, 28 and 51 through
        // the divider decoration. The set holding 53 and the value 10 are passed as given.
        DataObserverForTileSpacing dataObserverForTileSpacing = new DataObserverForTileSpacing(scansListAdapter,
                tileTypesWithSpacing, dividerEqualSpacingGridItemDecoration, new HashSet<>(Arrays.asList(53)), 10);

        scansListAdapter.registerAdapterDataObserver(dataObserverForTileSpacing);

        HashSet<Integer> headerTileTypes = new HashSet<Integer>(Arrays.asList(22,
                16, 47));
        scansListAdapter.setHeaderTileTypes(headerTileTypes);

        HashSet<Integer> countIgnoredTileTypes = new HashSet<>(
                Arrays.asList(3, 28, 53));
        // Types 3, 28 and 53 are handed to the adapter as ignored for counting.
        scansListAdapter.setCountIgnoredTileTypes(countIgnoredTileTypes);

        categoryJumperController = new CategoryJumperController(this, mainView, recyclerView);
        scanKicksBarController = new ScanKicksBarController(mainView, scansListAdapter);

        // Video for recyclerview
        videoRecyclerViewModule = new VideoRecyclerViewModule(videoController, getContext(), 0);
        recyclerView.addModule(videoRecyclerViewModule);

        // Every registration made here is undone at once by removeObserver in onDestroy. The three
        // offline-scan events are only observed when the offline-scans flag is on.
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "ScanSucceeded");
        notificationCenter.addObserver(this, "receiptScanUploadedEvent");
        if (FeatureFlagHelper.isOfflineScansEnabled(screenGlobals.clientFlagsManager)) {
            notificationCenter.addObserver(this, "offlineScanReady");
            notificationCenter.addObserver(this, "offlineScanFailed");
            notificationCenter.addObserver(this, "offlineScanEnqueued");
        }
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationCenter.removeObserver(this);
        scansListAdapter.destroy();
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();

        // A pending full refresh takes priority. Otherwise only the offline scan tiles may be
        // refreshed, and a video tile is resumed, because the feed already on screen is kept.
        if (shouldRefresh) {
            scansListAdapter.refresh();
        } else {
            if (shouldInvalidateOfflineScanTiles) {
                scansListAdapter.refreshScanTiles();
                shouldInvalidateOfflineScanTiles = false;
            }
            // Resume the video tile; the module needs the recyclerview to find it
            if (videoRecyclerViewModule != null) {
                videoRecyclerViewModule.maybeStartVideoTile(recyclerView);
            }
        }

        // poppedScreenClass is only set in onScreenDidHide when another screen covered this one,
        // so a non-null value here means the user came back. Clearing both fields keeps the toast
        // from repeating and a later scan from being tied to a stale tile.
        if (poppedScreenClass != null) {
            // Returning from another screen: show the pending toast
            scanKicksBarController.maybeStartBlueToast();
            lastGoToScanTileIndex = null;
            poppedScreenClass = null;
        }
    }

    @Override
    protected void onScreenDidHide() {
        videoController.pauseVideo();

        // When the screen hides while still on top, poppedScreenClass is left unchanged and no
        // toast is queued for the next show.
        if (!isTopScreen()) {
            // Remember which screen is now covering this one
            poppedScreenClass = (Class<? extends AppScreen>) getBaseActivity().getTopScreen().getClass();
        }
    }

    @Override
    public void onNotification(String eventType, HashMap<String, Object> arguments) {
        if (eventType.equals("UserAccountIdChangedEvent")) {
            this.shouldRefresh = true;

        } else if (eventType.equals("EventSelectedChainUpdated")) {
            scansListAdapter.refresh();

        } else if (eventType.equals("ScanSucceeded")) {
            // The success toast is prepared only when the scan's locId matches this screen's
            // location id. A null location id never matches.
            String locationId = (String) arguments.get("locId");
            if (this.locationId != null && this.locationId.equals(locationId)) {
                scanKicksBarController.prepareBlueToast(arguments);
            }

            // The original tile is read before updateTile, so the values logged below are the ones
            // from before the scan.
            TileInfoV2 originalTileInfo = null;
            if (lastGoToScanTileIndex != null) {
                originalTileInfo = scansListAdapter.getFeedTile(lastGoToScanTileIndex);
            }

            TileInfoV2 newTileInfo = (TileInfoV2) arguments.get("scanTileInfo");
            scansListAdapter.updateTile(newTileInfo);
            categoryJumperController.setupJumpHeader(scansListAdapter.getTiles());

            // A log record is written only when the tapped tile and the scanned tile share a
            // product family.
            if (originalTileInfo != null) {
                // check if success is relevant to where we are
                if (newTileInfo.productFamilyId.equals(originalTileInfo.productFamilyId)) {
                    String productHierarchyId = null;
                    // The hierarchy id comes from the original tile when it has one. Otherwise it
                    // falls back to the adapter's tile info at the same index, and stays null if
                    // that is missing too.
                    if (originalTileInfo.productHierarchyId != null) {
                        productHierarchyId = originalTileInfo.productHierarchyId;
                    } else if (scansListAdapter.getTileInfo(lastGoToScanTileIndex) != null) {
                        productHierarchyId = scansListAdapter.getTileInfo(lastGoToScanTileIndex).productHierarchyId;
                    }

                    SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
                    clientLogRecord.action = 46;
                    clientLogRecord.productFamilyId = originalTileInfo.productFamilyId;
                    clientLogRecord.productHierarchyId = productHierarchyId;
                    clientLogRecord.scanMissionId = originalTileInfo.scanMissionId;
                    clientLogRecord.numKicks = originalTileInfo.kickAmount;

                    eventLogger.detectedEvent(clientLogRecord);
                }
            }
            // Cleared whether or not anything was logged, so each tap is matched to at most one
            // success.
            lastGoToScanTileIndex = null;
        } else if (eventType.equals("receiptScanUploadedEvent")) {
            this.shouldRefresh = true;
        } else if (eventType.equals("offlineScanReady")
                || eventType.equals("offlineScanFailed")
                || eventType.equals("offlineScanEnqueued")) {
            // While on top, any of the three offline events refetches at once. When covered, an
            // enqueued scan only marks the scan tiles for refresh, while ready or failed triggers
            // a full refresh on the next show.
            if (isTopScreen()) {
                refreshData();
            } else if (eventType.equals("offlineScanEnqueued")) {
                shouldInvalidateOfflineScanTiles = true;
            } else {
                shouldRefresh = true;
            }
        }
    }

    // IDataFeedRecyclerViewAdapterCallback methods
    @Override
    public void onPreFetch(DataFeedRecyclerViewAdapter adapter, IAPIObject request) {
        // no-op
    }

    @Override
    public IAPIObject getPageRequest(String pageKey) {
        // pageKey is not used, so every call builds the same first-page request. Coordinates are
        // added only when a last location exists.
        Location location = locationNotifier.getLastLocation();

        GetCPGLocationFeedRequest request = null;
        // Without a location id or a last known location, fetch the location first
        if (locationId == null && location == null) {
            locationNotifier.fetchLocation(this);
        } else {

            request = new GetCPGLocationFeedRequest();
            request.locationId = locationId;
            request.chainId = chainId;
            if (location != null) {
                request.latitude = location.getLatitude();
                request.longitude = location.getLongitude();
            }
            // Reset before each request. processResponse sets it back to true if any returned tile
            // allows receipt scanning.
            scanKicksBarController.setReceiptScanAvailableForAnyItem(false);
        }

        return request;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject request, DataResponse response) {
        FeedRecyclerViewAdapter.PageResponse pageResponse;

        // Both flags are cleared on success and on failure, so a failed fetch is not retried
        // automatically when the screen shows again.
        shouldRefresh = false;
        shouldInvalidateOfflineScanTiles = false;
        screenLoadingSpinner.setVisibility(View.GONE);

        pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        // This initial status is always overwritten by one of the two branches below.
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
        if (response.success && response.responseData != null) {
            GetCPGLocationFeedResponse feedResponse = (GetCPGLocationFeedResponse) response.responseData;
            setScreenTitle(feedResponse.locationName);

            for(TileInfoV2 tile: feedResponse.tiles){
                if(ScanV3ViewHolderConfigurator.isReceiptScanEnabled(tile)){
                    scanKicksBarController.setReceiptScanAvailableForAnyItem(true);
                    break;
                }
            }

            // SUCCESS_CLEAR hands the adapter the full tile list from this response.
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
            pageResponse.tiles = feedResponse.tiles;

            // Set up the Category Jumper
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    categoryJumperController.setupJumpHeader(scansListAdapter.getTiles());

                    if (productFamilyId != null) {
                        int sectionPosition = scansListAdapter.getPositionOfProductFamily(productFamilyId);

                        // Only positive positions scroll. Zero or negative results leave the list
                        // where it is.
                        if (sectionPosition > 0) {
                            categoryJumperController.scrollToPosition(sectionPosition);
                        }
                    }
                }
            });
        } else {
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL;
            // Client error code 2 shows the offline education tile instead of an alert
            if (response.clientError != null && response.clientError.code == 2) {
                scansListAdapter.setScrollPosition(0);
            } else {
                alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
            }
        }
        return pageResponse;
    }

    @Override
    public void setLastGoToScanTileIndex(int index) {
        this.lastGoToScanTileIndex = index;
    }

    private void setScreenTitle(String locationName) {
        // A null location name shows an empty title instead.
        setAppScreenTitle((locationName == null) ? "" : locationName);
    }

    /**
     * Used after a location fix and for offline-scan events while on top. It stops any video and
     * leaves fullscreen before clearing the adapter, then shows the spinner and fetches the first
     * page again.
     */
    private void refreshData() {
        videoController.stopVideo();
        if (videoController.isFullscreen()) {
            videoController.exitFullScreen();
        }

        screenLoadingSpinner.setVisibility(View.VISIBLE);
        scansListAdapter.clear();
        scansListAdapter.fetchNextPage();
    }

    // ILocationCallback methods
    @Override
    public void onLocationReceived(Location location) {
        refreshData();
    }

    @Override
    public void onLocationFailed(int failureStatus) {
        // No retry is started. Hiding both the spinner tile and the screen spinner leaves the list
        // empty.
        disableScreenResponsivenessLogging();
        scansListAdapter.removeSpinnerTile();
        screenLoadingSpinner.setVisibility(View.GONE);
    }

    /**
     * Maps location status to error client log event type
     */
    @Override
    public Integer getLocationFailedClientLogEventType(int failureStatus) {
        Integer eventType;

        // Status 1 gives 290004, 2 gives 290005 and 3 gives 290002. Any other value, for example 0
        // or 7, gives 290003.
        switch(failureStatus) {
            case 1:
                eventType = 290004;
                break;
            case 2:
                eventType = 290005;
                break;
            case 3:
                eventType = 290002;
                break;
            default:
                eventType = 290003;
        }

        return eventType;
    }

    /**
     * Maps location status to error alert message id
     */
    @Override
    public Integer getLocationFailedErrorAlertMessageId(int failureStatus) {
        Integer eventType;

        // Status 2 and 3 get their own messages. Status 1 and any other value fall through to the
        // refresh message.
        switch(failureStatus) {
            case 2:
                eventType = R.string.common_alert_no_location_google_play_services;
                break;
            case 3:
                eventType = R.string.common_alert_no_location_permission;
                break;
            default:
                eventType = R.string.common_alert_no_location_refresh;
        }

        return eventType;
    }

}
