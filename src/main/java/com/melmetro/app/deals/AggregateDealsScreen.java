/*
 * Shows a paged feed of deals near either the device location or a city the user picked, with a
 * searchable store list that slides over the feed. Coordinates arrive through LocationNotifier
 * callbacks or a selected-city JSON object, and FeedRecyclerViewAdapter then calls getPageRequest
 * to build each request and processResponse to turn each reply into tiles and store-search data.
 * The latitude, longitude, locationName, pageKey and lastUpdateTime fields are shared by these
 * paths and decide in onScreenDidShow whether to refetch. Picking a city goes through
 * SelectCityScreen and a CITY_SELECTED_EVENT notification, and the reload runs on the next
 * onScreenDidShow. initTabScreen must run before createTabScreen, because createTabScreen reads
 * deviceInfo and notificationCenter.
 */
package com.melmetro.app.deals;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.animation.SKAnimationUtils;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.controllers.SearchBarController;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.permissions.PermissionsRequestController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.StoresSearchController;
import com.melmetro.app.tabs.ICitySelectedCallback;
import com.melmetro.app.tabs.SelectCityDataSource;
import com.melmetro.app.tabs.SelectCityScreen;
import com.melmetro.app.tabs.TabScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import app.feed.decoration.AutoplayTarget;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.view.SKRecyclerView.TopSpacingItemDecoration;
import com.melmetro.app.widget.SKSwipeRefreshLayout;
import com.melmetro.fetchers.DataResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab screen that acts as the adapter's page source, the store search observer, the location
 * callback, the city-selection callback, the notification observer and the scroll module for its
 * own recycler view.
 */
