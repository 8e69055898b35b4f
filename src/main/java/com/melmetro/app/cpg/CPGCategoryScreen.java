/*
 * Shows a scrollable feed of tiles for one product category, fetched for the device's current
 * location. init and setParams store the shared services and the category and location ids;
 * createScreen builds the list, its adapter and tile configurators, and subscribes to app
 * notifications. Showing the screen either fetches a location (on the first load) or reloads the
 * data. onLocationReceived stores the coordinates and calls refreshData, which clears the adapter
 * and asks it for a page; the adapter then calls back into getPageRequest, onPreFetch and
 * processResponse. The flags shouldRefresh, shouldInvalidateOfflineScanTiles, isRequestDone and
 * hasLocation carry state between these calls and notifications, and processResponse resets the
 * first three.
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
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.ScrollTracker;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.products.ScansListAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.CarouselPromoController;
import com.melmetro.app.tileViewHolderConfigurators.LocationPickerHeaderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.PromoCarouselConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.video.VideoRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.DataObserverForTileSpacing;
import com.melmetro.app.view.SKRecyclerView.DividerEqualSpacingGridItemDecoration;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.fetchers.ClientError;
import com.melmetro.fetchers.DataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedResponse;

/**
 * Acts as the adapter's data callback, the location callback and a notification observer, so all
 * three feed state into the same flags.
 */
