/*
 * Drives a tab that shows a paged feed of store tiles for a location, plus a search picker for
 * choosing a store or a city. A location comes either from the device (refreshLocation, then
 * onLocationReceived) or from a picked city (onCitySelected). Both set latitude, longitude and
 * hasLocation, then ask the DataFeedRecyclerViewAdapter to refresh, which calls back
 * getPageRequest, onPreFetch and processResponse. processResponse turns each page into tiles, puts
 * a carousel sentinel and a search bar row ahead of the store tiles, and records when a first page
 * last succeeded so onScreenDidShow can decide whether to reload. Scan, walk-in and account
 * notifications set flags or trigger refreshes, and onScrolled switches between the in-list search
 * bar row and a pinned overlay copy while the picker list slides over the feed.
 */
package com.melmetro.app.store;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.animation.SKAnimationUtils;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.RecyclerViewImageController;
import com.melmetro.app.controllers.SearchBarController;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.permissions.PermissionsRequestController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tabs.ICitySelectedCallback;
import com.melmetro.app.tabs.SelectCityDataSource;
import com.melmetro.app.tabs.SelectCityScreen;
import com.melmetro.app.tabs.TabScreen;
import com.melmetro.app.tileViewHolderConfigurators.PromoCarouselConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.SearchBarViewHolderConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.widget.SKSwipeRefreshLayout;
import com.melmetro.app.widget.UserEventRelativeLayout;
import com.melmetro.fetchers.ClientError;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.ChainInfo;
import com.melmetro.app.fetchers.api.skapi.GetStoreListRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoreListResponse;
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Acts as its own feed data source, location and city callback, notification observer, search bar
 * listener and recycler view module. The adapter, location notifier, search bar and recycler view
 * therefore all call back into this one object and share its fields. createTabScreen must run
 * before the other callbacks, since it builds the views and controllers they use.
 */
