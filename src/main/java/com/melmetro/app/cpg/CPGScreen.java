/*
 * Shows a scrollable feed of tiles fetched for the device's position and a user-chosen subset of
 * nearby locations, with a promo carousel, an in-list location filter tile and a pinned copy of
 * that filter at the top. initTabScreen must run before createTabScreen, which builds the list,
 * adapter and configurators once and registers for notifications. Showing the screen starts a
 * location fetch whose callback begins the adapter's paging; the adapter then calls
 * getPageRequest, onPreFetch and processResponse, which rewrite the tile list and update
 * locationStatusMap, the selection state shared with the filter tile and dialog. Scroll and
 * visibility callbacks from the list toggle the pinned header and tell the carousel when its tile
 * is active.
 */
package com.melmetro.app.cpg;

import android.Manifest;
import android.app.Dialog;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.ScrollTracker;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.permissions.PermissionsRequestController;
import com.melmetro.app.products.ScansListAdapter;
import com.melmetro.app.store.CarouselPromoController;
import com.melmetro.app.tabs.TabScreen;
import com.melmetro.app.tileViewHolderConfigurators.PromoCarouselConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.LocationFilterHeaderTileViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.NoContentViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.video.VideoRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.DataObserverForTileSpacing;
import com.melmetro.app.view.SKRecyclerView.DividerEqualSpacingGridItemDecoration;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.widget.SKSwipeRefreshLayout;
import com.melmetro.fetchers.ClientError;
import com.melmetro.fetchers.DataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCPGFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCPGFeedResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Acts as its own location callback, notification observer, page source for the adapter and scroll
 * module for the list, so all of these flows meet in the fields below.
 */
public class CPGScreen extends TabScreen implements ILocationCallback, INotificationObserver, DataFeedRecyclerViewAdapter.IDataFeedRecyclerViewAdapterCallback, ISKRecyclerViewModule {
    private LocationNotifier locationNotifier;
    private LocationDataSource locationDataSource;

    private ImageManager imageManager;
    private ClientFlagsManager flagsManager;
    private URLDispatcher dispatcher;
    private NotificationCenter notificationCenter;
    private UserAccount userAccount;
    private AppPreferences appPrefs;
    private AlertViewFactory alertViewFactory;
    private VideoController videoController;

    private FrameLayout mainView;

    private SKRecyclerView recyclerView;
    private ScansListAdapter recyclerViewAdapter;
    private LocationFilterHeaderTileViewHolderConfigurator locationFilterHeaderTileViewHolderConfigurator;
    private ViewGroup locationFilterHeader;
    private CarouselPromoController carouselPromoController;
    private PromoCarouselConfigurator carouselPromoViewHolderConfigurator;
    private ScanBarcodeTileConfigurator scanV3ViewHolderConfigurator;
    private ProgressBar screenLoadingSpinner;
    private VideoRecyclerViewModule videoRecyclerViewModule;

    private LocationFilterDialog locationFilterDialog;
    /**
     * True only between onLocationReceived and the next refreshLocation; while it is false,
     * getPageRequest returns null and latitude and longitude may be stale or unset.
     */
    private boolean hasLocation;
    private double latitude;
    private double longitude;
    private boolean shouldRefresh;
    private boolean shouldInvalidateOfflineScanTiles;
    /**
     * Time of the last successful response, or null when the next show must start again from a
     * location fetch; onScreenDidShow compares it with AUTO_REFRESH_INTERVAL_MS.
     */
    private Long lastSuccessfulFirstPageTs;
    /**
     * 15 * 60 * 1000 = 900000 ms.
     */
    private static final int AUTO_REFRESH_INTERVAL_MS = 15*60*1000;
    private Dialog introductoryDialog;
    /**
     * Maps each location id to its selected flag. This one map reference is passed to the filter
     * configurator and to each LocationFilterDialog, and updateSelectedLocations and
     * resetSelectedLocations change it in place rather than reassigning it.
     */
    private HashMap<String, Boolean> locationStatusMap = new HashMap<>();
    /**
     * Adapter positions of the carousel and filter tiles in the current page, or -1 when absent;
     * both are reset at the start of processResponse.
     */
    private int promoCarouselIndex = -1;
    private int locationFilterIndex = -1;

    private PermissionsRequestController locationPermissionController;
    private PermissionsRequestController microphonePermissionController;