public class CPGCategoryScreen extends AppScreen
        implements ILocationCallback, INotificationObserver,
        DataFeedRecyclerViewAdapter.IDataFeedRecyclerViewAdapterCallback {

    private ImageManager imageManager;
    private LocationNotifier locationNotifier;
    private LocationDataSource locationDataSource;
    private NotificationCenter notificationCenter;
    private UserAccount userAccount;
    private AlertViewFactory alertViewFactory;
    /**
     * Compared in setParams to decide whether a reload is needed, and sent with every page
     * request.
     */
    private String productHierarchyId;
    private String categoryName;
    /**
     * Comma-separated list, split into separate ids only when a page request is built.
     */
    private String locationIds;
    /**
     * Latitude and longitude are only read while hasLocation is true.
     */
    private double latitude;
    private double longitude;
    private VideoController videoController;

    private VideoRecyclerViewModule videoRecyclerViewModule;

    private ScansListAdapter recyclerViewAdapter;
    private SKRecyclerView recyclerView;
    private ProgressBar screenLoadingSpinner;
    private LocationPickerHeaderConfigurator receiptKicksHeaderV2ViewHolderConfigurator;
    private ScanBarcodeTileConfigurator scanV3ViewHolderConfigurator;
    private PromoCarouselConfigurator carouselPromoViewHolderConfigurator;
    private FrameLayout mainView;
    private boolean hasLocation;
    /**
     * Set by new params or notifications and acted on in onScreenDidShow, so changes made while
     * the screen is hidden are applied when it next shows.
     */
    private boolean shouldRefresh;
    /**
     * Stays false until the first response arrives; onScreenDidShow uses it to choose a full
     * location fetch over a plain reload.
     */
    private boolean isRequestDone;
    private boolean shouldInvalidateOfflineScanTiles;
    private CarouselPromoController carouselPromoController;

    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
        this.alertViewFactory = globals.alertFactory;
        this.imageManager = globals.imageManager;
        this.locationDataSource = globals.locationDataSource;
        this.locationNotifier = globals.locationNotifier;
        this.notificationCenter = globals.notificationCenter;
        this.userAccount = globals.userAccount;
        this.videoController = globals.videoController;
        setParams(params);
    }

    @Override
    public void setParams(Map<String, String> params) {
        super.setParams(params);
        // A null hierarchy id leaves the stored ids and refresh flag untouched, but categoryName
        // is overwritten on every call, even with null.
        String productHierarchyId = params.get("product_hierarchy_id");
        String locationIds = params.get("location_ids");
        this.categoryName = params.get("product_category");

        // A reload is flagged only when a hierarchy id is given and either it changed or a new
        // non-null location list differs. Example: same id with location_ids absent does not
        // refresh and keeps the old location ids. On the first call the stored id is null, so any
        // non-null id triggers a refresh.
        if (productHierarchyId != null &&
                (!productHierarchyId.equals(this.productHierarchyId) ||
                        (locationIds != null &&
                                !locationIds.equals(this.locationIds)))) {
            this.productHierarchyId = productHierarchyId;
            this.locationIds = locationIds;
            shouldRefresh = true;
        }
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = (FrameLayout) inflater.inflate(
                R.layout.cpg_category_screen, container, false);
        screenLoadingSpinner = (ProgressBar) mainView.findViewById(
                R.id.screen_loading_spinner);
        recyclerView = (SKRecyclerView) mainView.findViewById(
                R.id.recycler_view);

        // Stays visible until processResponse or onLocationFailed hides it.
        screenLoadingSpinner.setVisibility(View.VISIBLE);

        setAppScreenTitle(categoryName);

        // The same flag that adds type 53 below picks a two-column staggered grid instead of a
        // single linear list.
        if (FeatureFlagHelper.isFeaturedContentTilesEnabled()) {
            recyclerView.setLayoutManager(
                    new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(
                    new SmoothScrollingLinearLayoutManager(getContext()));
        }
        HashSet<Integer> supportedTileTypes = new HashSet<>(Arrays.asList(
                Integer.valueOf(3),
                Integer.valueOf(28),
                Integer.valueOf(51),
                Integer.valueOf(43),
                Integer.valueOf(23),
                Integer.valueOf(45),
                Integer.valueOf(1005),
                Integer.valueOf(65),
                Integer.valueOf(-1),
                Integer.valueOf(-2),
                Integer.valueOf(-13)
        ));

        // Drop the video tile type when the feature flag is off.
        if (!FeatureFlagHelper.isVideoForCPGScreensEnabled()) {
            supportedTileTypes.remove(45);
        }
        if (FeatureFlagHelper.isFeaturedContentTilesEnabled()) {
            // Type 53 is also the only double-width type given to the spacing observer below.
            supportedTileTypes.add(53);
        }

        // This screen is passed as the callback object, so the adapter's page fetches come back to
        // getPageRequest, onPreFetch and processResponse.
        recyclerViewAdapter = new ScansListAdapter(screenGlobals, this, this,
                recyclerView, null, supportedTileTypes,
                DataFeedRecyclerViewAdapter.DataFetcherType.Simple);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setVisibility(View.VISIBLE);

        HashSet<Integer> headerTileTypes = new HashSet<>(Arrays.asList(
                22,
                16,
                47
        ));

        recyclerViewAdapter.setHeaderTileTypes(headerTileTypes);
        // Feed tile spacing
        DividerEqualSpacingGridItemDecoration itemDecoration = new DividerEqualSpacingGridItemDecoration();
        // The adapter's default decoration is removed so the equal-spacing decoration is the only
        // one applied.
        recyclerViewAdapter.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);

        HashSet<Integer> tilePairTypes = new HashSet<>(Arrays.asList(
                Integer.valueOf(3),
                Integer.valueOf(28),
                Integer.valueOf(51)
        ));

        HashSet<Integer> doubleWidthTileTypes = new HashSet<>(Arrays.asList(
                Integer.valueOf(53)
        ));
        // Registered as a data observer so the spacing is recomputed whenever the adapter's tiles
        // change.
        DataObserverForTileSpacing dataObserverForTileSpacing = new DataObserverForTileSpacing(recyclerViewAdapter, tilePairTypes, itemDecoration, doubleWidthTileTypes, 10);
        recyclerViewAdapter.registerAdapterDataObserver(dataObserverForTileSpacing);

        videoRecyclerViewModule = new VideoRecyclerViewModule(videoController, getContext(), 0);
        recyclerView.addModule(videoRecyclerViewModule);

        // Type 43 is always in the supported set, so this configurator is fetched once here and
        // reused to close its dialog on hide, notification and reload.
        receiptKicksHeaderV2ViewHolderConfigurator = (LocationPickerHeaderConfigurator)
                recyclerViewAdapter.getViewHolderConfigurator(43);
        receiptKicksHeaderV2ViewHolderConfigurator.setDependencies(screenGlobals.distanceCalculator,
                userAccount, screenGlobals.locationRepository2, notificationCenter);
        ScrollTracker recyclerViewImageController =
                recyclerViewAdapter.getScrollTracker();
        carouselPromoController = new CarouselPromoController(getContext(), recyclerViewImageController,
                screenGlobals.urlHandler.createRouter(),
                recyclerViewAdapter.getUserEventCoordinator(), getEventLogger(),
                screenGlobals.redeemedRewardsDatasource, screenGlobals.offlineScanManager, screenGlobals.videoController,
                screenGlobals.notificationCenter, screenGlobals.appPrefs, screenGlobals.profileInfo, getDialogsManager(), this);
        // Type 65 is likewise always supported, so the cast and the setter call below do not see
        // a missing configurator.
        carouselPromoViewHolderConfigurator = (PromoCarouselConfigurator)
                recyclerViewAdapter.getViewHolderConfigurator(65);
        carouselPromoViewHolderConfigurator.setCarouselPromoController(carouselPromoController);

        // Type 23 is also always supported; its configurator is called without a null check in
        // onScreenWillHide, onNotification and refreshData.
        scanV3ViewHolderConfigurator = (ScanBarcodeTileConfigurator) recyclerViewAdapter.getViewHolderConfigurator(
                23);

        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "ScanSucceeded");
        notificationCenter.addObserver(this, "receiptScanUploadedEvent");
        // The offline-scan events are only observed when the flag is on; onNotification handles
        // them the same way either way.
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
        // Unsubscribing first stops notifications from reaching an adapter that is about to be
        // destroyed.
        notificationCenter.removeObserver(this);
        recyclerViewAdapter.destroy();
        carouselPromoController.stopAutoAdvance();
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();

        if (shouldRefresh) {
            if (receiptKicksHeaderV2ViewHolderConfigurator != null) {
                receiptKicksHeaderV2ViewHolderConfigurator.dismissDialog();
            }

            if (scanV3ViewHolderConfigurator != null) {
                scanV3ViewHolderConfigurator.dismissDialog();
            }

            // Before any response the location has never been fetched, so the full location path
            // runs; afterwards refreshData reuses the stored location if it still has one.
            if (isRequestDone) {
                refreshData();
            } else {
                refreshLocation();
            }
        } else {
            // A deferred offline-scan change only rebuilds the scan tiles rather than reloading
            // the whole feed.
            if (shouldInvalidateOfflineScanTiles) {
                recyclerViewAdapter.refreshScanTiles();
                shouldInvalidateOfflineScanTiles = false;
            }
            if (videoRecyclerViewModule != null) {
                videoRecyclerViewModule.maybeStartVideoTile(recyclerView);
            }
        }

        // Runs on every show, pairing with the stop in onScreenWillHide.
        carouselPromoController.restartAutoAdvance();
    }

    @Override
    protected void onScreenWillHide() {
        super.onScreenWillHide();
        scanV3ViewHolderConfigurator.dismissDialog();
        receiptKicksHeaderV2ViewHolderConfigurator.dismissDialog();
        carouselPromoController.stopAutoAdvance();
        videoController.pauseVideo();
    }

    @Override
    public void onNotification(String type, HashMap<String,Object> data) {
        // An account change also closes open dialogs at once, while the scan events only mark the
        // feed for reload on the next show.
        if (type.equals("UserAccountIdChangedEvent")) {
            scanV3ViewHolderConfigurator.dismissDialog();
            receiptKicksHeaderV2ViewHolderConfigurator.dismissDialog();
            shouldRefresh = true;
        } else if (type.equals("ScanSucceeded")) {
            shouldRefresh = true;
        } else if (type.equals("receiptScanUploadedEvent")) {
            shouldRefresh = true;
        } else if (type.equals("offlineScanReady") ||
                type.equals("offlineScanFailed") ||
                type.equals("offlineScanEnqueued")) {
            // On top the feed reloads at once; when hidden, an enqueued scan only marks the scan
            // tiles stale, while ready or failed scans mark a full reload.
            if (isTopScreen()) {
                refreshData();
            } else {
                if (type.equals("offlineScanEnqueued")) {
                    shouldInvalidateOfflineScanTiles = true;
                } else {
                    shouldRefresh = true;
                }
            }
        }
    }

    //---------------------------------------------------------------
    // IDataFeedRecyclerViewAdapterCallback methods
    //---------------------------------------------------------------

    @Override
    public void onPreFetch(DataFeedRecyclerViewAdapter adapter, IAPIObject request) {
        // The cast relies on the request having been built by getPageRequest; current coordinates
        // and hierarchy id are written over it just before the fetch, while its location ids are
        // left as built.
        GetCPGCategoryFeedRequest tempRequest = (GetCPGCategoryFeedRequest) request;
        if (hasLocation) {
            tempRequest.latitude = latitude;
            tempRequest.longitude = longitude;
        }
        tempRequest.productHierarchyId = productHierarchyId;
    }

    @Override
    public IAPIObject getPageRequest(String feedKey) {
        GetCPGCategoryFeedRequest request = null;

        // With no location this returns null, so no request is built until a location has arrived.
        if (hasLocation) {
            request = new GetCPGCategoryFeedRequest();
            request.latitude = latitude;
            request.longitude = longitude;
            request.productHierarchyId = productHierarchyId;
            if (locationIds != null) {
                // For example, "12,34" becomes the list "12", "34".
                request.locationIds = new ArrayList<String>(Arrays.asList(
                        locationIds.split(",")));
            }
        }

        return request;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject request, DataResponse response) {
        // Every response, including a failure, clears the pending-refresh flags, so a failed load
        // is not retried just by showing the screen again.
        shouldRefresh = false;
        shouldInvalidateOfflineScanTiles = false;
        isRequestDone = true;
        screenLoadingSpinner.setVisibility(View.GONE);

        FeedRecyclerViewAdapter.PageResponse returnValue = new FeedRecyclerViewAdapter.PageResponse();
        // This starting status is always replaced below by SUCCESS_CLEAR or FAIL.
        returnValue.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
        if (response.success && (response.responseData != null)) {
            GetCPGCategoryFeedResponse cpgResponse =
                    (GetCPGCategoryFeedResponse) response.responseData;
            // Title the screen with the category returned by the server.
            this.categoryName = cpgResponse.productCategory;
            setAppScreenTitle(this.categoryName);

            // SUCCESS_CLEAR replaces the current tiles with the returned ones rather than
            // appending.
            returnValue.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
            returnValue.tiles = cpgResponse.tiles;
        } else {
            ClientError clientError = response.clientError;

            returnValue.status = FeedRecyclerViewAdapter.PageStatus.FAIL;

            // Client error code 2 only scrolls back to the top with no alert; any other failure,
            // including a success with no data, shows the generic alert.
            if (clientError != null &&
                    clientError.code == 2) {
                recyclerViewAdapter.setScrollPosition(0);
            } else {
                alertViewFactory.showCustomAlert(
                        getString(R.string.common_alert_generic));
            }
        }
        return returnValue;
    }

    //---------------------------------------------------------------
    // Private Helper Methods
    //---------------------------------------------------------------

    private void refreshData() {
        // The video is stopped and fullscreen closed before the tiles are cleared, since the tile
        // playing it is removed.
        videoController.stopVideo();
        if (videoController.isFullscreen()) {
            videoController.exitFullScreen();
        }
        scanV3ViewHolderConfigurator.dismissDialog();
        screenLoadingSpinner.setVisibility(View.VISIBLE);
        recyclerViewAdapter.clear();

        // Without a location the fetch is deferred: onLocationReceived sets hasLocation and calls
        // this method again, which then fetches the page.
        if (!hasLocation) {
            refreshLocation();
        } else {
            recyclerViewAdapter.fetchNextPage();
        }
    }

    private void refreshLocation() {
        // Clearing the flag makes getPageRequest return null until the new location arrives.
        hasLocation = false;
        locationNotifier.fetchLocation(this);
    }

    //---------------------------------------------------------------
    // ILocationCallback methods
    //---------------------------------------------------------------

    @Override
    public void onLocationReceived(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.hasLocation = true;
        // Every received location starts a full reload, so each location fetch ends in a data
        // fetch.
        refreshData();
    }

    @Override
    public void onLocationFailed(int reason) {
        // On failure hasLocation stays false and no page is requested; only the loading indicators
        // are removed.
        disableScreenResponsivenessLogging();

        recyclerViewAdapter.removeSpinnerTile();
        screenLoadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public Integer getLocationFailedClientLogEventType(int reason) {
        // Any reason other than 1, 2 or 3 keeps this default event type.
        Integer eventType = 290003;
        switch (reason) {
            case 1:
                eventType = 290004;
                break;
            case 2:
                eventType = 290005;
                break;
            case 3:
                eventType = 290002;
        }
        return eventType;
    }

    @Override
    public Integer getLocationFailedErrorAlertMessageId(int reason) {
        // Reasons other than 3 and 2 fall back to the refresh message; reason 1 gets its own log
        // event type above but this default message.
        Integer errorAlertMessageId = R.string.common_alert_no_location_refresh;
        switch (reason) {
            case 3:
                errorAlertMessageId = R.string.common_alert_no_location_permission;
                break;
            case 2:
                errorAlertMessageId = R.string.common_alert_no_location_google_play_services;
                break;
        }
        return errorAlertMessageId;
    }

}