public class StoresScreen extends TabScreen implements
    ILocationCallback, ICitySelectedCallback, INotificationObserver, StoresSearchController.IStoresSearchObserver,
    SearchBarController.ISearchBarListener, DataFeedRecyclerViewAdapter.IDataFeedRecyclerViewAdapterCallback, ISKRecyclerViewModule {

  /**
   * 15 * 60 * 1000 = 900000 ms; onScreenDidShow reloads with a fresh location lookup once this
   * much time has passed since lastSuccessfulFirstPageTs.
   */
  private static final int AUTO_REFRESH_INTERVAL_MS = 15 * 60 * 1000; // refresh every 15 min
  private FrameLayout mainView;

  private CarouselPromoController carouselPromoController;
  private PromoCarouselConfigurator carouselPromoViewHolderConfigurator;

  /**
   * Drives the countdown shown by the sticky timer header: started in onScreenDidShow and when a
   * sticky promo is found, cancelled in onScreenWillHide and cleared in onDestroy.
   */
  private HeaderCountdownController promoTileTimerController;

  private ImageManager imageManager;
  private ClientFlagsManager flagsManager;
  private LocationNotifier locationNotifier;
  private SelectCityDataSource selectCityDataSource;
  private NotificationCenter notificationCenter;
  private DeviceInfo deviceInfo;
  private UserAccount userAccount;
  private SKLogger logger;
  private AlertViewFactory alertViewFactory;
  private AppPreferences appPreferences;

  private URLDispatcher dispatcher;
  /**
   * Holds the picker list's state: its loading tile, the fake store locations and the text filter.
   * It receives the chain-to-location map from processResponse.
   */
  private StoresSearchController storesSearchController;

  // used when user selects a location to view its stores in the picker
  private HashMap<String, String> chainNameToNearestLocationIdMap;

  // spinner shown while the first page is being fetched
  private ProgressBar screenLoadingSpinner;

  private SearchBarViewHolderConfigurator searchBarViewHolderConfigurator;
  /**
   * Pinned overlay copy of the search bar, shown over the feed when the in-list search bar row has
   * scrolled away or the picker is open.
   */
  private FrameLayout storeSearchBar;
  private SearchBarController searchBarController;

  // the list of stores to show when user clicks search box (and has no text entered)
  private FrameLayout pickerListContainer;
  // when showing picker list, we seperately store the first visible item index and offset from top
  // so when restoring from showing the picker list, the actual list returns to its previous
  // position
  private int savedFirstItemIndex;
  /**
   * Set to -1 when no offset could be read or no restore is needed; hidePickerList only uses it
   * while savedFirstItemIndex is 0 or more.
   */
  private int savedFirstItemTopOffset;

  /**
   * True while the picker list covers the feed. It routes page show/hide logging, stops onScrolled
   * from hiding the overlay, and turns back presses into closing the picker.
   */
  private boolean showingPicker;

  private SKRecyclerView recyclerView;
  private SKRecyclerView pickerRecyclerView;
  private DataFeedRecyclerViewAdapter recyclerViewAdapter;

  /**
   * Set on creation and on a receipt scan upload, and cleared by every processed response;
   * onScreenDidShow refreshes the feed while it is still set.
   */
  private boolean shouldRefresh;

  // this is the timestamp (sourced from system clock) of when the first page of stores were last
  // fetched
  private Long lastSuccessfulFirstPageTs;

  // whether latitude / longitude are set for the store list request
  private boolean hasLocation;
  private double latitude;
  /**
   * Search center sent in the store list request, taken from a picked city or the device fix; the
   * device's own last fix is sent separately as userLatitude and userLongitude.
   */
  private double longitude;

  /**
   * Set when a scan or walk-in notification arrives while another screen is on top, so the next
   * onScreenDidShow refreshes; prepareForFetch clears it.
   */
  private boolean shouldRefreshForScanOrWalkin;

  private UserEventRelativeLayout stickyTimerHeader;
  private StickyTimerHeaderConfigurator stickyTimerHeaderConfigurator;
  /**
   * Non-null only while the current feed holds a sticky promo tile. processResponse drops it at
   * each new first page and rebuilds it when a type 112 or 15 promo appears.
   */
  private StickyHeaderModule stickyHeaderModule;

  private PermissionsRequestController microphonePermissionController;
  private PermissionsRequestController locationPermissionController;

  /**
   * Holds the screen only through a WeakReference, so the row's click listener does not keep the
   * screen reachable; a tap after the screen has been collected does nothing.
   */
  private static class CurrentLocationClickListener implements View.OnClickListener {
    private WeakReference<StoresScreen> storesScreenRef;
    public CurrentLocationClickListener(StoresScreen storesScreenRef) {
      this.storesScreenRef = new WeakReference<>(storesScreenRef);
    }
    @Override
    public void onClick(View v) {
      StoresScreen storesScreen = storesScreenRef.get();
      if (storesScreen != null) {
        storesScreen.currentLocationRowTapped();
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // ATTRIBUTES ABOVE THIS LINE
  ///////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void initTabScreen(ScreenGlobals screenGlobals, Map<String, String> params) {
    // Copies the shared services out of ScreenGlobals; the views and controllers that use them are
    // built later, in createTabScreen.
    imageManager = screenGlobals.imageManager;
    flagsManager = screenGlobals.clientFlagsManager;
    locationNotifier = screenGlobals.locationNotifier;
    dispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
    selectCityDataSource = screenGlobals.selectCityDataSource;
    notificationCenter = screenGlobals.notificationCenter;
    deviceInfo = screenGlobals.deviceInfo;
    userAccount = screenGlobals.userAccount;
    logger = screenGlobals.logger;
    alertViewFactory = screenGlobals.alertFactory;
    appPreferences = screenGlobals.appPrefs;

    promoTileTimerController = new HeaderCountdownController();

    // Starts true and is cleared by the first processed response; the initial load itself is
    // chosen in onScreenDidShow, because lastSuccessfulFirstPageTs is still null.
    shouldRefresh = true;
    Logger.getInstance().i(Area.APP_LAUNCH.getValue(), "StoresScreen: initTabScreen");
  }

  @Override
  public void onDestroy() {
    // Releases what createTabScreen and setupForRecyclerView built, so it depends on both having
    // run. It cancels the pending location fetch and drops every notification observer before
    // stopping the carousel, adapter, search controllers, countdown and sticky header.
    super.onDestroy();
    locationNotifier.cancelLocationFetch(this);
    notificationCenter.removeObserver(this);
    carouselPromoController.stopAutoAdvance();
    recyclerViewAdapter.destroy();
    storesSearchController.destroy();
    searchBarController.onDestroy();
    promoTileTimerController.clear();
    stickyTimerHeaderConfigurator.destroy();
  }

  @Override
  public View createTabScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Every view lookup below depends on this inflated layout; pullToRefresh and eventLogger are
    // inherited fields.
    mainView = (FrameLayout)inflater.inflate(R.layout.stores_screen, container, false);
    screenLoadingSpinner = (ProgressBar)mainView.findViewById(R.id.screen_loading_spinner);
    recyclerView = (SKRecyclerView)mainView.findViewById(R.id.store_feed_recycler_view);
    pullToRefresh = (SKSwipeRefreshLayout)mainView.findViewById(R.id.pull_to_refresh);

    pickerListContainer = (FrameLayout)mainView.findViewById(R.id.picker_list_container);
    pickerRecyclerView = (SKRecyclerView)mainView.findViewById(R.id.picker_recycler_view);
    storeSearchBar = (FrameLayout)mainView.findViewById(R.id.store_search_bar);
    stickyTimerHeader = (UserEventRelativeLayout)mainView.findViewById(R.id.sticky_timer_header);

    // The permission controllers exist only under the new permissions flag and stay null
    // otherwise. refreshLocation checks them for null, and onScreenDidShow checks the same flag
    // before using them.
    if (FeatureFlagHelper.useNewPermissions()) {
      microphonePermissionController = new PermissionsRequestController(mainView.findViewById(R.id.microphone_permission), this, Manifest
          .permission.RECORD_AUDIO, eventLogger);
      locationPermissionController = new PermissionsRequestController(mainView.findViewById(R.id.location_permission), this, Manifest.permission
          .ACCESS_COARSE_LOCATION, eventLogger);

      setPermissionsCallback(microphonePermissionController, 2);
      setPermissionsCallback(locationPermissionController, 3);
    }

    // -1 means no search bar row yet; processResponse or maybeInsertSearchBar sets the real index
    // once the row is inserted.
    searchBarIndex = -1;
    storesSearchController = new StoresSearchController(screenGlobals, this, pickerRecyclerView, this);



    // The spinner stays up until processResponse or onLocationFailed hides it.
    screenLoadingSpinner.setVisibility(View.VISIBLE);
    setupForRecyclerView();

    // prevent any touches on the search bar from passing down to the underlying stores list
    storeSearchBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // no-op, we eat the touch event
      }
    });

    // The screen is the bar's listener, so activation, cancel and text changes arrive in
    // onSearchBarActivated, onSearchBarCanceled and onSearchTextChanged.
    searchBarController = new SearchBarController(getContext(), storeSearchBar, this);
    searchBarController.showShadow();

    stickyTimerHeaderConfigurator = new StickyTimerHeaderConfigurator(getContext(), imageManager, eventLogger, dispatcher);

    // initialize the custom 'Current Location' row at the top of the picker screen
    FrameLayout currentLocationRow = (FrameLayout)pickerListContainer.findViewById(R.id.current_location_row);

    // We hide "Current Location View" on
    //  "Low memory devices"
    int heapSizeMB = deviceInfo.getHeapSize();
    // Below 64 the row is removed and the picker list's margins are zeroed; otherwise taps on the
    // row go through the weakly held listener to currentLocationRowTapped.
    if (heapSizeMB < 64) {
      currentLocationRow.setVisibility(View.GONE);
      ViewGroup.MarginLayoutParams pickerListMarginParams =
          (ViewGroup.MarginLayoutParams)pickerRecyclerView.getLayoutParams();
      pickerListMarginParams.setMargins(0, 0, 0, 0);
    } else {
      currentLocationRow.setOnClickListener(new CurrentLocationClickListener(this));
    }

    // These events are handled in onNotification; CITY_SELECTED_EVENT is added separately, only
    // when the city screen is opened.
    notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
    notificationCenter.addObserver(this, "ScanSucceeded");
    notificationCenter.addObserver(this, "WalkinControllerWalkinSucceededEvent");
    notificationCenter.addObserver(this, "receiptScanUploadedEvent");
    notificationCenter.addObserver(this, "SCAN_SIMULATION_BONUS_FLOW_COMPLETED");

    // The offline scan events are observed only when offline scans are enabled, matching the
    // offline handling in processResponse.
    if (FeatureFlagHelper.isOfflineScansEnabled(screenGlobals.clientFlagsManager)) {
      notificationCenter.addObserver(this, "offlineScanReady");
      notificationCenter.addObserver(this, "offlineScanFailed");
      notificationCenter.addObserver(this, "offlineScanEnqueued");
    }
    Logger.getInstance().i(Area.APP_LAUNCH.getValue(), "StoresScreen: createTabScreen");

    return mainView;
  }

  private void setupForRecyclerView() {
    // Builds the adapter and its helpers once; later calls leave the existing adapter in place.
    if (recyclerViewAdapter == null) {
      recyclerView.setLayoutManager(new SmoothScrollingLinearLayoutManager(getContext()));

      // tile types supported by the stores feed
      HashSet<Integer> supportedTileType =
          new HashSet<>(Arrays.asList(14, 15, 46, -14, -15, -1, -2, -13));
      // The adapter calls back into this screen for page requests and responses. It accepts only
      // the listed tile types, including the -14 carousel and -15 search bar sentinels that
      // processResponse inserts.
      recyclerViewAdapter = new DataFeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView,
          supportedTileType, null, DataFeedRecyclerViewAdapter.DataFetcherType.GPSFailback);
      recyclerViewAdapter.removeDefaultItemDecoration();

      // Needs the adapter's scroll tracker and user event coordinator, so it is built after the
      // adapter; processResponse hands it the promo tiles of each page.
      carouselPromoController = new PromoStoreScreen(getContext(), recyclerViewAdapter.getScrollTracker(), screenGlobals.urlHandler.createRouter(),
          recyclerViewAdapter.getUserEventCoordinator(), getEventLogger(), promoTileTimerController,
          appPreferences, userAccount, screenGlobals.redeemedRewardsDatasource, screenGlobals.offlineScanManager,
          screenGlobals.videoController, screenGlobals.notificationCenter, screenGlobals.profileInfo, getDialogsManager(), this);

      // The configurators come from the adapter by tile type. The carousel one is linked to the
      // controller above, and the search bar one gets a back reference to this screen.
      carouselPromoViewHolderConfigurator = (PromoCarouselConfigurator)recyclerViewAdapter.getViewHolderConfigurator(-14);
      carouselPromoViewHolderConfigurator.setCarouselPromoController(carouselPromoController);

      searchBarViewHolderConfigurator = (SearchBarViewHolderConfigurator)recyclerViewAdapter.getViewHolderConfigurator(-15);
      searchBarViewHolderConfigurator.setStoresScreenRef(this);

      recyclerView.setAdapter(recyclerViewAdapter);
      // Registers pull-to-refresh and this screen as modules, so scroll and item activity reach
      // onScrolled, onItemActive and onItemInactive.
      recyclerView.addModule(pullToRefresh);
      recyclerView.addModule(this);

      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onScreenDidShow() {
    super.onScreenDidShow();

    // The checks run in order, so one show triggers at most one reload: never loaded; stale (e.g.
    // last first page at 0 and now 900001 ms), which also closes the picker and looks up the
    // location again; a pending scan or walk-in refresh; or a pending general refresh. The last
    // three null the timestamp, so a reload that fails is treated as an initial load next time.
    if (lastSuccessfulFirstPageTs == null) {
      // this is the initial load
      prepareForFetch();
      refreshLocation();
    } else if ((lastSuccessfulFirstPageTs + AUTO_REFRESH_INTERVAL_MS) < System.currentTimeMillis()) {
      // the first page is stale, refresh with a location lookup
      hidePickerList(false);
      prepareForFetch();
      refreshLocation();
      lastSuccessfulFirstPageTs = null;
    } else if (shouldRefreshForScanOrWalkin) {
      prepareForFetch();
      recyclerViewAdapter.refresh();
      lastSuccessfulFirstPageTs = null;
    } else if (shouldRefresh) {
      prepareForFetch();
      recyclerViewAdapter.refresh();
      lastSuccessfulFirstPageTs = null;
    }

    // Restarts what onScreenWillHide stopped.
    carouselPromoController.restartAutoAdvance();

    if (FeatureFlagHelper.useNewPermissions()) {
      locationPermissionController.managePermission();
      microphonePermissionController.managePermission();
    }

    promoTileTimerController.startTimer();

    Logger.getInstance().i(Area.APP_LAUNCH.getValue(), "StoresScreen: onScreenDidShow");

    // clean up citySelected listener of this screen
    notificationCenter.removeObserver(this, "CITY_SELECTED_EVENT");
  }

  @Override
  protected void onScreenWillHide() {
    super.onScreenWillHide();
    // Pauses the carousel and countdown while the screen is hidden; onScreenDidShow restarts both.
    carouselPromoController.stopAutoAdvance();
    promoTileTimerController.cancelTimer();
  }

  @Override
  public void onRefreshSelected() {
    // With no picked city, the device location is fetched again and its callback refreshes the
    // feed; with a picked city, the stored coordinates are reused directly.
    prepareForFetch();
    if (getSelectedLocation() == null) {
      refreshLocation();
    } else {
      recyclerViewAdapter.refresh();
    }
  }

  @Override
  protected void logDetectHidePage() {
    // While the picker covers the feed, page show/hide is not logged here, because showPickerList
    // and hidePickerList log it as the picker opens and closes.
    if (!showingPicker) {
      eventLogger.detectedHidePage();
    }
  }

  @Override
  protected void logDetectShowPage() {
    if (!showingPicker) {
      eventLogger.detectedShowPage();
    } else {
      // Showing the screen with the picker open counts as a picker impression instead.
      logStorePickerImpression();
    }
  }

  @Override
  public AppScreen.BackPressedState onBackPressed() {
    // A back press that would leave the screen only closes the picker when it is open:
    // PERFORM_SCREEN_BACK becomes DONT_GO_BACK. Any other state from the superclass is returned
    // unchanged.
    AppScreen.BackPressedState state = super.onBackPressed();
    // if the search controller is currently active, un-focus it, hide the picker list and continue look at store feed
    if (showingPicker && state == AppScreen.BackPressedState.PERFORM_SCREEN_BACK) {
      searchBarController.cancelSearchBarView();
      hidePickerList(true);
      state = AppScreen.BackPressedState.DONT_GO_BACK;
    }

    return state;
  }

  public JSONObject getSelectedLocation() {
    // Reads the selection stored under the "store" key, which refreshLocation clears and
    // onCitySelected sets.
    return selectCityDataSource.getSelectedLocationForScreen("store");
  }

  private void hidePickerList(boolean animated) {
    // Does nothing if the picker is already hidden, so repeated calls have no effect.
    if (showingPicker) {

      // Undoes what showPickerList disabled: overscroll detection and the sticky header.
      pullToRefresh.disableOverScrollDetection = false;
      if (stickyHeaderModule != null) {
        stickyHeaderModule.enableModule();
      }

      showingPicker = false;
      eventLogger.detectedShowPage();

      // Jumps to the top, then to the saved row and offset if showPickerList recorded one. For
      // example, index 3 with top offset -20 restores row 3 with 20 pixels scrolled off.
      recyclerView.scrollToPosition(0);
      if (savedFirstItemIndex >= 0) {
        ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(savedFirstItemIndex, savedFirstItemTopOffset);
      }

      // The overlay is hidden only when the in-list search row is back in view; see
      // hideActualSearchBar.
      hideActualSearchBar();

      // The animated path hands the container to the slide-in listener; the other path hides it at
      // once.
      if (animated) {
        AnimationSet set = SKAnimationUtils.getSlideInAnimation(100);
        set.setAnimationListener(new SKAnimationUtils.SlideInAnimationListener(pickerListContainer));
        pickerListContainer.startAnimation(set);
      } else {
        pickerListContainer.setVisibility(View.GONE);
      }
    }

  }

  /**
   * Entry point from the in-list search bar row. It opens the picker and then activates the search
   * bar, which onSearchBarActivated does not do.
   */
  public void storePickerRowClicked() {
    logSearchBarClick();
    showPickerList(true);
    searchBarController.activateSearchBarView();
  }

  private void showPickerList(boolean animated) {
    // Does nothing if the picker is already shown.
    if (!showingPicker) {

      pullToRefresh.disableOverScrollDetection = true;
      if (stickyHeaderModule != null) {
        stickyHeaderModule.disableModule();
      }

      showingPicker = true;
      eventLogger.detectedHidePage();
      logStorePickerImpression();
      updateCurrentLocationRow();



      // save the first item scroll position in picker, we return at the same location
      savedFirstItemIndex = recyclerView.findFirstVisibleItemPosition();
      // If the first visible row is above the search bar row, the list is scrolled to the search
      // bar and the first child's current top is saved for the restore. For example, with the
      // carousel at 0, the bar at 1 and row 0 on top, index 0 is saved and the overlay bar is
      // shown at once. Otherwise no restore is needed and both saved values become -1.
      int searchBarRowIndex = getSearchBarRowIndex();
      if (savedFirstItemIndex < searchBarRowIndex) {
        // scroll below search bar first, then obtain offset from top
        View v = recyclerView.getChildAt(0);
        recyclerView.smoothScrollToPosition(searchBarRowIndex);
        if (v == null) {
          savedFirstItemTopOffset = -1;
        } else {
          savedFirstItemTopOffset = v.getTop();
        }

        if (savedFirstItemIndex == 0 && searchBarRowIndex == 1) {
          showActualSearchBar();
        }
      } else {
        savedFirstItemIndex = -1;
        savedFirstItemTopOffset = -1;

        // With no carousel the search bar is row 0, so the overlay bar is shown above the picker.
        if (searchBarRowIndex == 0) {
          // make overlapping search bar visible
          showActualSearchBar();
        }
      }

      // Made visible before any animation; when animated, the search bar controller is handed to
      // the slide-down animation's listener.
      pickerListContainer.setVisibility(View.VISIBLE);

      if (animated) {
        AnimationSet set = SKAnimationUtils.getSlideDownAnimation(100);
        set.setAnimationListener(new SearchBarController.PickerDelayedKeyboardDisplay(searchBarController));
        pickerListContainer.startAnimation(set);
      }
    }

  }

  /**
   * Keeps the two search bars exclusive: the pinned overlay is shown and the in-list row is made
   * invisible, which still keeps its space in the list.
   */
  private void showActualSearchBar() {
    storeSearchBar.setVisibility(View.VISIBLE);

    // ensure overlapping search bar is invisible
    searchBarViewHolderConfigurator.setSearchBarVisibility(View.INVISIBLE);
  }

  /**
   * Hides the overlay and shows the in-list row only if the list is scrolled above the search row,
   * or the search row is row 0 and first visible; otherwise the overlay stays up because the row
   * is off screen.
   */
  private void hideActualSearchBar() {
    // hide search bar if the search bar row of the list is in view
    if(recyclerView.findFirstVisibleItemPosition() < getSearchBarRowIndex() ||
        (recyclerView.findFirstVisibleItemPosition() == 0 && getSearchBarRowIndex() == 0)) {
      storeSearchBar.setVisibility(View.GONE);

      // make the overlapping search bar visible
      searchBarViewHolderConfigurator.setSearchBarVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onLocationSelected(String locationName, String locationId) {
    // Selections arriving through this callback come from the picker, so they are forwarded with
    // fromStorePicker true.
    locationSelected(locationName, locationId, true);
  }

  /**
   * From the picker, it closes the search bar and picker without animation and logs a persistent
   * event; from elsewhere, it tags the navigation with an origin element. Either way,
   * StoreDetailsScreen opens only when both name and id are non-null.
   */
  public void locationSelected(String locationName, String locationId, boolean fromStorePicker) {
    if (fromStorePicker) {
      // the user selected a location from the picker
      searchBarController.cancelSearchBarView();
      hidePickerList(false);

      SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
      logRecord.element = 100;
      logRecord.action = 35;
      logRecord.locationId = locationId;
      logger.logPersistentEvent(logRecord);
    }

    // show the selected location in details page
    if (locationName != null && locationId != null) {
      HashMap<String, String> params = new HashMap<>();
      params.put("location_id", locationId);
      params.put("location_name", locationName);

      if (!fromStorePicker) {
        // the user got to the screen from outside the store picker
        params.put("origin_element", String.valueOf(98));
      }
      goToScreen(StoreDetailsScreen.class, params);
    }
  }

  private void logSearchBarClick() {
    SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
    logRecord.element = 99;
    logRecord.action = 4;
    eventLogger.detectedEvent(logRecord);
  }

  /**
   * Clears the scan flag because a fetch is about to run, drops the chain map until
   * processResponse rebuilds it, and adds a loading tile to the picker until removeLoadingTile.
   */
  private void prepareForFetch() {
    shouldRefreshForScanOrWalkin = false;

    chainNameToNearestLocationIdMap = null;
    storesSearchController.addLoadingTile();
  }

  private void refreshLocation() {
    // Clearing hasLocation first makes getPageRequest return null until onLocationReceived or
    // onCitySelected sets new coordinates.
    hasLocation = false;

    String searchBarHintString = getString(R.string.stores_screen_search_bar_text_default);
    searchBarController.setSearchBarText(searchBarHintString);
    // Also forgets any picked city, so the next onRefreshSelected fetches the device location
    // again.
    selectCityDataSource.setSelectedLocationForScreen("store", null);

    // The fetch is skipped only when the permission controller exists and reports the permission
    // denied; without the new permissions flag the controller is null and the fetch always runs.
    if(locationPermissionController == null || !locationPermissionController.isPermissionDenied()) {
      locationNotifier.fetchLocation(this);
    }
  }

  private void updateCurrentLocationRow() {
    TextView currentLocation =
        (TextView)pickerListContainer.findViewById(R.id.current_location);

    // make sure the user has selected a location
    JSONObject selectedLocation = getSelectedLocation();
    // Shows the picked city's name, or the default current location label when none is stored.
    if (selectedLocation != null) {
      try {
        currentLocation.setText(selectedLocation.getString("name"));
      } catch (JSONException e) {
        // this is a programmer error, shouldn't happen
      }
    } else {
      currentLocation.setText(getContext().getString(R.string.stores_screen_search_list_current_location));
    }
  }

  private void logStorePickerImpression() {
    SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
    logRecord.element = 102;
    logRecord.action = 3;
    logger.logPersistentEvent(logRecord);
  }


  ///////////////////////////////////////////////////////////////////////////////////////////
  // INotificationObserver
  ///////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onNotification(String event, HashMap<String, Object> params) {
    // An account change closes the picker and nulls the timestamp, so the next show does a full
    // location lookup.
    if (event.equals("UserAccountIdChangedEvent")) {
      // hide the picker first just in case
      hidePickerList(false);

      // force a full refresh next time the screen is shown
      lastSuccessfulFirstPageTs = null;
    } else if (event.equals("receiptScanUploadedEvent")) {
      // A receipt upload only marks the feed to be refreshed on the next show.
      shouldRefresh = true;
    } else if (event.equals("SCAN_SIMULATION_BONUS_FLOW_COMPLETED")) {
      // Completion of the bonus flow refreshes at once, whether or not this screen is on top.
      prepareForFetch();
      recyclerViewAdapter.refresh();
    } else if (event.equals("ScanSucceeded") ||
        event.equals("WalkinControllerWalkinSucceededEvent") ||
        event.equals("offlineScanReady") ||
        event.equals("offlineScanFailed") ||
        event.equals("offlineScanEnqueued")) {
      // Scan, walk-in and offline scan events refresh immediately when this screen is on top;
      // otherwise they set the flag that onScreenDidShow consumes.
      if (isTopScreen()) {
        prepareForFetch();
        recyclerViewAdapter.refresh();
      } else {
        shouldRefreshForScanOrWalkin = true;
      }
    } else if (event.equals("CITY_SELECTED_EVENT")) {
      // The observer added by currentLocationRowTapped is used once: it is removed before the
      // picked city is applied.
      notificationCenter.removeObserver(this, "CITY_SELECTED_EVENT");
      JSONObject location = (JSONObject) params.get("CITY_SELECTED_LOCATION_KEY");
      onCitySelected(location);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // RECYCLERVIEW / FEED STUFF
  ///////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public IAPIObject getPageRequest(String pageKey) {
    // Returns null while hasLocation is false, between refreshLocation and a location or city
    // arriving. A null pageKey marks the first page, which processResponse detects through
    // previousPageKey.
    GetStoreListRequest tmpRequest = null;
    if (hasLocation) {
      tmpRequest = new GetStoreListRequest();
      tmpRequest.latitude = latitude;
      tmpRequest.longitude = longitude;
      Location lastLocation = locationNotifier.getLastLocation();
      if (lastLocation != null) {
        tmpRequest.userLatitude = lastLocation.getLatitude();
        tmpRequest.userLongitude = lastLocation.getLongitude();
      }
      tmpRequest.previousPageKey = pageKey;
    }
    return tmpRequest;
  }

  @Override
  public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject request, DataResponse response) {
    Logger.getInstance().i(Area.APP_LAUNCH.getValue(), "StoresScreen: processResponse");
    // Every response, success or failure, clears shouldRefresh and stops both loading indicators.
    shouldRefresh = false;
    stopPullToRefresh();
    screenLoadingSpinner.setVisibility(View.GONE);

    FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
    // Starts as SUCCESS; later steps may change it to SUCCESS_CLEAR, FAIL_OFFLINE_EDUCATION, FAIL
    // or FAIL_RELOAD.
    pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;

    if (response.success && response.responseData != null) {
      GetStoreListResponse storeListResponse = (GetStoreListResponse)response.responseData;
      if (storeListResponse.chainNameToNearestLocationIdMap != null) {
        // if we're grabbing a new set of chains, that means we fetched from gps
        // so clear old fake store tiles
        storesSearchController.clearLocations();
        // The map is copied into a new HashMap before it is kept and handed to the search
        // controller.
        chainNameToNearestLocationIdMap = new HashMap<>(storeListResponse.chainNameToNearestLocationIdMap);
        storesSearchController.setChainNameToNearestLocationIdMap(chainNameToNearestLocationIdMap);
        storesSearchController.removeLoadingTile();
      }
      // For a first page (previousPageKey null), the success time is recorded and the adapter is
      // told to clear the old tiles.
      if (request instanceof GetStoreListRequest
          && (((GetStoreListRequest)request).previousPageKey == null)) {
        // nuke the feed if this is the first page of stores fetched from the server
        lastSuccessfulFirstPageTs = System.currentTimeMillis();
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
        // In offline GPS failback with offline scans enabled, a type 1014 tile goes at the front
        // of the promo tiles, creating the list when it is null or empty. The carousel below is
        // then built even with no server promos.
        if (FeatureFlagHelper.isOfflineScansEnabled(screenGlobals.clientFlagsManager) && recyclerViewAdapter.isGpsFailbackOffline()) {
          TileInfoV2 offlineTile = new TileInfoV2();
          offlineTile.type = 1014;
          if (storeListResponse.promoTiles != null && !storeListResponse.promoTiles.isEmpty()) {
            storeListResponse.promoTiles.add(0, offlineTile);
          } else {
            ArrayList<TileInfoV2> offlineTileArray = new ArrayList<>();
            offlineTileArray.add(offlineTile);
            storeListResponse.promoTiles = offlineTileArray;
          }
        }

        // The previous sticky header is torn down on every first page; the loop below rebuilds it
        // if the new promos still contain a sticky tile.
        if (stickyHeaderModule != null) {
          promoTileTimerController.removeHeaderView(stickyTimerHeader);
          recyclerView.removeModule(stickyHeaderModule);
          stickyHeaderModule = null;
          stickyTimerHeader.setTag(null);
          stickyTimerHeader.setVisibility(View.GONE);
        }
      }

      // Within a page the order is: carousel sentinel, then search bar sentinel, then store tiles.
      ArrayList<TileInfoV2> tiles = new ArrayList<>();

      if (storeListResponse.promoTiles != null && !storeListResponse.promoTiles.isEmpty()) {
        // the carousel tile is just a sentinel, we hook it up to data next
        TileInfoV2 promoCarouselTile = new TileInfoV2();
        promoCarouselTile.type = -14;
        tiles.add(promoCarouselTile);
        // The -14 tile carries no data; the carousel reads its promos from
        // carouselPromoController.
        carouselPromoController.setPromoTiles((ArrayList<TileInfoV2>) storeListResponse.promoTiles);

        stickyTimerHeader.setVisibility(View.GONE);
        // Do we have a sticky tile
        for (TileInfoV2 promoTile : storeListResponse.promoTiles) {
          if (promoTile.type == 112 ||
              promoTile.type == 15) {
            stickyTimerHeaderConfigurator.configureHeader(stickyTimerHeader, promoTile);
            stickyHeaderModule = new StickyHeaderModule(stickyTimerHeader);
            recyclerView.addModule(stickyHeaderModule);
            promoTileTimerController.addHeaderView(stickyTimerHeader);
            promoTileTimerController.setExpiryTime(promoTile.expirationTimestampMs);
            promoTileTimerController.startTimer();
            break;
          }
        }
      }

      // inject the search bar item
      // re-add the search bar if it doesn't exist yet or the feed is being cleared
      if (!recyclerViewAdapter.containsTileOfType(-15) || pageResponse.status == FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR) {
        TileInfoV2 searchBarTile = new TileInfoV2();
        searchBarTile.type = -15;
        tiles.add(searchBarTile);
        // Here tiles holds at most the carousel sentinel and this search bar. Size 2 means the
        // carousel is row 0 and the bar row 1; size 1 means the bar is row 0. When no bar is
        // added, searchBarIndex keeps its earlier value.
        if (tiles.size() == 2) {
          // carousel exists
          searchBarIndex = 1;
        } else if (tiles.size() == 1) {
          // only searchbar
          searchBarIndex = 0;
        }
      }

      // Store tiles follow the sentinels; pageKey is what later arrives back as previousPageKey
      // for the next page.
      if (storeListResponse.storeTiles != null && !storeListResponse.storeTiles.isEmpty()) {
        tiles.addAll(storeListResponse.storeTiles);
      }

      pageResponse.pageKey = storeListResponse.pageKey;
      pageResponse.tiles = tiles;
    } else {
      ClientError clientError = response.clientError;
      // Client error codes 2 and 7 take the no-connection path; any other or missing client error
      // shows the generic alert and fails the page.
      if (clientError != null &&
          (clientError.code == 2 || clientError.code == 7)) {
        // have no connection
        if (FeatureFlagHelper.isOfflineScansEnabled(screenGlobals.clientFlagsManager)) {
          // With offline scans enabled, the feed is rebuilt locally: cleared on a first page, then
          // the carousel, the search bar at row 1 and fake chain tiles from row 2. pageResponse
          // keeps SUCCESS and is given no tiles.
          if ((request instanceof  GetStoreListRequest) && (((GetStoreListRequest)request).previousPageKey == null)) {
            recyclerViewAdapter.clear();
          }
          TileUtils.addCarouselPromoTile(recyclerViewAdapter, carouselPromoController);
          maybeInsertSearchBar();

          recyclerViewAdapter.insertTiles(createAndSortFakeStoreTiles(), 2);
        } else {
          pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_OFFLINE_EDUCATION;

          // Without offline scans, the adapter gets the offline education status and a scroll
          // position past the sentinels. For example, with both search bar and carousel present
          // the position is 2; with only the search bar it is 1.
          int position = 0;
          if (recyclerViewAdapter.containsTileOfType(-15)) {
            position += 1;
          }

          if (recyclerViewAdapter.containsTileOfType(-14)) {
            position += 1;
          }
          recyclerViewAdapter.setScrollPosition(position);
        }

      } else {
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL;
        alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
      }

      // A failed later page always ends as FAIL_RELOAD, overriding every status set above,
      // including the offline SUCCESS.
      if (request instanceof GetStoreListRequest && ((GetStoreListRequest) request).previousPageKey != null) {
        // encountered next page fail, allow to retry
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
      }
    }

    return pageResponse;
  }

  /**
   * Builds one tile per chain from locally stored scan data, skipping chains with no ChainInfo.
   * Scan kicks count only scans not yet completed, with a kick value and not pending; receipt
   * kicks count only receipts not yet completed that have a kick value.
   */
  private ArrayList<TileInfoV2> createAndSortFakeStoreTiles() {
    ArrayList<TileInfoV2> tiles = new ArrayList<>();
    ArrayList<String> chainIds = screenGlobals.scanDataSource.getChainIds();
    for (String chainId : chainIds) {
      int scanKicks = 0;
      int receiptKicks = 0;
      ArrayList<ProductScanInfo> scanInfos = screenGlobals.scanDataSource.getScanInfosForChain(chainId);
      for (ProductScanInfo scanInfo : scanInfos) {
        if (scanInfo.barcodeScanCompleted != null && !scanInfo.barcodeScanCompleted &&
            scanInfo.barcodeScanKicks != null && !screenGlobals.scanDataSource.isPending(scanInfo.productFamilyId)) {
          scanKicks += scanInfo.barcodeScanKicks;
        }
        if (scanInfo.receiptScanKicks != null && scanInfo.receiptScanCompleted != null &&
            !scanInfo.receiptScanCompleted) {
          receiptKicks += scanInfo.receiptScanKicks;
        }
      }
      ChainInfo chainInfo = screenGlobals.chainDataSource.getChainInfo(chainId);
      if (chainInfo != null) {
        TileInfoV2 tile = new TileInfoV2();
        // The tile type follows the doNotUseStoreV4TileType flag.
        tile.type = screenGlobals.clientFlagsManager.clientFlags.doNotUseStoreV4TileType ?
            14 : 46;
        tile.chainId = chainId;
        tile.chainName = chainInfo.chainName;
        tile.chainImageUrl = chainInfo.chainLogoImageUrl;
        tile.hasWalkinBonus = false;
        // Example with scanKicks 30 and receiptKicks 20: with hideStoreDetailsReceiptKicksSummary,
        // scanKickAmount is 50 and the receipt text is left unset. Without the flag,
        // scanKickAmount is 30 and receiptKickAmountText is "20", or null when receiptKicks is 0.
        if (screenGlobals.clientFlagsManager.clientFlags.hideStoreDetailsReceiptKicksSummary) {
          scanKicks += receiptKicks;
        } else {
          tile.receiptKickAmountText = receiptKicks == 0 ? null : Integer.toString(receiptKicks);
        }
        tile.scanKickAmount = scanKicks;
        tiles.add(tile);
      }
    }
    // Sorting and then reversing leaves the tiles in the reverse of
    // TileInfoV2ScanKicksComparator's order.
    Collections.sort(tiles, new TileUtils.TileInfoV2ScanKicksComparator());
    Collections.reverse(tiles);
    return tiles;
  }

  /**
   * Adds the search bar at position 1 only if none exists, setting searchBarIndex to 1 to match
   * the carousel inserted just before at row 0. The picker's loading tile is removed in both
   * cases.
   */
  private void maybeInsertSearchBar() {
    ArrayList<TileInfoV2> tiles = new ArrayList<>();
    if (!recyclerViewAdapter.containsTileOfType(-15)) {
      TileInfoV2 tile = new TileInfoV2();
      tile.type = -15;
      tiles.add(tile);
      searchBarIndex = 1;
      recyclerViewAdapter.insertTiles(tiles, 1);
    }
    storesSearchController.removeLoadingTile();
  }

  @Override
  public void onPreFetch(DataFeedRecyclerViewAdapter adapter, IAPIObject request) {
    // Casts without a check, so every request reaching here must be a GetStoreListRequest. The
    // device's last fix is read again just before the request is sent.
    GetStoreListRequest tmpRequest = (GetStoreListRequest)request;
    Location lastLocation = locationNotifier.getLastLocation();
    if (lastLocation != null) {
      tmpRequest.userLatitude = lastLocation.getLatitude();
      tmpRequest.userLongitude = lastLocation.getLongitude();
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // LOCATION STUFF
  ///////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onCitySelected(JSONObject location) {
    // Stores the pick under "store" before fetching; a null location falls back to the device
    // location lookup.
    selectCityDataSource.setSelectedLocationForScreen("store", location);
    prepareForFetch();

    if (location != null) {
      try {
        // Reads lat, lng and name; hasLocation is set only after both coordinates are read, and
        // the refresh runs even if parsing failed.
        latitude = location.getDouble("lat");
        longitude = location.getDouble("lng");
        hasLocation = true;
        String searchBarHintString = getString(R.string.stores_screen_search_bar_text,
            location.getString("name"));
        searchBarController.setSearchBarText(searchBarHintString);
      } catch (JSONException e) {
        // programming error
      }
      recyclerViewAdapter.refresh();
    } else {
      refreshLocation();
    }

    // Keeps the picker's current location row in step with the new selection.
    updateCurrentLocationRow();
  }

  @Override
  public void onLocationReceived(Location location) {
    // The device fix becomes the search center; the refresh calls getPageRequest, which can now
    // build a request.
    latitude = location.getLatitude();
    longitude = location.getLongitude();
    hasLocation = true;

    recyclerViewAdapter.refresh();
  }

  @Override
  public void onLocationFailed(int statusCode) {
    // Stops screen responsiveness logging and removes every loading indicator, leaving the feed's
    // tiles as they were.
    disableScreenResponsivenessLogging();
    stopPullToRefresh();
    recyclerViewAdapter.removeSpinnerTile();
    screenLoadingSpinner.setVisibility(View.GONE);
  }

  @Override
  public Integer getLocationFailedClientLogEventType(int statusCode) {
    // Status codes 1, 2 and 3 each map to their own client log event type; any other code gets a
    // shared default.
    switch (statusCode) {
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

  @Override
  public Integer getLocationFailedErrorAlertMessageId(int statusCode) {
    int alertMessageResource;
    // Status 3 selects the no-permission message, 2 the Google Play services message, and any
    // other code the generic refresh message.
    switch (statusCode) {
      case 3:
        alertMessageResource = R.string.common_alert_no_location_permission;
        break;

      case 2:
        alertMessageResource = R.string.common_alert_no_location_google_play_services;
        break;

      default:
        alertMessageResource = R.string.common_alert_no_location_refresh;
    }
    return alertMessageResource;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // STORE SEARCH STUFF
  ///////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onSearchBarActivated() {

    // Logs the search bar click and opens the picker with animation; the bar is already active
    // when this arrives.
    logSearchBarClick();
    showPickerList(true);
  }

  @Override
  public void onSearchBarCanceled() {
    // After the picker slides away, the sticky header module re-evaluates its visibility against
    // the list's current scroll.
    hidePickerList(true);
    if (stickyHeaderModule != null) {
      stickyHeaderModule.setStickyHeaderVisibility(recyclerView);
    }
  }

  @Override
  public void onSearchTextChanged(String searchText) {
    // tell the stores search controller that the search text has changed
    // let it handle showing and updating matched store locations in the picker list
    storesSearchController.getFilter().filter(searchText);
  }

  /**
   * Logs the same persistent element and action as a picker selection and opens SelectCityScreen
   * with origin screen 87. It then listens for CITY_SELECTED_EVENT, which onNotification handles
   * once and onScreenDidShow removes if it is still registered.
   */
  private void currentLocationRowTapped() {
    SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
    logRecord.element = 100;
    logRecord.action = 35;
    logger.logPersistentEvent(logRecord);

    Map<String, String> originParams = new HashMap<>();
    originParams.put("origin_screen", Integer.toString(87));
    goToScreen(SelectCityScreen.class, originParams);

    // observe city selected
    notificationCenter.addObserver(this, "CITY_SELECTED_EVENT");
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // STORE FEED SCROLL STUFF
  ///////////////////////////////////////////////////////////////////////////////////////////

  // This have been placed here to track recycler events
  //  instead of sending same events from Carousel Holder we track it
  //  from recycler view holder. In RecyclerView we don't get direct events
  //  instead we send module events to other modules attached to
  //  recyclerview.
  private int searchBarIndex;

  @Override
  public void onAttach(SKRecyclerView recyclerView) {

  }

  @Override
  public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {
    // Example with the carousel at 0 and the bar at 1: with row 1 or later on top, the overlay
    // shows. With row 0 on top, the overlay hides, unless a sticky header exists and row 1's top
    // is within FrameConfigurator.pixelDimension(45, item), which shows it early. With no carousel
    // the bar is row 0, and the in-list row stays visible only while it sits exactly at top 0 with
    // the picker closed. While searchBarIndex is -1, the first branch never runs, and with the
    // picker open the else branch changes nothing.
    int searchBarRowIndex = getSearchBarRowIndex();
    int firstVisibleItem = recyclerView.findFirstVisibleItemPosition();
    if (firstVisibleItem >= searchBarRowIndex && searchBarRowIndex >= 0){
      // we've gone past the search bar or its aligned with the top of the screen
      if(!showingPicker && searchBarRowIndex == 0 && firstVisibleItem == 0 && recyclerView.getChildAt(searchBarRowIndex).getTop() == 0) {
        storeSearchBar.setVisibility(View.GONE);
        searchBarViewHolderConfigurator.setSearchBarVisibility(View.VISIBLE);
      } else {
        storeSearchBar.setVisibility(View.VISIBLE);
        searchBarViewHolderConfigurator.setSearchBarVisibility(View.INVISIBLE);
      }
    } else {
      if (!showingPicker) {
        if (stickyHeaderModule != null && firstVisibleItem == getCarouselRowIndex()) {
          View item = recyclerView.getChildAt(getCarouselRowIndex() + 1);
          if (item != null && item.getTop() <= FrameConfigurator.pixelDimension(45, item)) {
            storeSearchBar.setVisibility(View.VISIBLE);
            searchBarViewHolderConfigurator.setSearchBarVisibility(View.INVISIBLE);
            return;
          }
        }
        storeSearchBar.setVisibility(View.GONE);

        searchBarViewHolderConfigurator.setSearchBarVisibility(View.VISIBLE);
      }

    }
  }

  @Override
  public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {
    // not used
  }

  @Override
  public void onItemActive(SKRecyclerView recyclerView, View view, int position) {
    // Forwards carousel row activity to the controller; with no promo tiles, getCarouselRowIndex
    // is -1 and never matches a position.
    if(position == getCarouselRowIndex()) {
      carouselPromoController.onShown();
    }
  }

  @Override
  public void onItemInactive(SKRecyclerView recyclerView, View view, int position) {
    if (position == getCarouselRowIndex()) {
      carouselPromoController.onHidden();
    }
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    // not used
  }

  private int getCarouselRowIndex() {
    // The carousel is row 0 whenever it has tiles; otherwise the index is -1.
    return carouselPromoController.numTiles() > 0 ? 0 : -1;
  }

  /**
   * -1 until a search bar row is inserted by processResponse or maybeInsertSearchBar.
   */
  public int getSearchBarRowIndex() {
    return searchBarIndex;
  }


}
