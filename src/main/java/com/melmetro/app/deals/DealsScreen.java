/*
 * Shows the deals tab. It fetches pages of deal tiles for a coordinate pair, with an optional
 * chain filter, through the API manager, and lets the user change that filter from a sliding list
 * of chains and cities. The filter lives in a set of current fields plus a snapshot of previous
 * values. The snapshot is taken before each new filter is applied and restored when a request is
 * cancelled, a first page fails or a chain-filter location lookup fails. A non-null
 * dealsListRequest marks a fetch in flight and blocks new ones, and a null pageKey marks that the
 * next fetch is the first page. initTabScreen must run before createTabScreen, which uses the
 * services it stores.
 */
package com.melmetro.app.deals;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.animation.SKAnimationUtils;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.NewUserScanBonusClick;
import com.melmetro.app.fetchers.ClientError;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusHeaderModule;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusHeaderTimerController;
import com.melmetro.app.tabs.ICitySelectedCallback;
import com.melmetro.app.tabs.SelectCityDataSource;
import com.melmetro.app.tabs.TabScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKListView;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives API, location, city-selection and notification callbacks, and routes each of them into
 * the shared filter state and the deals list.
 */
public class DealsScreen extends TabScreen implements IAPICallback,
		ILocationCallback, ICitySelectedCallback, INotificationObserver {

	// Views
	private FrameLayout mainView;
	/**
	 * Shown only while the filter list is open; it displays getFilterParams() text, and tapping it
	 * closes the list again.
	 */
	private FrameLayout dummyFilterRow;
	private SKListView listView;
	private ListView filterListView;
	/**
	 * Registered with the timer controller on creation and again after every list clear, since
	 * clearing the adapter drops it.
	 */
	private UserEventRelativeLayout newUserScanBonusTileHeader;

	// Data
	private ArrayList<SKAPI.DealChain> chains;
	private String locationName; // e.g. "Union Square", "San Francisco"
	private String chainName; // e.g. "Century 21" or "Macy's"
	/**
	 * Null means all stores; it is sent in each request and decides which no-deals message
	 * appears.
	 */
	private String chainId;
	/**
	 * Null before a first-page fetch; after each successful page it holds the response key, so
	 * null there means no further page.
	 */
	private String pageKey;
	/**
	 * This and the following previous* fields are written only by setPreviousFilterParams and read
	 * only by resetPreviousFilterParams.
	 */
	private String previousLocationName;
	private String previousChainName;
	private String previousChainId;
	private JSONObject previousSelectedLocation;
	/**
	 * Holds the filter's coordinates, which may be a chosen city rather than the device position;
	 * the device position is read separately in fetchNextDealsPage.
	 */
	private double longitude;
	private double latitude;
	private double previousLongitude;
	private double previousLatitude;

	// Services
	private LocationNotifier locationNotifier;
	private APIManager apiManager;
	private DealsDataSource dealsDataSource;
	private SelectCityDataSource selectCityDataSource;
	private DeviceInfo deviceInfo;
	private SKLogger logger;
	private NotificationCenter notificationCenter;
	private AlertViewFactory alertViewFactory;
	private ClientFlagsManager clientFlagsManager;
	private NewUserScanBonusHeaderTimerController newUserScanBonusHeaderTimerController;
	private UserEventListViewCoordinator listViewCoordinator;

	// Adapters
	private DealsAdapter dealsAdapter;
	private DealsStoreFilterAdapter dealsStoreFilterAdapter;

	// API Requests
	private SKAPI.DealsListRequest dealsListRequest;

	// Misc
	private boolean filteringCurrentLocationByChain;
	/**
	 * When set, the next received location replaces the whole filter with the device position and
	 * no chain or city.
	 */
	private boolean resetFilterParams;
	/**
	 * Set by onCitySelected so the next onScreenDidShow skips its own refresh, because filtering
	 * has already started; it is cleared after that one skip.
	 */
	private boolean returnedFromSelectCityScreen;
	/**
	 * Set by refreshDeals so the first successful response clears the cache and list before adding
	 * tiles; later pages leave it false and append.
	 */
	private boolean shouldReplaceDealsList;

	/**
	 * -1000 lies outside every valid latitude and longitude, so this sentinel cannot match a real
	 * position.
	 */
	private static final double NO_LATITUDE = -1000;
	private static final double NO_LONGITUDE = -1000;

	/**
	 * Copies the shared services and registers the list-view coordinator with the event logger;
	 * createTabScreen depends on these fields being set.
	 */
	@Override
	public void initTabScreen(ScreenGlobals screenGlobals,
			Map<String, String> params) {
		this.locationNotifier = screenGlobals.locationNotifier;
		this.apiManager = screenGlobals.apiManager;
		this.dealsDataSource = screenGlobals.dealsDataSource;
		this.selectCityDataSource = screenGlobals.selectCityDataSource;
		this.deviceInfo = screenGlobals.deviceInfo;
		this.logger = screenGlobals.logger;
		this.alertViewFactory = screenGlobals.alertFactory;
		this.notificationCenter = screenGlobals.notificationCenter;
		this.clientFlagsManager = screenGlobals.clientFlagsManager;
		newUserScanBonusHeaderTimerController = new NewUserScanBonusHeaderTimerController();
		listViewCoordinator = new UserEventListViewCoordinator(
				this.getClass().getName());
		eventLogger.addUserEventCoordinator(listViewCoordinator);
	}

	/**
	 * Builds the views and both adapters, attaches the logging and header modules to the list, and
	 * puts the coordinates into the sentinel state.
	 */
	@Override
	public View createTabScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = (FrameLayout) inflater.inflate(R.layout.deals_screen,
				container, false);
		listView = (SKListView) mainView.findViewById(R.id.list_view);
		filterListView = (ListView) mainView.findViewById(R.id.filter_list_view);

		dummyFilterRow = (FrameLayout) mainView
				.findViewById(R.id.dummy_filter_row);
		dummyFilterRow.setOnClickListener(new DummyFilterRowClick(this));
		newUserScanBonusTileHeader = (UserEventRelativeLayout) mainView.findViewById(R.id.new_user_scan_bonus_tile_header);
		newUserScanBonusTileHeader.setOnClickListener(new NewUserScanBonusClick(screenGlobals.newUserScanBonusFlowController, eventLogger, 135, null));
		newUserScanBonusHeaderTimerController.registerView(newUserScanBonusTileHeader);
		dealsAdapter = new DealsAdapter(getContext(), this, listView,
				screenGlobals.imageManager, screenGlobals.frameConfigurator, screenGlobals.newUserScanBonusFlowController, newUserScanBonusHeaderTimerController,
				listViewCoordinator, eventLogger, screenGlobals.urlDispatcherFactory.dispatcher(), screenGlobals.clientFlagsManager, dealsDataSource);
		dealsStoreFilterAdapter = new DealsStoreFilterAdapter(getContext(),
				this, selectCityDataSource, deviceInfo, logger);
		listView.setAdapter(dealsAdapter);
		listView.addModule(listViewCoordinator);
		listView.addModule(eventLogger);
		listView.addModule(new NewUserScanBonusHeaderModule(newUserScanBonusTileHeader, dealsAdapter));		
		filterListView.setAdapter(dealsStoreFilterAdapter);
		// Both current and previous coordinates start as sentinels, so restoring the snapshot
		// before any location arrives returns the screen to its no-location state.
		previousLatitude = NO_LATITUDE;
		latitude = NO_LATITUDE;
		previousLongitude = NO_LONGITUDE;
		longitude = NO_LONGITUDE;
		notificationCenter.addObserver(this,
				"SCAN_SIMULATION_BONUS_FLOW_COMPLETED");
		// The flag is read only here, so the save-state observer is added or left out for the life
		// of this view.
		if (clientFlagsManager.clientFlags.clientAppUiFlags.savingDealsEnabled) {
			notificationCenter.addObserver(this,
					"DEAL_SAVE_STATE_UPDATED");
		}
		
		return mainView;
	}

	/**
	 * Checks in priority order: a chain_id in params wins, then the one-time skip after city
	 * selection, then a missing location, and otherwise only stale data triggers a reload. The
	 * header timer starts on every show and stops on hide.
	 */
	@Override
	public void onScreenDidShow(Object previousContext) {
		boolean shouldRefreshForSkLink = shouldRefreshForSkLink();

		navHeaderController.refreshNavHeader();
		navHeaderController.updateMivaNiaBadge();

		if (shouldRefreshForSkLink) {
			refreshForSkLink();
		} else if (returnedFromSelectCityScreen) {
			returnedFromSelectCityScreen = false;
		} else if (noCurrentLocationAvailable()) {
			fetchLocation();
		} else {
			refreshDealsIfStale();
		}
		newUserScanBonusHeaderTimerController.start();
	}

	@Override
	public void onScreenDidHide() {
		newUserScanBonusHeaderTimerController.stop();
	}

	/**
	 * Both values must hold the sentinel; a real location with latitude -1000 cannot occur, so
	 * checking both is only stricter.
	 */
	private boolean noCurrentLocationAvailable() {
		return (latitude == NO_LATITUDE && longitude == NO_LONGITUDE);
	}

	/**
	 * True whenever params holds a non-null chain_id, whatever chain_name holds.
	 */
	private boolean shouldRefreshForSkLink() {
		String paramsChainId = params.get("chain_id");
		if (paramsChainId != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clearing the selected location makes filterByChain take its device-location branch. Clearing
	 * params keeps the next show from applying the same chain again.
	 */
	private void refreshForSkLink() {
		selectCityDataSource.setSelectedLocationForScreen(
				"deals", null);
		filterByChain(params.get("chain_id"), params.get("chain_name"));
		params.clear();
	}

	public String getSelectedTabContextName() {
		return "deals";
	}

	@Override
	public boolean shouldDisplayAppScreenHeader() {
		return false;
	}

	/**
	 * Cancels pending location and API callbacks and unregisters observers, so that no result
	 * reaches this screen after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		locationNotifier.cancelLocationFetch(this);
		apiManager.cancel(dealsListRequest, this);
		dealsAdapter.destroyAdapter();
		dealsStoreFilterAdapter.destroyAdapter();
		selectCityDataSource
				.clearSelectedLocationForScreen("deals");
		notificationCenter.removeObserver(this);
		newUserScanBonusHeaderTimerController.clear();
	}

	@Override
	public void onRefreshSelected() {
		cancelDealsListRequest();
		if (listView.isShowingReloadFooter()) {
			// If we're in a paging failure state, the click event on the
			// footer causes dealsAdapter.onClick to be called.
			// Otherwise, we're in a generic error state, which cannot be
			// recovered from, so we should just re-do the first page query.
			dealsAdapter.onClick(null);
		} else {
			refreshWithLocationCheck();
		}
	}

	/**
	 * A null selected location means the filter follows the device, so a fresh position is
	 * fetched; otherwise the stored city coordinates are reused.
	 */
	private void refreshWithLocationCheck() {
		if (noCurrentLocationAvailable()
				|| (selectCityDataSource
						.getSelectedLocationForScreen("deals") == null)) {
			fetchLocation();
		} else {
			refreshDeals();
		}
	}

	@Override
	public String getLoadingText() {
		return getString(R.string.deals_screen_loading_toast_text);
	}

	/**
	 * While the filter list is open, the list's page-hide event was already logged by
	 * toggleFilterList, so only an overlay's hide is logged here.
	 */
	@Override
	protected void logDetectHidePage() {
		if (overlayLayer != null && overlayLayer.isShowingOverlay()) {
			overlayLayer.getCurrentOverlay().eventLogger.detectedHidePage();
		}
		if (!isFilterListVisible()) {
			eventLogger.detectedHidePage();
		}
	}

	@Override
	protected void logDetectShowPage() {
		if (!isFilterListVisible()) {
			eventLogger.detectedShowPage();
		} else {
			logStoreFilterImpression();
		}
	}

	/**
	 * Sends a persistent log record with fixed element and action values; it is sent whenever the
	 * filter list opens or the screen shows with it open.
	 */
	private void logStoreFilterImpression() {
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = 107;
		logRecord.action = 3;
		logger.logPersistentEvent(logRecord);
	}

	/**
	 * A location-only filter; passing null for chainId and chainName drops any chain filter.
	 */
	private void filterDealsList(double latitude, double longitude,
			String locationName, JSONObject selectedLocation) {
		filterDealsList(latitude, longitude, null, locationName, null,
				selectedLocation);
	}

	/**
	 * Takes the snapshot, applies the new filter, stores the selected location for the "deals"
	 * screen and starts a first-page reload.
	 */
	private void filterDealsList(double latitude, double longitude,
			String chainId, String locationName, String chainName,
			JSONObject selectedLocation) {
		cancelDealsListRequest();

		// filterByChain with no selected location takes the snapshot itself, sets chainId, then
		// waits for a location. When onLocationReceived calls here, the flag skips a second
		// snapshot that would capture the new chainId as "previous".
		if (!filteringCurrentLocationByChain) {
			setPreviousFilterParams();
		} else {
			filteringCurrentLocationByChain = false;
		}
		this.latitude = latitude;
		this.longitude = longitude;
		this.chainId = chainId;
		this.locationName = locationName;
		this.chainName = chainName;
		selectCityDataSource.setSelectedLocationForScreen(
				"deals", selectedLocation);

		refreshDeals();
	}

	/**
	 * Reloads only when the data is stale and no request is in flight. It then resets to the
	 * device position with no filters.
	 */
	private void refreshDealsIfStale() {
		if (dealsDataSource.isDataStale()) {
			if (dealsListRequest == null) {
				resetFilterParams = true;
				fetchLocation();
			}
		}
	}

	/**
	 * Does nothing while a request is in flight. Otherwise it closes the filter list, marks the
	 * list for replacement and nulls pageKey so the fetch asks for page one.
	 */
	private void refreshDeals() {
		if (dealsListRequest == null) {
			if (isFilterListVisible()) {
				toggleFilterList();
			}
			showLoadingToast();
			shouldReplaceDealsList = true;
			pageKey = null;
			fetchNextDealsPage();
		}
	}

	/**
	 * Only a pending request causes the restore: its filter was never shown, so the fields revert
	 * to the snapshot taken before it.
	 */
	private void cancelDealsListRequest() {
		if (dealsListRequest != null) {
			apiManager.cancel(dealsListRequest, this);
			dealsListRequest = null;
			resetPreviousFilterParams();
		}
	}

	/**
	 * The result arrives in onLocationReceived or onLocationFailed; the loading toast stays until
	 * a response or failure hides it.
	 */
	private void fetchLocation() {
		showLoadingToast();
		dealsAdapter.notifyMayHaveMorePages();
		locationNotifier.fetchLocation(this);
	}

	/**
	 * Builds at most one request at a time from the current filter fields and pageKey. The
	 * device's last known position, when there is one, is sent alongside the filter coordinates.
	 */
	public void fetchNextDealsPage() {
		if (dealsListRequest == null) {
			hideNoDealsFound();
			dealsAdapter.notifyMayHaveMorePages();
			dealsListRequest = new SKAPI.DealsListRequest();
			dealsListRequest.latitude = latitude;
			dealsListRequest.longitude = longitude;
			dealsListRequest.chainId = chainId;
			dealsListRequest.previousPageKey = pageKey;
			Location lastLocation = locationNotifier.getLastLocation();
			if (lastLocation != null) {
				dealsListRequest.userLatitude = lastLocation.getLatitude();
				dealsListRequest.userLongitude = lastLocation.getLongitude();
			}
			apiManager.fetch(dealsListRequest, this);
		}
	}

	public boolean isFilterListVisible() {
		return (filterListView.getVisibility() == View.VISIBLE);
	}

	/**
	 * From VISIBLE it slides the list out and reports the deals page as shown again. From GONE it
	 * shows the list, fills it with the latest chains, scrolls to the top and logs the impression.
	 * Any other visibility does nothing.
	 */
	public void toggleFilterList() {
		if (filterListView.getVisibility() == View.VISIBLE) {
			AnimationSet set = SKAnimationUtils.getSlideInAnimation(100);
			set.setAnimationListener(new SKAnimationUtils.SlideInAnimationListener(filterListView));
			dummyFilterRow.setVisibility(View.GONE);
			filterListView.startAnimation(set);
			eventLogger.detectedShowPage();
		} else if (filterListView.getVisibility() == View.GONE) {
			AnimationSet set = SKAnimationUtils.getSlideDownAnimation(100);
			filterListView.setVisibility(View.VISIBLE);
			dummyFilterRow.setVisibility(View.VISIBLE);
			TextView filterParams = (TextView) dummyFilterRow
					.findViewById(R.id.filter_params);
			filterParams.setText(getFilterParams());
			filterListView.startAnimation(set);
			dealsStoreFilterAdapter.addChains(chains);
			filterListView.setSelectionFromTop(0, 0);
			eventLogger.detectedHidePage();
			logStoreFilterImpression();
		}
	}

	/**
	 * With no selected location, the chain is stored and the device position fetched before
	 * filtering. Otherwise the chain is applied to the stored city coordinates and name. Null
	 * arguments drop the chain filter.
	 */
	public void filterByChain(String chainId, String chainName) {
		if (selectCityDataSource
				.getSelectedLocationForScreen("deals") == null) {
			setPreviousFilterParams();
			filteringCurrentLocationByChain = true;
			this.chainId = chainId;
			this.chainName = chainName;
			fetchLocation();
		} else {
			filterDealsList(latitude, longitude, chainId, locationName,
					chainName, selectCityDataSource
							.getSelectedLocationForScreen("deals"));
		}
	}

	/**
	 * Example: locationName null, chainName "X" and getHeapSize() of 64 or more gives the format
	 * string with the current-location text and "X". Below 64 the result is just "X".
	 */
	public String getFilterParams() {
		String filterText;
		if (locationName == null && chainName == null) {
			if (deviceInfo.getHeapSize() >= 64) {
				filterText = getResourceString(R.string.deals_filter_default_text);
			} else {
				filterText = getResourceString(R.string.deals_filter_filter_by_store);
			}
		} else {
			if (deviceInfo.getHeapSize() >= 64) {
				String location;
				if (locationName != null) {
					location = locationName;
				} else {
					location = getString(R.string.deals_filter_list_current_location);
				}
				String chain;
				if (chainName != null) {
					chain = chainName;
				} else {
					chain = getString(R.string.deals_filter_list_all_stores);
				}
				filterText = getString(R.string.deals_screen_city_location_format,
						location, chain);
			} else {
				if (chainName != null) {
					filterText = chainName;
				} else {
					filterText = getString(R.string.deals_filter_list_all_stores);
				}
			}
		}
		return filterText;
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse dataResponse) {
	}

	/**
	 * Responses are matched to the pending request by identity, so cancelled or superseded
	 * requests are ignored. The field is nulled before handling so the next page can be requested.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse dataResponse) {
		if (request == dealsListRequest) {
			dealsListRequest = null;
			handleDealsListResponse(dataResponse);
		}
	}

	/**
	 * pageKey is read before being overwritten, so an empty first page shows the no-deals message
	 * while an empty later page does not.
	 */
	private void handleDealsListResponse(DataResponse dataResponse) {
		hideLoadingToast();
		if (dataResponse.success && dataResponse.responseData != null) {
			SKAPI.DealsListResponse dealsListResponse = (SKAPI.DealsListResponse) dataResponse.responseData;

			if (pageKey == null
					&& (dealsListResponse.dealTiles == null || dealsListResponse.dealTiles
							.isEmpty())) {
				showNoDealsFound();
			}

			// From here on, null means the response was the last page.
			pageKey = dealsListResponse.pageKey;

			if (shouldReplaceDealsList) {
				dealsDataSource.clearCache();
				clearDeals();
				shouldReplaceDealsList = false;
			}

			if (dealsListResponse.dealChains != null) {
				// Only update the chains list if the response contains chains
				chains = dealsListResponse.dealChains;
			}

			// The second argument is true exactly when the response carried no pageKey.
			dealsAdapter
					.addDeals(dealsListResponse.dealTiles, !(pageKey != null));
			// The chains stored are the latest seen, which may come from an earlier response if
			// this one carried none.
			dealsDataSource.addDealChains(chains);
			dealsDataSource.addDealTiles(dealsListResponse.dealTiles);
		} else {
			// A failed first page restores the previous filter. The list is then rebuilt from
			// cached tiles, with an error tile for client error code 2 and a generic alert
			// otherwise.
			logDealsListFetchFail();
			if (pageKey == null) {
				resetPreviousFilterParams();
			}
			clearDeals();
			ClientError clientError = dataResponse.clientError;
			if (clientError != null && clientError.code == 2) {
				dealsAdapter.addDealsWithErrorTile(dealsDataSource
						.getDealTiles());
			} else {
				dealsAdapter.addDeals(dealsDataSource.getDealTiles(), true);
				alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
			}
			chains = dealsDataSource.getChains();
			// A non-null pageKey here means a later page failed, so the adapter enters the
			// paging-failure state that onRefreshSelected checks via the reload footer.
			if (pageKey != null) {
				dealsAdapter.notifyPagingFailed();
			}
			dealsDataSource.setLastUpdateTimeDueToFailure();
		}
	}
	
	/**
	 * Re-registers the header tile after each clear, since clearing the adapter drops it.
	 */
	private void clearDeals(){
		dealsAdapter.clearDeals();
		newUserScanBonusHeaderTimerController.registerView(newUserScanBonusTileHeader);
	}

	/**
	 * Paired with resetPreviousFilterParams; the snapshot also covers the selected location object
	 * for the "deals" screen.
	 */
	private void setPreviousFilterParams() {
		previousLocationName = locationName;
		previousChainName = chainName;
		previousLatitude = latitude;
		previousLongitude = longitude;
		previousChainId = chainId;
		previousSelectedLocation = selectCityDataSource
				.getSelectedLocationForScreen("deals");
	}

	/**
	 * Restores all six values together, so coordinates, names, chain and selected location stay
	 * consistent.
	 */
	private void resetPreviousFilterParams() {
		locationName = previousLocationName;
		chainName = previousChainName;
		latitude = previousLatitude;
		longitude = previousLongitude;
		chainId = previousChainId;
		selectCityDataSource.setSelectedLocationForScreen(
				"deals", previousSelectedLocation);
	}

	/**
	 * A chain filter gets the chain message plus a see-all-stores button. Otherwise the message
	 * names the city, or the current location when no city name is set.
	 */
	private void showNoDealsFound() {
		mainView.findViewById(R.id.no_deals_container).setVisibility(View.VISIBLE);
		TextView noDealsText = (TextView) mainView.findViewById(R.id.no_deals_explanation);
		if (chainId == null) {
			if (locationName != null) {
				noDealsText
						.setText(getResourceString(R.string.deals_list_filter_no_deals_at_location,
										locationName));
			} else {
				noDealsText
						.setText(getResourceString(R.string.deals_list_filter_no_deals_at_curr_loc));
			}
		} else {
			noDealsText.setText(getResourceString(
					R.string.deals_list_filter_no_deals_at_chain, chainName));
			(mainView.findViewById(R.id.no_deals_divider)).setVisibility(View.VISIBLE);
			(mainView.findViewById(R.id.all_stores_button_padding))
					.setVisibility(View.VISIBLE);
			TextView seeAllStores = ((TextView) mainView
					.findViewById(R.id.see_all_stores_button));
			seeAllStores.setVisibility(View.VISIBLE);
			seeAllStores
					.setOnClickListener(new SeeAllStoresClick(this));
		}
	}

	/**
	 * Called at the start of every page fetch; it also detaches the button listener so a hidden
	 * button cannot trigger a filter.
	 */
	private void hideNoDealsFound() {
		mainView.findViewById(R.id.no_deals_container).setVisibility(View.GONE);
		mainView.findViewById(R.id.no_deals_divider).setVisibility(View.GONE);
		mainView.findViewById(R.id.all_stores_button_padding)
				.setVisibility(View.GONE);
		TextView seeAllStores = ((TextView) mainView
				.findViewById(R.id.see_all_stores_button));
		seeAllStores.setVisibility(View.GONE);
		seeAllStores.setOnClickListener(null);
	}

	/**
	 * Records the filter coordinates and chain, which may still be sentinels or null.
	 */
	private void logDealsListFetchFail() {
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.eventType = 410000;
		clientLogRecord.chainId = chainId;
		clientLogRecord.lat = latitude;
		clientLogRecord.lng = longitude;
		logger.logPersistentEvent(clientLogRecord);
	}

	/**
	 * Device positions have no name or selected city, so later refreshWithLocationCheck calls
	 * fetch the device position again rather than reuse these coordinates.
	 */
	@Override
	public void onLocationReceived(Location location) {
		if (resetFilterParams) {
			// reset to the current location without any filters
			filterDealsList(location.getLatitude(), location.getLongitude(),
					null, null, null, null);
			resetFilterParams = false;
		} else {
			// keep the current chain filter at the current location
			filterDealsList(location.getLatitude(), location.getLongitude(),
					chainId, null, chainName, null);
		}
	}

	/**
	 * Clears the reset flag so a later location does not wipe filters unexpectedly. It stops
	 * paging and, when a chain filter was waiting on this location, restores the snapshot; the
	 * coordinates are otherwise left as they were.
	 */
	@Override
	public void onLocationFailed(int errorType) {
		if (resetFilterParams) {
			resetFilterParams = false;
		}
		hideLoadingToast();
		dealsAdapter.notifyNoMorePages();
		if (filteringCurrentLocationByChain) {
			resetPreviousFilterParams();
			filteringCurrentLocationByChain = false;
		}
	}

	/**
	 * Error types 1, 2 and 3 each map to their own log event type; any other value maps to the
	 * default.
	 */
	@Override
	public Integer getLocationFailedClientLogEventType(int errorType) {
		Integer logEventType;
		switch (errorType) {
		case 1:
			logEventType = 290004;
			break;
		case 2:
			logEventType = 290005;
			break;
		case 3:
			logEventType = 290002;
			break;
		default:
			logEventType = 290003;
			break;
		}
		return Integer.valueOf(logEventType);
	}

	/**
	 * Type 1 shares the default alert message even though it has its own log event type.
	 */
	@Override
	public Integer getLocationFailedErrorAlertMessageId(int errorType) {
		int messageResId;
		switch (errorType) {
		case 3:
			messageResId = R.string.common_alert_no_location_permission;
			break;
		case 2:
			messageResId = R.string.common_alert_no_location_google_play_services;
			break;
		default:
			messageResId = R.string.common_alert_no_location_refresh;
			break;
		}
		return messageResId;
	}

	/**
	 * A null city resets to the device position with no filters. Otherwise the city's lat, lng and
	 * name become the filter, and the chain is dropped. A city missing any of those keys leaves
	 * the filter unchanged.
	 */
	@Override
	public void onCitySelected(JSONObject city) {
		returnedFromSelectCityScreen = true;
		toggleFilterList();
		if (city == null) {
			resetFilterParams = true;
			fetchLocation();
		} else {
			try {
				filterDealsList(city.getDouble("lat"), city.getDouble("lng"),
						city.getString("name"), city);
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Holds the screen weakly so the view's listener does not keep it alive; once the screen is
	 * collected, clicks are ignored.
	 */
	private static class DummyFilterRowClick implements View.OnClickListener{
		private WeakReference<DealsScreen> dealsScreenRef;
		
		public DummyFilterRowClick(DealsScreen dealsScreen){
			dealsScreenRef = new WeakReference<DealsScreen>(dealsScreen);
		}

		@Override
		public void onClick(View view) {
			DealsScreen dealsScreen = dealsScreenRef.get();
			if (dealsScreen != null) {
				dealsScreen.toggleFilterList();
			}
		}	
	}
	
	/**
	 * Clears the chain filter at the current location or city, using the same weak reference
	 * pattern.
	 */
	private static class SeeAllStoresClick implements View.OnClickListener {
		private WeakReference<DealsScreen> dealsScreenRef;

		public SeeAllStoresClick(DealsScreen dealsScreen) {
			dealsScreenRef = new WeakReference<DealsScreen>(dealsScreen);
		}

		@Override
		public void onClick(View view) {
			DealsScreen dealsScreen = dealsScreenRef.get();
			if (dealsScreen != null) {
				dealsScreen.filterByChain(null, null);
			}
		}
	}

	/**
	 * A finished scan-bonus flow triggers a reload. A save-state change redraws the rows, and msg
	 * must carry a non-null Boolean under STATE_UPDATED_DUE_TO_FAILURE because it is unboxed. The
	 * alert appears only when that value is true and this is the top screen.
	 */
	@Override
	public void onNotification(String eventName, HashMap<String, Object> msg) {
		if(eventName.equals("SCAN_SIMULATION_BONUS_FLOW_COMPLETED")){
			refreshWithLocationCheck();
		} else if (eventName.equals("DEAL_SAVE_STATE_UPDATED")) {
			dealsAdapter.invalidateViews();
			boolean stateUpdatedDueToFailure = (Boolean) msg
					.get("STATE_UPDATED_DUE_TO_FAILURE");
			if (stateUpdatedDueToFailure && isTopScreen()) {
				alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
			}
		}
	}
}