public class AggregateDealsScreen extends TabScreen
        implements StoresSearchController.IStoresSearchObserver, ILocationCallback, ICitySelectedCallback, INotificationObserver, SearchBarController.ISearchBarListener,
        FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback, AutoplayTarget {

    /**
     * Sentinel for "no coordinates yet". It lies outside the valid latitude range of -90 to 90, so
     * a real fix can never match it, and both fields must equal their sentinels for
     * noCurrentLocationAvailable to return true.
     */
    private static final double NO_LATITUDE = -1000.0;
    private static final double NO_LONGITUDE = -1000.0;
    /**
     * 1000 * 60 * 15 = 900,000 ms. dealsAreStale compares the age of the last response against
     * this value.
     */
    private static final int refreshIntervalMs = 1000 * 60 * 15; // 15 minutes

    /**
     * Coordinates sent as the request target. They hold the selected city's position while
     * locationName is non-null, and the last device fix otherwise.
     */
    private double latitude;
    private double longitude;
    /**
     * Key of the last page returned by the server, or null when a fresh fetch is pending.
     * onNotification checks it to choose between a full refresh and an adapter refresh.
     */
    private String pageKey;
    /**
     * Epoch milliseconds of the last processResponse call. It starts at 0, so the first staleness
     * check is always true.
     */
    private long lastUpdateTime;
    private String locationName; // non-null when a city is selected

    private SKRecyclerView recyclerView;
    private SelectCityDataSource selectCityDataSource;
    private NotificationCenter notificationCenter;
    private DeviceInfo deviceInfo;
    private LocationNotifier locationNotifier;
    private FeedRecyclerViewAdapter recyclerViewAdapter;
    private StoresSearchController storesSearchController;
    private SearchBarController searchBarController;
    private SKLogger logger;
    private AlertViewFactory alertViewFactory;
    private View mainView;
    private AwardsManager awardsManager;

    private ProgressBar screenLoadingSpinner;
    private FrameLayout searchListContainer;
    private com.melmetro.app.view.SKRecyclerView.SKRecyclerView searchRecyclerView;
    private View selectCityRow;
    /**
     * Set once the first page arrives, so the top spacing decoration and the search bar are added
     * only once.
     */
    private boolean hasAddedSearchBar;
    /**
     * Set by onCitySelected and cleared by onScreenDidShow after the reload it triggers.
     */
    private boolean shouldRefreshForSelectedCity;
    /**
     * Maps location id to deal count from the most recent non-empty dealLocations list.
     * onLocationSelected and logStoreListRowClick read it.
     */
    private HashMap<String, Integer> locationIdsToNumDeals;

    /**
     * Created only when the new-permissions feature flag is on. Elsewhere a null controller is
     * treated as "permission not denied".
     */
    private PermissionsRequestController microphonePermissionController;
    private PermissionsRequestController locationPermissionController;

    /**
     * Copies the shared services out of ScreenGlobals. These fields must be set before
     * createTabScreen and the callbacks use them.
     */
    @Override
    public void initTabScreen(ScreenGlobals screenGlobals, Map<String, String> launchParams) {
        deviceInfo = screenGlobals.deviceInfo;
        locationNotifier = screenGlobals.locationNotifier;
        selectCityDataSource = screenGlobals.selectCityDataSource;
        alertViewFactory = screenGlobals.alertFactory;
        notificationCenter = screenGlobals.notificationCenter;
        awardsManager = screenGlobals.awardsManager;
        logger = screenGlobals.logger;
    }

    @Override
    public View createTabScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.aggregate_deals_screen, container, false);
        recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);
        screenLoadingSpinner = (ProgressBar) mainView.findViewById(R.id.screen_loading_spinner);
        // pullToRefresh is an inherited field. It must be assigned here, before
        // setupForRecyclerView registers it as a recycler module.
        pullToRefresh = (SKSwipeRefreshLayout) mainView.findViewById(R.id.pull_to_refresh);
        searchListContainer = (FrameLayout) mainView.findViewById(R.id.search_list_container);
        searchRecyclerView = (com.melmetro.app.view.SKRecyclerView.SKRecyclerView) mainView.findViewById(R.id.search_recycler_view);
        selectCityRow = mainView.findViewById(R.id.select_city_row);

        screenLoadingSpinner.setVisibility(View.VISIBLE);
        // Runs after every view lookup, because it wires pullToRefresh and this screen into
        // recyclerView.
        setupForRecyclerView();

        storesSearchController = new StoresSearchController(screenGlobals, this, searchRecyclerView, this);
        searchBarController = new SearchBarController(getContext(), (FrameLayout) mainView.findViewById(R.id.store_search_bar), this);

        // search bar is added when deals are loaded
        mainView.findViewById(R.id.store_search_bar).setVisibility(View.GONE);
        hasAddedSearchBar = false;

        // When the reported heap size is below 64, the city row is hidden and gets no click
        // listener, so a city can't be picked, and the search list's margins are zeroed.
        if (deviceInfo.getHeapSize() < 64) {
            selectCityRow.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams searchListParams = (ViewGroup.MarginLayoutParams) searchRecyclerView.getLayoutParams();
            searchListParams.setMargins(0, 0, 0, 0);
        } else {
            // The listener holds the screen only through a WeakReference (see SelectCityClick).
            selectCityRow.setOnClickListener(new SelectCityClick(this));
        }

        // Starts with no coordinates, so the first onScreenDidShow always asks for a location.
        latitude = NO_LATITUDE;
        longitude = NO_LONGITUDE;
        // Must come after searchBarController is built, because updateSearchBar writes through it.
        // With locationName still null it shows the default text.
        updateSearchBar();

        notificationCenter.addObserver(this, "pending_requests_changed");
        notificationCenter.addObserver(this, "SCAN_SIMULATION_BONUS_FLOW_COMPLETED");

        // Permission controllers exist only under this flag, and onScreenDidShow calls
        // managePermission under the same check.
        if (FeatureFlagHelper.useNewPermissions()) {
            microphonePermissionController = new PermissionsRequestController(mainView.findViewById(R.id.microphone_permission),
                    this, Manifest.permission.RECORD_AUDIO, eventLogger);
            locationPermissionController = new PermissionsRequestController(mainView.findViewById(R.id.location_permission),
                    this, Manifest.permission.ACCESS_COARSE_LOCATION, eventLogger);
            setPermissionsCallback(microphonePermissionController, 2);
            setPermissionsCallback(locationPermissionController, 3);
        }

        return mainView;
    }

    /**
     * Builds the feed list. Tiles whose type is not in supportedTileTypes are left to the
     * adapter's own handling. The screen adds itself as a module so it receives the AutoplayTarget
     * scroll callbacks.
     */
    private void setupForRecyclerView() {
        recyclerView.setLayoutManager(new SmoothScrollingLinearLayoutManager(getContext()));
        HashSet<Integer> supportedTileTypes = new HashSet<>(Arrays.asList(
                21,
                1005,
                1014,
                -1,
                -2,
                -13));

        recyclerViewAdapter = new FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, supportedTileTypes, null);
        recyclerViewAdapter.removeDefaultItemDecoration();
        recyclerView.setAdapter(recyclerViewAdapter);
        // Registers the pull-to-refresh layout and this screen as recycler modules, so
        // onRecyclerViewScrolled gets called.
        recyclerView.addModule(pullToRefresh);
        recyclerView.addModule(this);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Tears down in a fixed set of steps. The pending location fetch is cancelled so
     * onLocationReceived can't run after the adapter is destroyed, and the "deals" city choice is
     * cleared so a later instance starts from the current location.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        locationNotifier.cancelLocationFetch(this);
        recyclerViewAdapter.destroy();
        storesSearchController.destroy();
        selectCityDataSource.clearSelectedLocationForScreen("deals");
        notificationCenter.removeObserver(this);
        searchBarController.onDestroy();
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();
        // A city picked while the screen was hidden is refreshed first. Otherwise deals are fetched
        // again when no location is known yet or the last successful response is at least
        // refreshIntervalMs old.
        if (!shouldRefreshForSelectedCity && (noCurrentLocationAvailable() || dealsAreStale())) {
            // Drops the selected city so the fetch below targets the device. latitude and
            // longitude keep the city's values until onLocationReceived overwrites them.
            if (locationName != null) {
                setSelectedCity(null);  // reset to current location
                clearDeals();
            } else if (!noCurrentLocationAvailable()) {
                // Shows the refresh indicator only when old coordinates exist, meaning deals were
                // already on screen. On the first load the screen spinner is shown instead.
                startPullToRefresh();
            }

            // When the permission is known to be denied, no fetch is attempted and the current
            // content stays.
            if (locationPermissionController == null || !locationPermissionController.isPermissionDenied()) {
                prepareForNewFetch();
                locationNotifier.fetchLocation(this);
            }

        } else if (shouldRefreshForSelectedCity) {
            clearDeals();
            refreshForSelectedCity();
            shouldRefreshForSelectedCity = false;
        }

        // Lets each controller check its permission state again every time the screen becomes
        // visible.
        if (FeatureFlagHelper.useNewPermissions()) {
            locationPermissionController.managePermission();
            microphonePermissionController.managePermission();
        }

        // Stops listening for city selection once the screen is back in front.
        // selectCityRowClicked registers the observer again on each visit to the picker.
        notificationCenter.removeObserver(this, "CITY_SELECTED_EVENT");
    }

    private boolean noCurrentLocationAvailable() {
        return latitude == NO_LATITUDE && longitude == NO_LONGITUDE;
    }

    /**
     * Example: lastUpdateTime = 1,000,000 and now = 1,900,000 gives a difference of 900,000, which
     * is >= refreshIntervalMs, so the deals are stale. At 1,899,999 they are not.
     */
    private boolean dealsAreStale() {
        long currentTime = System.currentTimeMillis();
        return currentTime - lastUpdateTime >= refreshIntervalMs;
    }

    /**
     * Pull-to-refresh reloads against the same target: a new device fix when no city is selected,
     * otherwise the stored city coordinates.
     */
    @Override
    public void onRefreshSelected() {
        refreshForSelectedCity();
    }

    /**
     * While the search list covers the feed, hide and show events for the page are not logged.
     * toggleSearchList logs those transitions itself.
     */
    @Override
    protected void logDetectHidePage() {
        if (!isSearchListVisible()) {
            eventLogger.detectedHidePage();
        }
    }

    @Override
    protected void logDetectShowPage() {
        if (!isSearchListVisible()) {
            eventLogger.detectedShowPage();
        } else {
            logStoreListImpression();
        }
    }

    /**
     * An open search list takes the first back press. It closes the list and reports DONT_GO_BACK,
     * but only when the superclass would otherwise have left the screen.
     */
    @Override
    public AppScreen.BackPressedState onBackPressed() {
        AppScreen.BackPressedState backPressedState = super.onBackPressed();
        if (isSearchListVisible() && backPressedState == AppScreen.BackPressedState.PERFORM_SCREEN_BACK) {
            searchBarController.cancelSearchBarView();
            toggleSearchList(true, false);
            backPressedState = AppScreen.BackPressedState.DONT_GO_BACK;
        }
        return backPressedState;
    }

    /*
        Logging
     */

    private void logStoreListImpression() {
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = 107;
        clientLogRecord.action = 3;
        eventLogger.detectedEvent(clientLogRecord);
    }

    private void logStoreListOpenClick() {
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = 99;
        clientLogRecord.action = 4;
        eventLogger.detectedEvent(clientLogRecord);
    }

    /**
     * A location missing from locationIdsToNumDeals, or one with a null count, is logged with 0
     * deals.
     */
    private void logStoreListRowClick(String locationId) {
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = 108;
        clientLogRecord.action = 35;
        clientLogRecord.locationId = locationId;

        Integer numDeals = locationIdsToNumDeals.get(locationId);
        clientLogRecord.totalNumDeals = numDeals != null ? numDeals : 0;

        eventLogger.detectedEvent(clientLogRecord);
    }

    /**
     * Records the coordinates the failed request targeted. These can be the -1000 sentinels if no
     * location was ever received.
     */
    private void logDealsListFetchFail() {
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.eventType = 410003;
        clientLogRecord.lat = latitude;
        clientLogRecord.lng = longitude;
        logger.logPersistentEvent(clientLogRecord);
    }

    /*
        UI swapping methods
     */

    private void prepareForNewFetch() {
        // Marks that no page is loaded, so a pending_requests_changed notification leads to a full
        // refresh until processResponse stores a key again.
        pageKey = null;
    }

    /**
     * Also stops the refresh indicator and empties the store search data, so the list and the
     * search results are cleared together.
     */
    private void clearDeals() {
        stopPullToRefresh();
        storesSearchController.clearLocations();
        recyclerViewAdapter.clear();
    }

    /**
     * The message names the selected city when one is set, otherwise it refers to the current
     * location.
     */
    private String getNoDealsMessage() {
        return locationName != null ? getString(R.string.deals_list_filter_no_deals_at_location, locationName) : getString(R.string.deals_list_filter_no_deals_at_curr_loc);
    }

    private void updateSearchBar() {
        String searchBarText = locationName == null ?
                getString(R.string.stores_screen_search_bar_text_default) :
                getString(R.string.stores_screen_search_bar_text, locationName);
        searchBarController.setSearchBarText(searchBarText);
    }

    public boolean isSearchListVisible() {
        return searchListContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing when the list is already in the requested state (visible with show=true, or
     * hidden with show=false). Page show and hide are logged when the list closes and opens,
     * because the list covers the feed.
     */
    private void toggleSearchList(boolean animated, boolean show) {
        if (searchListContainer.getVisibility() == View.VISIBLE) {
            if (!show) {
                // When animated, the container is handed to SlideInAnimationListener instead of
                // being set to GONE here. When not animated, it is hidden at once.
                if (animated) {
                    AnimationSet animationSet = SKAnimationUtils.getSlideInAnimation(100);
                    animationSet.setAnimationListener(new SKAnimationUtils.SlideInAnimationListener(searchListContainer));
                    searchListContainer.startAnimation(animationSet);
                } else {
                    searchListContainer.setVisibility(View.GONE);
                }
                eventLogger.detectedShowPage();
            }
        } else {
            if (show) {
                // Made visible before the animation starts so the slide-down can be seen. The list
                // is also reset to its top so an old scroll position doesn't carry over.
                searchListContainer.setVisibility(View.VISIBLE);
                searchRecyclerView.scrollToPosition(0);
                if (animated) {
                    AnimationSet slideDownAnimationSet = SKAnimationUtils.getSlideDownAnimation(100);
                    slideDownAnimationSet.setAnimationListener(new SearchBarController.PickerDelayedKeyboardDisplay(searchBarController));
                    searchListContainer.startAnimation(slideDownAnimationSet);
                }
                eventLogger.detectedHidePage();
                logStoreListImpression();
            }
        }
    }

    /**
     * Closes the search bar and hides the list at once, with no animation. This is used before
     * leaving for another screen.
     */
    private void hideStoreList() {
        searchBarController.cancelSearchBarView();
        toggleSearchList(false, false);
    }

    /**
     * Opens the city picker. The observer is registered after navigation and removed either when
     * the event arrives or in the next onScreenDidShow.
     */
    private void selectCityRowClicked() {
        hideStoreList();
        Map<String, String> launchParams = new HashMap<>();
        launchParams.put("origin_screen", Integer.toString(116));
        goToScreen(SelectCityScreen.class, launchParams);
        notificationCenter.addObserver(this, "CITY_SELECTED_EVENT");
    }

    /*
        ICitySelectedCallback
     */
    @Override
    public void onCitySelected(JSONObject selectedLocation) {
        setSelectedCity(selectedLocation);
        // the refresh itself is deferred to onScreenDidShow
        shouldRefreshForSelectedCity = true;
    }

    /**
     * Stores the choice under the "deals" key and updates the row text and the search bar text.
     * Passing null goes back to the current location but does not reset latitude and longitude.
     */
    private void setSelectedCity(JSONObject selectedLocation) {
        selectCityDataSource.setSelectedLocationForScreen("deals", selectedLocation);
        TextView selectCityRowText = (TextView) selectCityRow.findViewById(R.id.current_location);
        if (selectedLocation == null) {
            locationName = null;
            selectCityRowText.setText(R.string.deals_filter_list_current_location);
        }
        else {
            // Keys are read in this order. If a key is missing, the fields set before it keep
            // their new values and the ones after it, including the row text, stay unchanged.
            try {
                latitude = selectedLocation.getDouble("lat");
                longitude = selectedLocation.getDouble("lng");
                locationName = selectedLocation.getString("name");
                selectCityRowText.setText(locationName);
            } catch (JSONException exception) {}
        }
        updateSearchBar();
    }

    /**
     * With no city selected, a device fix is requested and onLocationReceived refreshes the
     * adapter. With a city, the adapter refreshes right away using the stored city coordinates.
     */
    private void refreshForSelectedCity() {
        prepareForNewFetch();
        if (locationName == null) {
            if (locationPermissionController == null || !locationPermissionController.isPermissionDenied()) {
                locationNotifier.fetchLocation(this);
            }
        } else {
            recyclerViewAdapter.refresh();
        }
    }

    /*
        StoresSearchController.IStoresSearchObserver
     */
    @Override
    public void onLocationSelected(String locationName, String locationId) {
        // A location absent from the map, or with a null, zero or negative count, shows an alert
        // and keeps the user in the search list. Only a positive count opens
        // DealsForLocationScreen.
        if (locationIdsToNumDeals.get(locationId) == null || locationIdsToNumDeals.get(locationId) <= 0) {
            alertViewFactory.showCustomAlert(getString(R.string.deals_list_filter_no_deals_at_location, locationName));
            hideKeyboard();

        } else {
            hideStoreList();
            HashMap<String, String> launchParams = new HashMap<>();
            launchParams.put("title", locationName);
            launchParams.put("location_id", locationId);
            goToScreen(DealsForLocationScreen.class, launchParams);
        }

        // The row click is logged in both branches, whether or not deals exist.
        logStoreListRowClick(locationId);
    }

    /*
        INotificationObserver
     */
    @Override
    public void onNotification(String notificationName, HashMap<String, Object> payload) {
        // Reacts only once no visible location requests remain in awardsManager. Other changes to
        // pending requests are ignored.
        if (notificationName.equals("pending_requests_changed") && awardsManager.getVisibleLocationRequests().isEmpty()) {
            if (pageKey == null) {
                // no page loaded yet, so start a fresh fetch
                refreshForSelectedCity();
            } else {
                recyclerViewAdapter.refresh();
            }
        } else if (notificationName.equals("SCAN_SIMULATION_BONUS_FLOW_COMPLETED")) {
            // Always takes the full refresh path, no matter whether a page is already loaded.
            refreshForSelectedCity();
        } else if (notificationName.equals("CITY_SELECTED_EVENT")) {
            // Removed before handling so a repeated event isn't processed twice. The payload is
            // expected to carry the picked location as a JSONObject.
            notificationCenter.removeObserver(this, "CITY_SELECTED_EVENT");
            JSONObject locationMap = (JSONObject) payload.get("CITY_SELECTED_LOCATION_KEY");
            onCitySelected(locationMap);
        }
    }

    /*
        ILocationCallback
     */
    @Override
    public void onLocationReceived(Location location) {
        // Overwrites any city coordinates. The adapter refresh then calls getPageRequest with the
        // new fix.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        recyclerViewAdapter.refresh();
    }

    /**
     * Resets to the sentinels, so the next onScreenDidShow tries again whatever the staleness.
     */
    @Override
    public void onLocationFailed(int errorCode) {
        disableScreenResponsivenessLogging();
        stopPullToRefresh();
        recyclerViewAdapter.removeSpinnerTile();
        latitude = NO_LATITUDE;
        longitude = NO_LONGITUDE;
    }

    /**
     * Maps the location error code to a client log event type. Any code other than 1, 2 or 3 falls
     * to the default branch.
     */
    @Override
    public Integer getLocationFailedClientLogEventType(int errorCode) {
        Integer event;
        switch (errorCode) {
            case 1:
                event = 290004;
                break;
            case 2:
                event = 290005;
                break;
            case 3:
                event = 290002;
                break;
            default:
                event = 290003;
        }
        return event;
    }

    /**
     * Codes 2 and 3 get their own alert text. Every other code, 1 included, gets the generic
     * refresh message.
     */
    @Override
    public Integer getLocationFailedErrorAlertMessageId(int errorCode) {
        Integer messageId;
        switch (errorCode) {
            case 2:
                messageId = R.string.common_alert_no_location_google_play_services;
                break;
            case 3:
                messageId = R.string.common_alert_no_location_permission;
                break;
            default:
                messageId = R.string.common_alert_no_location_refresh;
        }
        return messageId;
    }

    /*
        ISearchBarListener
     */
    @Override
    public void onSearchBarActivated() {
        // The open click is logged before the list is shown, so it comes before the impression
        // logged in toggleSearchList.
        logStoreListOpenClick();
        toggleSearchList(true, true);
    }

    @Override
    public void onSearchBarCanceled() {
        toggleSearchList(true, false);
    }

    @Override
    public void onSearchTextChanged(String searchText) {
        // Each keystroke goes to the controller's filter, which updates the search list.
        storesSearchController.getFilter().filter(searchText);
    }

    /*
        FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback
     */
    @Override
    public IAPIObject getPageRequest(String pageKey) {
        // The request targets latitude and longitude, which are the city or the device fix. The
        // pageKey argument supplied by the adapter decides which page is asked for.
        SKAPI.AggregateDealsListRequest request = new SKAPI.AggregateDealsListRequest();
        request.latitude = latitude;
        request.longitude = longitude;
        request.previousPageKey = pageKey;

        // The user's own position is added only when LocationNotifier has a last fix, so a city
        // request can still carry where the user actually is.
        Location lastLocation = locationNotifier.getLastLocation();
        if (lastLocation != null) {
            request.userLatitude = lastLocation.getLatitude();
            request.userLongitude = lastLocation.getLongitude();
        }

        return request;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject apiRequest, DataResponse dataResponse) {
        // Stamped at the start of every response, failures included, so the staleness interval
        // restarts even when the fetch fails.
        lastUpdateTime = System.currentTimeMillis();

        FeedRecyclerViewAdapter.PageResponse pageResponse;
        stopPullToRefresh();
        screenLoadingSpinner.setVisibility(View.GONE);

        pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;

        // If the request was a success, parse the API response
        if (dataResponse.success && dataResponse.responseData != null) {
            // Check if we should clear out the existing content and start fresh
            if (apiRequest instanceof SKAPI.AggregateDealsListRequest) {
                final SKAPI.AggregateDealsListRequest dealsRequest = (SKAPI.AggregateDealsListRequest) apiRequest;

                // If there is no pageKey defined in the request, clear all the existing content
                if (dealsRequest.previousPageKey == null) {
                    // A first-page response replaces the whole feed, so old tiles and old store
                    // data are cleared before the adapter adds the new page.
                    clearDeals();

                    // the search bar is shown once the first page arrives
                    if (!hasAddedSearchBar) {
                        // Inserted at decoration index 0 with a value of 50. Together with the
                        // search bar becoming visible, this happens only on the first successful
                        // first page.
                        recyclerView.addItemDecoration(new TopSpacingItemDecoration(50), 0);
                        mainView.findViewById(R.id.store_search_bar).setVisibility(View.VISIBLE);
                        hasAddedSearchBar = true;
                    }
                }
            }

            SKAPI.AggregateDealsListResponse listResponse = (SKAPI.AggregateDealsListResponse) dataResponse.responseData;
            // The key is stored both in the response for the adapter and in the field, which
            // onNotification later checks against null.
            pageResponse.pageKey = listResponse.pageKey;
            pageKey = listResponse.pageKey;

            // If we have no tiles to display, show the no content tile
            if (listResponse.aggregateDealTiles.isEmpty() && recyclerViewAdapter.isTileListEmpty()) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.NO_CONTENT;
                pageResponse.noContentMessage = getNoDealsMessage();
            } else {
                pageResponse.tiles = listResponse.aggregateDealTiles;
            }

            // The store maps are rebuilt only when this page carries locations. Otherwise the maps
            // from earlier pages stay in place.
            ArrayList<SKAPI.DealLocation> dealLocations = listResponse.dealLocations;
            if (dealLocations != null && !dealLocations.isEmpty()) {
                HashMap<String, String> chainNameToNearestLocationIdMap = new HashMap<>();
                locationIdsToNumDeals = new HashMap<>();
                HashSet<String> dealsAvailableLocationIds = new HashSet<>();
                for (SKAPI.DealLocation dealLocation : dealLocations) {
                    // Keyed by location name, so when two entries share a name the later one's id
                    // wins. For example, ("A","x") followed by ("A","y") leaves A mapped to y.
                    chainNameToNearestLocationIdMap.put(dealLocation.locationName, dealLocation.locationId);
                    locationIdsToNumDeals.put(dealLocation.locationId, dealLocation.numDeals);
                    // A null count is stored in locationIdsToNumDeals as null but is not added to
                    // the set of locations with deals.
                    if (dealLocation.numDeals != null && dealLocation.numDeals > 0) {
                        dealsAvailableLocationIds.add(dealLocation.locationId);
                    }
                }
                storesSearchController.setChainNameToNearestLocationIdMap(chainNameToNearestLocationIdMap);
                storesSearchController.setDealsAvailableLocationIds(dealsAvailableLocationIds);
            }
        } else {
            logDealsListFetchFail();
            // A client error with code 2 gets the FAIL_OFFLINE_EDUCATION status. Any other failure
            // shows a generic alert and keeps the SUCCESS status set above, unless the check below
            // changes it.
            if (dataResponse.clientError != null && dataResponse.clientError.code == 2) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_OFFLINE_EDUCATION;
            } else {
                alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
            }
            // Check if this was an initial or reload request
            if (apiRequest instanceof SKAPI.AggregateDealsListRequest) {
                final SKAPI.AggregateDealsListRequest dealsRequest = (SKAPI.AggregateDealsListRequest) apiRequest;

                // Check if this was a reload, if it was, allow the FeedRecyclerViewAdapter to try again
                if (dealsRequest.previousPageKey != null) {
                    // For a later page this overrides the status, so an offline failure on page
                    // two also becomes FAIL_RELOAD and the adapter can try that page again.
                    pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
                }
            }

            // Posted to the current thread's looper so the item update and the scroll to the top
            // run after this method has returned its response to the adapter.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerViewAdapter.notifyItemChanged(1);
                    recyclerView.smoothScrollToPosition(0);
                }
            });
            disableScreenResponsivenessLogging();
        }

        return pageResponse;
    }

    /*
        AutoplayTarget
     */
    @Override
    public void onRecyclerViewBound(SKRecyclerView recyclerView) {

    }

    /**
     * Hides the search bar shadow only when item 0 is the first one visible and its top sits
     * exactly 50 dp down. For example, at density 2.0 the cutoff is 100 px. Any other offset shows
     * the shadow.
     */
    @Override
    public void onRecyclerViewScrolled(SKRecyclerView recyclerView, int dx, int dy) {
        if (searchBarController != null) {
            // Converts 50 dp to pixels and truncates the result to an int, so the comparison with
            // getTop is an exact pixel match.
            int searchBarCutOff = (int) ((50.0F * getResources().getDisplayMetrics().density));
            View presentFirstChild = recyclerView.getChildAt(0);
            int firstVisiblePosition = recyclerView.findFirstVisibleItemPosition();

            if (firstVisiblePosition == 0 && presentFirstChild != null && presentFirstChild.getTop() == searchBarCutOff) {
                searchBarController.hideShadow();
            } else {
                searchBarController.showShadow();
            }
        }
    }

    @Override
    public void onRecyclerScrollStateChanged(SKRecyclerView recyclerView, int newState) {

    }

    @Override
    public void onChildViewAttachedToRecycler(SKRecyclerView recyclerView, View activeView, int index) {

    }

    @Override
    public void onChildViewRemoved(SKRecyclerView recyclerView, View inactiveView, int index) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    /*
        Private util classes
     */
    private static class SelectCityClick implements View.OnClickListener {
        /**
         * A weak reference, so the click listener held by the row view does not keep the screen
         * reachable.
         */
        private WeakReference<AggregateDealsScreen> aggregateDealsScreenRef;

        public SelectCityClick(AggregateDealsScreen aggregateDealsScreen) {
            this.aggregateDealsScreenRef = new WeakReference<>(aggregateDealsScreen);
        }

        @Override
        public void onClick(View v) {
            // Returns null once the screen has been collected, and the click is then ignored.
            AggregateDealsScreen aggregateDealsScreen = aggregateDealsScreenRef.get();
            if (aggregateDealsScreen != null)   {
                aggregateDealsScreen.selectCityRowClicked();
            }
        }
    }
}