    private static final int TOP_EXTRA_SPACING = 44;
    public static final int COLUMN_COUNT = 2;
    public static final int FEATURED_CONTENT_TILE_PADDING = 10;

    /**
     * Caches shared services from screenGlobals, which createTabScreen and every callback use, so
     * this must run first. shouldRefresh starts true and is cleared only by processResponse.
     */
    @Override
    public void initTabScreen(ScreenGlobals screenGlobals, Map<String, String> navParams) {
        this.imageManager = screenGlobals.imageManager;
        this.flagsManager = screenGlobals.clientFlagsManager;
        this.locationDataSource = screenGlobals.locationDataSource;
        this.locationNotifier = screenGlobals.locationNotifier;
        this.dispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
        this.notificationCenter = screenGlobals.notificationCenter;
        this.userAccount = screenGlobals.userAccount;
        this.appPrefs = screenGlobals.appPrefs;
        this.alertViewFactory = screenGlobals.alertFactory;
        this.videoController = screenGlobals.videoController;
        shouldRefresh = true;
    }

    /**
     * Stops the carousel timer, unregisters from notifications and cancels the location fetch that
     * refreshLocation registered. It uses recyclerViewAdapter and carouselPromoController without
     * null checks, so createTabScreen must have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissIntroductoryView();
        notificationCenter.removeObserver(this);
        recyclerViewAdapter.destroy();
        locationNotifier.cancelLocationFetch(this);
        carouselPromoController.stopAutoAdvance();
    }

    @Override
    public View createTabScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before setupForRecyclerView because it reads recyclerView,
        // pullToRefresh and locationFilterHeader.
        mainView = (FrameLayout) inflater.inflate(R.layout.cpg_screen, container, false);
        screenLoadingSpinner = (ProgressBar) mainView.findViewById(R.id.screen_loading_spinner);
        recyclerView = (SKRecyclerView)mainView.findViewById(R.id.recycler_view);
        pullToRefresh = ((SKSwipeRefreshLayout)mainView.findViewById(R.id.pull_to_refresh));
        locationFilterHeader = (ViewGroup) mainView.findViewById(R.id.location_filter_header);

        // The spinner stays visible until processResponse or onLocationFailed hides it.
        screenLoadingSpinner.setVisibility(View.VISIBLE);

        setupForRecyclerView();

        // Each id registered here has a branch in onNotification. The offline-scan ids are
        // registered only when that flag is on, so their branches run only then.
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "EventSelectedChainUpdated");
        notificationCenter.addObserver(this, "ScanSucceeded");
        notificationCenter.addObserver(this, "receiptScanUploadedEvent");
        if(FeatureFlagHelper.isOfflineScansEnabled(screenGlobals.clientFlagsManager)){
            notificationCenter.addObserver(this, "offlineScanReady");
            notificationCenter.addObserver(this, "offlineScanFailed");
            notificationCenter.addObserver(this, "offlineScanEnqueued");
        }
        // Both controllers are created only under this flag, and onScreenDidShow checks the same
        // flag before using them.
        if (FeatureFlagHelper.useNewPermissions()) {
            microphonePermissionController = new PermissionsRequestController(mainView.findViewById(R.id.microphone_permission),this, Manifest.permission.RECORD_AUDIO, eventLogger);
            locationPermissionController = new PermissionsRequestController(mainView.findViewById(R.id.location_permission),this, Manifest.permission.ACCESS_COARSE_LOCATION, eventLogger);
            setPermissionsCallback(microphonePermissionController, 2);
            setPermissionsCallback(locationPermissionController, 3);
        }

        return mainView;
    }

    /**
     * Builds the list, adapter, decorations and configurators. The null check on the adapter makes
     * any later call a no-op. With the featured-content flag the list is a two-column staggered
     * grid, otherwise a single linear column.
     */
    private void setupForRecyclerView(){
        if(recyclerViewAdapter == null) {
            if (FeatureFlagHelper.isFeaturedContentTilesEnabled()) {
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(COLUMN_COUNT, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                SmoothScrollingLinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
            }
            // Tile types the adapter will render. Below, 53 is added and 45 is removed depending
            // on flags, so with both flags off the set holds eleven values.
            HashSet<Integer> tileTypes = new HashSet<>(Arrays.asList(
                    3,
                    28,
                    51,
                    45,
                    23,
                    47,
                    1005,
                    -39,
                    65,
                    -1,
                    -2,
                    -13
            ));
            if (FeatureFlagHelper.isFeaturedContentTilesEnabled()) {
                tileTypes.add(53);
            }
            if (!FeatureFlagHelper.isVideoForCPGScreensEnabled()) {
                tileTypes.remove(45);
            }

            recyclerViewAdapter = new ScansListAdapter(screenGlobals, this, this, recyclerView,
                    null, tileTypes, DataFeedRecyclerViewAdapter.DataFetcherType.Simple);
            recyclerViewAdapter.setScanTileTypes(new HashSet<Integer>(Arrays.asList(
                    999,
                    -39
            )));
            recyclerViewAdapter.setHeaderTileTypes(new HashSet<Integer>(Arrays.asList(
                    22,
                    16,
                    47
            )));

            videoRecyclerViewModule = new VideoRecyclerViewModule(videoController, getContext(), TOP_EXTRA_SPACING);
            recyclerView.addModule( videoRecyclerViewModule);

            DividerEqualSpacingGridItemDecoration spacingItemDecorator = new DividerEqualSpacingGridItemDecoration();
            recyclerViewAdapter.removeDefaultItemDecoration();
            recyclerView.addItemDecoration(spacingItemDecorator);
            // The observer gets the type sets {3, 28, 51} and {53}, the spacing decorator and
            // FEATURED_CONTENT_TILE_PADDING of 10, and is registered on the adapter so it hears
            // every data change.
            DataObserverForTileSpacing dataObserver = new DataObserverForTileSpacing(
                recyclerViewAdapter,
                new HashSet<>(Arrays.asList(
                    3,
                    28,
                    51
                )),
                spacingItemDecorator,
                new HashSet<>(Arrays.asList(
                    53
                )),
                FEATURED_CONTENT_TILE_PADDING);
            recyclerViewAdapter.registerAdapterDataObserver(dataObserver);

            // The carousel controller shares the adapter's scroll tracker and event coordinator.
            // It must exist before the type 65 configurator receives it below.
            ScrollTracker recyclerViewImageController = recyclerViewAdapter.getScrollTracker();
            carouselPromoController = new CarouselPromoController( getContext(),
                    recyclerViewImageController,
                    screenGlobals.urlHandler.createRouter(),
                    recyclerViewAdapter.getUserEventCoordinator(),
                    getEventLogger(),
                    screenGlobals.redeemedRewardsDatasource,
                    screenGlobals.offlineScanManager,
                    screenGlobals.videoController,
                    screenGlobals.notificationCenter,
                    screenGlobals.appPrefs, screenGlobals.profileInfo, getDialogsManager(), this
            );
            // Configurators are looked up by tile type, so 65, 23 and -39 must stay in tileTypes,
            // or these casts and calls get no configurator.
            carouselPromoViewHolderConfigurator = (PromoCarouselConfigurator)recyclerViewAdapter.getViewHolderConfigurator(65);
            carouselPromoViewHolderConfigurator.setCarouselPromoController(carouselPromoController);
            // The adapter is attached only after the carousel configurator is wired. This screen
            // is then added as a module so the list can call onScrolled, onItemActive and
            // onItemInactive.
            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerView.addModule(pullToRefresh);
            recyclerView.addModule(this);
            recyclerView.setVisibility(View.VISIBLE);

            scanV3ViewHolderConfigurator = (ScanBarcodeTileConfigurator)recyclerViewAdapter.getViewHolderConfigurator(23);

            // One listener serves both the pinned header and the in-list filter tile, so either
            // opens the same dialog.
            View.OnClickListener onClickLocationFilter = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early while a dialog is already showing, so repeated taps do not
                    // stack dialogs.
                    if(locationFilterDialog != null && locationFilterDialog.isShowing()){
                        return;
                    }
                    // The dialog opens only when more than one location is known; with zero or
                    // one, a tap does nothing.
                    if(getLocationIds().size() > 1) {
                        final int[] coords = {0, 0};
                        v.getLocationOnScreen(coords);
                        // Gives the height left below the tapped view. For example, a maximum
                        // screen height of 1920 with the view's top at y = 300 and a height of 100
                        // gives 1920 - 300 - 100 = 1520.
                        final int overlayHeight = FrameConfigurator.maxScreenHeight(getContext()) - coords[1] - v.getHeight();
                        locationFilterDialog = new LocationFilterDialog(alertViewFactory, locationNotifier, locationDataSource,
                                notificationCenter, userAccount, CPGScreen.this, locationStatusMap, overlayHeight);
                        locationFilterDialog.show();
                    }
                }
            };
            locationFilterHeader.setOnClickListener(onClickLocationFilter);
            locationFilterHeaderTileViewHolderConfigurator = (LocationFilterHeaderTileViewHolderConfigurator) recyclerViewAdapter.getViewHolderConfigurator(-39);
            locationFilterHeaderTileViewHolderConfigurator.setLocationStatusMap(locationStatusMap);
            locationFilterHeaderTileViewHolderConfigurator.setOnClickListener(onClickLocationFilter);
        }
    }

    /**
     * Chooses how much to reload on each show. With no successful load yet, or one more than
     * 900000 ms old, it clears the selection and fetches location again. Otherwise a pending
     * shouldRefresh reloads with the current location and selection. With nothing pending it only
     * refreshes scan tiles, if an offline scan was enqueued while hidden, and resumes a video
     * tile.
     */
    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();
        if (lastSuccessfulFirstPageTs == null) {
            resetSelectedLocations();
            refreshLocation();
        } else if (lastSuccessfulFirstPageTs + AUTO_REFRESH_INTERVAL_MS < System.currentTimeMillis()) {
            resetSelectedLocations();
            refreshLocation();
            // Cleared so that if this reload fails, the next show starts over from a location
            // fetch; a successful response sets it again.
            lastSuccessfulFirstPageTs = null;
        } else if (shouldRefresh){
            refreshFeed();
            lastSuccessfulFirstPageTs = null;
        } else {
            if (shouldInvalidateOfflineScanTiles) {
                recyclerViewAdapter.refreshScanTiles();
                shouldInvalidateOfflineScanTiles = false;
            }
            videoRecyclerViewModule.maybeStartVideoTile(recyclerView);
        }
        // Same flag check as in createTabScreen, which is the only place these controllers are
        // created.
        if (FeatureFlagHelper.useNewPermissions()) {
            locationPermissionController.managePermission();
            microphonePermissionController.managePermission();
        }
        // Restarted on every show because onScreenWillHide stops it.
        carouselPromoController.restartAutoAdvance();
    }


    /**
     * Pauses work that should not run off-screen and closes any open dialogs; the filter dialog
     * closes without applying its changes.
     */
    @Override
    protected void onScreenWillHide() {
        super.onScreenWillHide();
        carouselPromoController.stopAutoAdvance();
        dismissIntroductoryView();
        videoController.pauseVideo();
        scanV3ViewHolderConfigurator.dismissDialog();
        if(locationFilterDialog != null && locationFilterDialog.isShowing()){
            locationFilterDialog.dismissWithoutChanges();
        }
    }

    /**
     * Pull-to-refresh path: closes dialogs, then fetches location. If pullToRefresh still reports
     * refreshing when the fix arrives, onLocationReceived calls the adapter's refresh instead of
     * refreshFeed.
     */
    @Override
    public void onRefreshSelected() {
        if(locationFilterDialog != null){
            locationFilterDialog.dismissWithoutChanges();
        }
        scanV3ViewHolderConfigurator.dismissDialog();
        refreshLocation();
        // The record carries every known location id plus the selected ids. There an empty list
        // means all locations are selected, none are selected, or none are known.
        SKAPI.ClientLogRecord eventRecord = new SKAPI.ClientLogRecord();
        eventRecord.screen = 138;
        eventRecord.action = 24;
        eventRecord.locationIds = getLocationIds();
        eventRecord.selectedLocationIds = getSelectedLocationIds();
        eventLogger.detectedEvent(eventRecord);
    }

    /**
     * Shows the first-use dialog only while the preference flag is unset. The flag is written in
     * dismissIntroductoryView, not here. Closing the dialog through refreshFeed, or by cancelling
     * it, leaves the flag unset, so it can show again after a later response.
     */
    private void maybeDisplayIntroductoryView(String text) {
        boolean cpgIntroShownBefore = appPrefs.getBoolean("cpg_introductory_view_shown");
        if (!cpgIntroShownBefore) {
            introductoryDialog = new Dialog(getContext(), R.style.Theme_LocationDialog);
            introductoryDialog.setContentView(R.layout.cpg_first_use_layout);
            introductoryDialog.setCancelable(true);
            TextView tV = (TextView) introductoryDialog.findViewById(R.id.cpg_first_use_description);
            tV.setText(text);
            introductoryDialog.findViewById(R.id.cpg_first_use_dismiss_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIntroductoryView();
                }
            });
            introductoryDialog.show();
            SKAPI.ClientLogRecord eventRecord = new SKAPI.ClientLogRecord();
            eventRecord.action = 41;
            eventLogger.detectedEvent(eventRecord);
        }
    }

    /**
     * Does nothing when no dialog is open, so onNotification and onScreenWillHide can call it at
     * any time. Storing the flag also makes later page requests send isFirstVisit as false.
     */
    private void dismissIntroductoryView() {
        if (introductoryDialog != null) {
            appPrefs.putBoolean("cpg_introductory_view_shown", true);
            introductoryDialog.dismiss();
            introductoryDialog = null;
            SKAPI.ClientLogRecord eventRecord = new SKAPI.ClientLogRecord();
            eventRecord.action = 42;
            eventLogger.detectedEvent(eventRecord);
        }
    }

    /**
     * Clears the feed and reloads it. Video and every dialog are closed first because the tiles
     * they belong to are about to be removed.
     */
    private void refreshFeed(){
        // stop video if there is one running
        videoController.stopVideo();
        if (videoController.isFullscreen()) {
            videoController.exitFullScreen();
        }
        // dismiss any active dialog
        if(locationFilterDialog != null){
            locationFilterDialog.dismissWithoutChanges();
        }
        scanV3ViewHolderConfigurator.dismissDialog();
        if(introductoryDialog != null){
            introductoryDialog.dismiss();
            introductoryDialog = null;
        }

        // The adapter and the logger's records are cleared before the fetch, so no old tiles
        // remain when the new page arrives.
        recyclerViewAdapter.clear();
        eventLogger.clearRecords();
        // The full-screen spinner is skipped while pull-to-refresh shows its own indicator.
        if (pullToRefresh == null || !pullToRefresh.isRefreshing()) {
            screenLoadingSpinner.setVisibility(View.VISIBLE);
        }
        // Without a location it takes a detour through refreshLocation; onLocationReceived then
        // sets hasLocation and comes back here, this time taking the fetchNextPage branch.
        if(!hasLocation){
            refreshLocation();
        } else {
            recyclerViewAdapter.fetchNextPage();
        }
    }

    /**
     * Clears hasLocation first so getPageRequest returns null until onLocationReceived delivers
     * the new fix.
     */
    private void refreshLocation() {
        hasLocation = false;
        locationNotifier.fetchLocation(this);
    }

    /**
     * Every known id, selected or not, in HashMap iteration order, which is unspecified.
     */
    private ArrayList<String> getLocationIds() {
        ArrayList<String> locationIds = new ArrayList<>(locationStatusMap.keySet());
        return locationIds;
    }

    /**
     * Returns the selected ids, except that an empty list stands for all selected. For {A: true,
     * B: false} it returns [A]; for {A: true, B: true} or an empty map it returns []. A null flag
     * counts as unselected, and if every flag is false the result is also empty.
     */
    private ArrayList<String> getSelectedLocationIds(){
        boolean allLocationsSelected = true;
        ArrayList<String> locationIds = new ArrayList<>();
        for (String key : locationStatusMap.keySet() ) {
            if (locationStatusMap.get(key) != null && locationStatusMap.get(key)) {
                locationIds.add(key);
            } else {
                allLocationsSelected = false;
            }
        }
        if (allLocationsSelected) {
            return new ArrayList<>();
        }
        return locationIds;
    }

    /**
     * Merges the server's locations into locationStatusMap: new ids start selected, known ids keep
     * their flag, and ids the server no longer returns are dropped. For example, {A: false, B:
     * true} with server ids [A, C] becomes {A: false, C: true}.
     */
    private void updateSelectedLocations(ArrayList<BasicLocationInfoV2> locationInfoList) {
        ArrayList<String> toRemove = new ArrayList<>();
        ArrayList<String> locationIdsFromServer = new ArrayList<>();
        for (BasicLocationInfoV2 locationInfo : locationInfoList) {
            // if this is not a location we knew about, by default select it
            if (!locationStatusMap.containsKey(locationInfo.locationId)) {
                locationStatusMap.put(locationInfo.locationId, true);
            }
            locationIdsFromServer.add(locationInfo.locationId);
        }

        // find locations we no longer get back from the server
        for (String locationId : locationStatusMap.keySet()) {
            if (!locationIdsFromServer.contains(locationId)) {
                toRemove.add(locationId);
            }
        }

        // Removal is a separate pass because removing from the map while iterating its keySet
        // would throw ConcurrentModificationException.
        for (String locationId : toRemove) {
            locationStatusMap.remove(locationId);
        }
    }

    /**
     * Empties the selection so the next response selects every location it returns.
     */
    private void resetSelectedLocations() {
        locationStatusMap.clear();
    }

    @Override
    public void onNotification(String notificationId, HashMap<String, Object> userInfo) {
        // Runs for every notification, so any event closes the intro dialog and marks it as shown.
        dismissIntroductoryView();
        if( notificationId.equals("UserAccountIdChangedEvent")) {
            if(locationFilterDialog != null){
                locationFilterDialog.dismissWithoutChanges();
            }
            scanV3ViewHolderConfigurator.dismissDialog();
            // An account change drops the selection and the timestamp, so the next show starts
            // over from a location fetch.
            resetSelectedLocations();
            lastSuccessfulFirstPageTs = null;
        } else if (notificationId.equals("EventSelectedChainUpdated")) {
            // A chain change updates the pinned header and the in-list filter tile, then reloads
            // at once.
            locationFilterHeaderTileViewHolderConfigurator.updateText((TextView) locationFilterHeader.findViewById(R.id.location_filter_header_title));
            locationFilterHeaderTileViewHolderConfigurator.updateButton(locationFilterHeader.findViewById(R.id.location_filter_header_button));
            recyclerViewAdapter.notifyItemChanged(locationFilterIndex);
            refreshFeed();
        } else if (notificationId.equals("ScanSucceeded") ||
                notificationId.equals("receiptScanUploadedEvent")) {
            // Scans only flag a reload for the next show; nothing reloads immediately.
            shouldRefresh = true;
        } else if(notificationId.equals("offlineScanReady") ||
                notificationId.equals("offlineScanFailed") ||
                notificationId.equals("offlineScanEnqueued")){
            // Offline-scan events reload at once when this screen is on top. Otherwise an enqueue
            // only marks the scan tiles for refresh on the next show, while ready or failed
            // requests a full reload then.
            if(isTopScreen()){
                refreshFeed();
            }else if(notificationId.equals("offlineScanEnqueued")){
                shouldInvalidateOfflineScanTiles = true;
            }else{
                shouldRefresh = true;
            }
        }
    }

    /**
     * Runs just before each page fetch and overwrites the request's location ids, and its
     * coordinates when hasLocation is true, so a request built earlier still uses the latest fix
     * and selection. The cast relies on getPageRequest having built the request.
     */
    @Override
    public void onPreFetch(DataFeedRecyclerViewAdapter recyclerViewAdapter, IAPIObject pageRequest) {
        GetNearbyCPGFeedRequest request = (GetNearbyCPGFeedRequest)pageRequest;
        if (hasLocation) {
            request.latitude = latitude;
            request.longitude = longitude;
        }
        request.locationIds = getSelectedLocationIds();
    }

    /**
     * Returns null while there is no location. pageKey is not read, so every call builds the same
     * kind of first-page request.
     */
    @Override
    public IAPIObject getPageRequest(String pageKey) {
        GetNearbyCPGFeedRequest request;
        if (!hasLocation) {
            return null;
        } else {
            request = new GetNearbyCPGFeedRequest();
            request.latitude = latitude;
            request.longitude = longitude;
            request.locationIds = getSelectedLocationIds();
            // Stays true until dismissIntroductoryView stores the shown flag.
            request.isFirstVisit = !appPrefs.getBoolean("cpg_introductory_view_shown");
        }
        return request;
    }

    /**
     * Turns a fetch result into the adapter's page. Both refresh flags and both tile indexes are
     * reset first, so even a failed response clears a pending shouldRefresh.
     */
    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject pageRequest, DataResponse response) {
        shouldRefresh = false;
        shouldInvalidateOfflineScanTiles = false;
        stopPullToRefresh();
        screenLoadingSpinner.setVisibility(View.GONE);
        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
        locationFilterIndex = -1;
        promoCarouselIndex = -1;
        // A missing body counts as failure even when success is true. The status then defaults to
        // FAIL_RELOAD with a generic alert, unless the client error code is 2.
        if (!response.success || response.responseData == null) {
            ClientError clientError = response.clientError;
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
            // For code 2 with offline scans enabled, the page fails but a carousel tile is still
            // added after its promo list is emptied. Without offline scans the status becomes
            // FAIL_OFFLINE_EDUCATION and the scroll position resets. Either way the list then
            // scrolls to the top.
            if (clientError != null && clientError.code == 2) {
                if (FeatureFlagHelper.isOfflineScansEnabled(screenGlobals.clientFlagsManager)) {
                    pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL;
                    carouselPromoController.setPromoTiles(new ArrayList<>());
                    TileUtils.addCarouselPromoTile(recyclerViewAdapter, carouselPromoController);
                } else {
                    pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_OFFLINE_EDUCATION;
                    recyclerViewAdapter.setScrollPosition(0);
                }
                // Posted to the view's queue so the scroll runs after this method has returned.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                });
            } else {
                alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
            }
            return pageResponse;
        }
        // Set only on success; onScreenDidShow measures staleness from this value.
        lastSuccessfulFirstPageTs = System.currentTimeMillis();
        GetNearbyCPGFeedResponse feedResponse = (GetNearbyCPGFeedResponse)response.responseData;
        // Server locations go to the shared data source, the selection map and the filter
        // configurator. When the response has none, the previous selection is kept.
        if (feedResponse.locations != null) {
            locationDataSource.addLocationsList((ArrayList<BasicLocationInfoV2>) feedResponse.locations);
            updateSelectedLocations((ArrayList<BasicLocationInfoV2>) feedResponse.locations);
            locationFilterHeaderTileViewHolderConfigurator.setLocationList((ArrayList<BasicLocationInfoV2>) feedResponse.locations);
        }
        locationFilterHeaderTileViewHolderConfigurator.updateText((TextView) locationFilterHeader.findViewById(R.id.location_filter_header_title));
        locationFilterHeaderTileViewHolderConfigurator.updateButton(locationFilterHeader.findViewById(R.id.location_filter_header_button));
        // No filter tile when the page has neither tiles nor promo tiles. Otherwise one goes at
        // position 0 when the response lists at least one location or getSelectedLocationIds is
        // non-empty; the && binds tighter than the ||.
        if (feedResponse.tiles.isEmpty() && (feedResponse.promoTiles == null || feedResponse.promoTiles.isEmpty())) {
            locationFilterIndex = -1;
        } else if (feedResponse.locations != null && feedResponse.locations.size() != 0 || getSelectedLocationIds().size() != 0) {
            TileInfoV2 filterTile = new TileInfoV2();
            filterTile.type = -39;
            feedResponse.tiles.add(0, filterTile);
            locationFilterIndex = 0;
        } else {
            locationFilterIndex = -1;
        }
        if (feedResponse.promoTiles != null && !feedResponse.promoTiles.isEmpty()) {
            // Walks backward so removing index i does not shift entries not yet visited. Type 113
            // entries are dropped when video for this screen is off or the SDK is below 16.
            for (int i=feedResponse.promoTiles.size()-1; i>=0; i--) {
                TileInfoV2 promoTile = feedResponse.promoTiles.get(i);
                if ( promoTile.type == 113 &&
                        (!FeatureFlagHelper.isVideoForCPGScreensEnabled() || Build.VERSION.SDK_INT < 16) ) {
                    feedResponse.promoTiles.remove(i);
                }
            }
        }
        // The carousel goes in front of the filter tile, so a filter tile placed at 0 above is now
        // at 1. locationFilterIndex stays -1 when no filter tile was added.
        if (feedResponse.promoTiles != null && !feedResponse.promoTiles.isEmpty()) {
            TileInfoV2 carouselTile = new TileInfoV2();
            carouselTile.type = 65;
            feedResponse.tiles.add(0, carouselTile);
            promoCarouselIndex = 0;
            carouselPromoController.setPromoTiles(feedResponse.promoTiles);
            locationFilterIndex = locationFilterIndex == 0 ? 1 : -1;
        }
        // Add a no-content tile when the feed has no scan tiles
        boolean foundPendingScan = false;
        // Only type 23 counts here. A page without one gets a message tile appended at the end,
        // after any carousel and filter tiles.
        for (TileInfoV2 tile : feedResponse.tiles){
            if(tile.type == 23){
                foundPendingScan = true;
                break;
            }
        }
        if(!foundPendingScan){
            String title = getString(R.string.cpg_screen_no_content_text);
            feedResponse.tiles.add(NoContentViewHolderConfigurator.createMessageTile(title));
        }

        // The rewritten list begins with the carousel and filter tiles when present, matching
        // promoCarouselIndex and locationFilterIndex.
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
        pageResponse.tiles = feedResponse.tiles;
        // Offered after the page is built; maybeDisplayIntroductoryView still checks the shown
        // flag.
        if (feedResponse.introductoryMessage != null ) {
            maybeDisplayIntroductoryView(feedResponse.introductoryMessage);
        }
        return pageResponse;

    }

    // ISKRecyclerViewModule.
    @Override
    public void onAttach(SKRecyclerView recyclerView) {
    }

    /**
     * Shows the pinned header once the in-list filter tile has scrolled away. It is hidden when
     * there is no filter tile. It is shown when the first visible position is past the filter
     * tile, or is the filter tile with its top at or above the list's top edge. For example, with
     * the filter at 1: first visible 2 shows it, first visible 1 with top -5 shows it, first
     * visible 0 hides it.
     */
    @Override
    public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {
        if (locationFilterIndex < 0) {
            locationFilterHeader.setVisibility(View.GONE);
            return;
        }
        int firstComplete = recyclerView.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder firstViewHolder = recyclerView.findViewHolderForLayoutPosition(locationFilterIndex);
        if (firstComplete > locationFilterIndex) {
            locationFilterHeader.setVisibility(View.VISIBLE);
        } else if (locationFilterIndex == firstComplete && firstViewHolder != null && firstViewHolder.itemView.getTop() <= 0) {
            locationFilterHeader.setVisibility(View.VISIBLE);
        } else {
            locationFilterHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {
    }

    /**
     * Only the carousel's position is tracked, so the controller learns when its tile becomes
     * active; other positions are ignored.
     */
    @Override
    public void onItemActive(SKRecyclerView recyclerView, View view, int position) {
        if (position == promoCarouselIndex) {
            carouselPromoController.onShown();
        }
    }

    @Override
    public void onItemInactive(SKRecyclerView recyclerView, View view, int position) {
        if (position == promoCarouselIndex) {
            carouselPromoController.onHidden();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * Stores the fix and sets hasLocation before reloading so that getPageRequest and onPreFetch
     * see it. During a pull-to-refresh the adapter's own refresh is used; otherwise refreshFeed
     * clears the list and fetches the first page.
     */
    @Override
    public void onLocationReceived(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        hasLocation = true;
        if (pullToRefresh != null && pullToRefresh.isRefreshing()) {
            recyclerViewAdapter.refresh();
        } else {
            refreshFeed();
        }
    }

    /**
     * Clears every loading indicator so the screen stops spinning. No page is requested, and
     * hasLocation stays false.
     */
    @Override
    public void onLocationFailed(int errorType) {
        disableScreenResponsivenessLogging();
        stopPullToRefresh();
        recyclerViewAdapter.removeSpinnerTile();
        screenLoadingSpinner.setVisibility(View.GONE);
    }

    /**
     * Maps errorType 1, 2 and 3 to their own log event codes; any other value uses the default
     * code.
     */
    @Override
    public Integer getLocationFailedClientLogEventType(int errorType) {
        switch (errorType) {
            case 1:
                return 290004;
            case 2:
                return 290005;
            case 3:
                return 290002;
            default:
                return 290003;
        }
    }

    /**
     * Types 3 and 2 get their own messages; every other type, including 1, uses the refresh
     * message.
     */
    @Override
    public Integer getLocationFailedErrorAlertMessageId(int errorType) {
        switch (errorType) {
            case 3:
                return R.string.common_alert_no_location_permission;
            case 2:
                return R.string.common_alert_no_location_google_play_services;
            default:
                return R.string.common_alert_no_location_refresh;
        }
    }

}
