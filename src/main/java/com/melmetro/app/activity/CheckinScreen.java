/*
 * Shows a list of nearby check-in locations. It gets a fix from the LocationNotifier, sends it in
 * a LocationsListRequest through the APIManager, and fills the CheckinListAdapter from the
 * response, while SKGeocoder fills in an address line above the list. A fix is used only if
 * isValidLocation accepts it; otherwise the screen waits for notifier callbacks until a timeout
 * posted on a Handler fires. Only one list request is pending at a time, tracked by
 * checkinListRequest and cleared in completedResponse. saveInstanceState and onCreateScreen carry
 * the list and address text across recreation of the screen.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.CheckinListAdapter;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.IGeocoderCallback;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.location.SKGeocoder;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;
import java.util.List;

public class CheckinScreen 
	extends BaseScreen 
	implements IMenuProvider, IAPICallback, ILocationCallback, INotificationObserver, IGeocoderCallback {

	/**
	 * Passed back into onCreateScreen as screenArgs: the last list response, the fix it was
	 * fetched for, and the address and timestamp text as displayed, so a restore can show them
	 * without a new fetch or geocode.
	 */
	public static class CheckinSavedState {
		SKAPI.LocationsListResponse listState;
		Location locationUsedForList;
		CharSequence addrText;
		CharSequence addrUpdatedText;
	}

	private APIManager apiManager;
	private LocationNotifier locationNotifier;
	private SKLogger logger;
	private SKGeocoder geocoder;
	private AlertViewFactory alertFactory;
	private ClientFlagsManager clientFlagsManager;
	private NotificationCenter notificationCenter;
	/**
	 * Last successful list response, kept so saveInstanceState can hand it to a recreated screen.
	 */
	SKAPI.LocationsListResponse listState;

	RelativeLayout mainView;
	ListView checkinList;
	ProgressBar progress;
	TextView scanView;
	private TextView addrText;
	private TextView addrUpdatedText;
	private TextView addrHintText;
	private RelativeLayout addrDisplay;
	private Activity activity;
	
	/**
	 * Fix sent with the pending request; completedGeocode compares against it by reference, and
	 * completedResponse promotes it to locationUsedForList on success.
	 */
	Location locationBeingRequested;
	/**
	 * Fix that produced the list now shown; notification-driven refreshes reuse it.
	 */
	Location locationUsedForList;
	/**
	 * Non-null only while a list request is pending; refreshList starts no other request until
	 * completedResponse clears it.
	 */
	SKAPI.LocationsListRequest checkinListRequest;
	/**
	 * True while a fetch waits for a notifier callback or the timeout to supply a fix; the
	 * location callbacks act only while it is set.
	 */
	boolean waitingForLocationList;

	private Handler locationTimerHandler;
	/**
	 * Posted with a delay by userInitiatedLocationListFetch and removed when a fix arrives,
	 * location fails, a new fetch starts or the screen is destroyed.
	 */
	private final Runnable locationTimeoutRunner = new Runnable() {
		public void run() {
			onLocationTimeout();
		}
	};
	
	private CheckinListAdapter checkinListAdapter;
	
	AlertDialog alertDialog;
	/**
	 * Fifteen minutes in milliseconds (1000 * 60 * 15 = 900000); fixes older than this get the
	 * address hint.
	 */
	private static final int TIMESTAMP_THRESHOLD = 1000 * 60 * 15;

	/**
	 * Shared by every alert built here; it dismisses whichever dialog alertDialog last held.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		}
	};

	MenuItem refreshMenuItem;
	
	public CheckinScreen() {
	}
	
	public CheckinScreen(APIManager apiMgr, LocationNotifier locNotifier) {
		apiManager = apiMgr;
		locationNotifier = locNotifier;
	}

	@Override
	public void onCreateScreen(Activity activity, 
			Bundle parentIntent, ViewGroup container, Object screenArgs) {

		// get a reference to the activity and set the content
		this.activity = activity;
		LayoutInflater inflater = LayoutInflater.from(activity);
		mainView = (RelativeLayout)inflater.inflate(R.layout.checkin_list_screen, container, false);
		checkinList = (ListView)mainView.findViewById(R.id.collect_checkin_list);
		progress = (ProgressBar)mainView.findViewById(R.id.collect_checkin_progress);
		addrText = (TextView)mainView.findViewById(R.id.checkin_address_text);
		addrUpdatedText = (TextView)mainView.findViewById(R.id.checkin_address_timestamp);
		addrHintText = (TextView)mainView.findViewById(R.id.checkin_address_hint);
		addrDisplay = (RelativeLayout)mainView.findViewById(R.id.checkin_address_display);

		// obtain the services
		SKApp app = (SKApp)activity.getApplication();
		// Each service is taken from SKApp only where the constructor left it null.
		if (logger == null) {
			logger = app.logger;
		}
		if (apiManager == null) {
			apiManager = app.apiManager;
		}
		// The listener is registered whether the notifier comes from SKApp or from the
		// constructor.
		if (locationNotifier == null) {
			locationNotifier = app.locNotifier;
		}
		locationNotifier.registerListener(this);
		if (alertFactory == null) {
			alertFactory = app.alertFactory;
		}
		if (clientFlagsManager == null) {
			clientFlagsManager = app.clientFlagsManager;
		}
		if (notificationCenter == null) {
			notificationCenter = app.notificationCenter;
		}
		if (geocoder == null) {
			geocoder = app.geocoder;
		}
		notificationCenter.addObserver(this, "BrowseCompleteNotification");
		notificationCenter.addObserver(this, "PresenceControllerCheckinCompleteEvent");	
		notificationCenter.addObserver(this, "UserAccountDidChangeEvent");

		// The handler must exist before userInitiatedLocationListFetch below posts or removes the
		// timeout.
		locationTimerHandler = new Handler();
		
		checkinListAdapter = new CheckinListAdapter(
				activity, checkinList, app.imageManager, app.frameConfigurator,
				logger, app.buttonDrawableFactory, app.appPrefs);
		checkinList.setAdapter(checkinListAdapter);
		checkinList.setItemsCanFocus(true);

		// Every branch below calls onEndSession, so this session is closed on each path.
		logger.onStartSession(activity);

		if (screenArgs == null) {
			userInitiatedLocationListFetch();
			logger.onEndSession(activity);
		}
		else {
			CheckinSavedState state = (CheckinSavedState)screenArgs;
			listState = state.listState;
			locationUsedForList = state.locationUsedForList;	
			// Saved state is reused only if its fix still passes isValidLocation and it holds at
			// least one section; otherwise a fresh fetch starts.
			if (isValidLocation(locationUsedForList) && 
					listState != null && 
					listState.sections.size() > 0) {
				progress.setVisibility(View.GONE);
				checkinList.setVisibility(View.VISIBLE);
				checkinListAdapter.setData(listState.banner, listState.sections);
				// Passing the saved strings makes generateLocationStrings show them as they were,
				// with no Address needed.
				generateLocationStrings(
					null, locationUsedForList, state.addrText, state.addrUpdatedText);
				logger.onEndSession(activity);
			}
			else {
				userInitiatedLocationListFetch();
				logger.onEndSession(activity);
			}
		}
	}

	/**
	 * Null is rejected. With delayStoreListForGps off, any non-null fix passes; with it on, a fix
	 * fails if its accuracy exceeds maxStoreListGpsAccuracy or its age exceeds
	 * maxStoreListGpsStaleness seconds, and each check is skipped when its limit is null. Example:
	 * a staleness of 120 allows 120000 ms, so a fix 180000 ms old is rejected.
	 */
	private boolean isValidLocation(Location loc) {
		boolean result;
		if (loc == null) {
			result = false;
		}
		else if (clientFlagsManager.clientFlags.delayStoreListForGps) {
			if (clientFlagsManager.clientFlags.maxStoreListGpsAccuracy != null &&
				loc.getAccuracy() > clientFlagsManager.clientFlags.maxStoreListGpsAccuracy.doubleValue()) {

				result = false;
			}
			else if (clientFlagsManager.clientFlags.maxStoreListGpsStaleness != null && 
					(System.currentTimeMillis() - loc.getTime()) > 
						(1000.0 * clientFlagsManager.clientFlags.maxStoreListGpsStaleness.doubleValue())) {
						
				result = false;
			}
			else {
				result = true;
			}
		}
		else {
			result = true;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationTimerHandler.removeCallbacks(locationTimeoutRunner);
		
		locationNotifier.unregisterListener(this);
		if (checkinListRequest != null) {
			apiManager.cancel(checkinListRequest, this);
		}
		locationBeingRequested = null;
		locationUsedForList = null;
		checkinListRequest = null;
		checkinListAdapter.destroyAdapter();
		notificationCenter.removeObserver(this);
		geocoder.cancel(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (refreshMenuItem != null) {
			refreshMenuItem.setVisible(false);
		}
	}
	@Override
	public void onResume(Object result) {
		super.onResume(result);
		if (refreshMenuItem != null) {
			refreshMenuItem.setVisible(true);
		}
	}
	
	@Override
	public void releaseImageData() {
		if (checkinList != null && checkinListAdapter != null) {
			// setImages is cleared before ImagePruner releases the list's images; refreshImageData
			// sets it again and calls notifyDataSetChanged so the rows rebind.
			checkinListAdapter.setImages = false;
			ImagePruner.releaseImages(checkinList);
		}
	}

	@Override
	public void refreshImageData() {
		if (checkinListAdapter != null) { 
			checkinListAdapter.setImages = true;
			checkinListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View getView() {
		return mainView;
	}

	/**
	 * Called when a new request starts, so an address for an older fix is not shown beside the new
	 * list.
	 */
	private void clearLocationStrings() {
		addrDisplay.setVisibility(View.GONE);
		addrText.setText(null);
		addrUpdatedText.setText(null);
		addrHintText.setText(null);
	}
	
	/**
	 * Does nothing for a null location. The address text prefers addrStr, then the formatted
	 * address, and stays unchanged if both are null. The timestamp prefers addrUpdatedStr, else
	 * formats the fix time with %l:%M %p, giving for example 3:07 PM.
	 */
	private void generateLocationStrings(
			Address address, Location location, CharSequence addrStr, CharSequence addrUpdatedStr) {
		if (location != null) {
			addrDisplay.setVisibility(View.VISIBLE);
			if (addrStr != null) {
				addrText.setText(addrStr);
			}
			else if (address != null) {
				addrText.setText(
					activity.getString(R.string.address_near) + " " + addressStringFromAddr(address));
			}
			if (addrUpdatedStr != null) {
				addrUpdatedText.setText(addrUpdatedStr);
			}
			else {
				Time t = new Time();
				t.set(location.getTime());
				addrUpdatedText.setText(
					activity.getString(R.string.address_timestamp) + " " + t.format("%l:%M %p"));
			}
			
			if (System.currentTimeMillis() - location.getTime() > TIMESTAMP_THRESHOLD) {
				addrHintText.setText(activity.getString(R.string.address_hint));
				addrHintText.setVisibility(View.VISIBLE);
			}
			else {
				addrHintText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Appends each address line followed by a space, so lines "1 Main St" and "Springfield" give
	 * "1 Main St Springfield ". Only if that yields nothing does it fall back to the sub-locality,
	 * then the locality; a null address gives an empty string.
	 */
	private String addressStringFromAddr(Address address) {
		StringBuilder sb = new StringBuilder();
		if (address != null) {
			// getMaxAddressLineIndex returns -1 when there are no lines, so the loop then runs
			// zero times.
			int lines = address.getMaxAddressLineIndex();
			for (int i = 0; i <= lines; ++i) {
				sb.append(address.getAddressLine(i));
				sb.append(" ");
			}
			if (sb.length() == 0) {
				String town = address.getSubLocality();
				if (town != null) {
					sb.append(town);
				}
				else {
					String city = address.getLocality();
					if (city != null) {
						sb.append(city);
					}
				}
			}			
		}
		return sb.toString();
	}

	/**
	 * Ignores a null location and any call while a request is pending. It builds the request from
	 * the fix, sends it with fetchInBackground or fetch as asked, then clears the old address and
	 * starts a reverse geocode of the same fix.
	 */
	private void refreshList(Location location, boolean inBackground) {
		if (location != null && checkinListRequest == null) {
			locationBeingRequested = location;
			checkinListRequest = new SKAPI.LocationsListRequest();
			checkinListRequest.accuracy = new Float(location.getAccuracy()).doubleValue();
			checkinListRequest.lat = location.getLatitude();
			checkinListRequest.lng = location.getLongitude();
			checkinListRequest.coordTimestamp = location.getTime();
			checkinListRequest.currTimestamp = System.currentTimeMillis();
			checkinListRequest.pdIsSupported = false;
			if (inBackground) {
				apiManager.fetchInBackground(checkinListRequest, this);
			}
			else {
				apiManager.fetch(checkinListRequest, this);
			}
			clearLocationStrings();
			geocoder.getFromLocation(locationBeingRequested, this);
		}
	}


	/// Menu Section
	@Override
	public boolean onCreateOptionsMenu(Activity activity, Menu menu) {
		findRefreshItem(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.refresh_item:
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("Screen", "StoreList");
			logger.onEvent("Refresh", params);
			userInitiatedLocationListFetch();
			result = true;
			break;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Activity activity, Menu menu) {
		findRefreshItem(menu);
		if (refreshMenuItem != null) {
			refreshMenuItem.setVisible(true);
		}
		return true;
	}


	/**
	 * Reuses the refresh item if the menu already has it and inflates checkin_menu only otherwise,
	 * so calls from both menu callbacks add no duplicates.
	 */
	private void findRefreshItem(Menu menu) {
		refreshMenuItem = menu.findItem(R.id.refresh_item);
		if (refreshMenuItem == null) {
			activity.getMenuInflater().inflate(R.menu.checkin_menu, menu);
			refreshMenuItem = menu.findItem(R.id.refresh_item);
		}
	}

	
	private void showDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder
		.setTitle(activity.getString(R.string.loc_denied_title))
		.setMessage(activity.getString(R.string.loc_denied_message))
		.setCancelable(false)
		.setPositiveButton(activity.getString(R.string.ok), dialogClickListener);
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	/// Location Notifier Section
	private void userInitiatedLocationListFetch() {
		waitingForLocationList = false;
		progress.setVisibility(View.GONE);
		locationTimerHandler.removeCallbacks(locationTimeoutRunner);
		
		if (locationNotifier.getLocationConnectionState() == 3) {
			logGPSResult("GPSDenied");
			showDisabledAlert();
		}
		else {
			progress.setVisibility(View.VISIBLE);
			Location mostRecentLocation = locationNotifier.getLastLocation();
			if (! isValidLocation(mostRecentLocation)) {
				waitingForLocationList = true;
				// The flag is in seconds, so 30 becomes 30000 ms.
				long timeoutMillis = clientFlagsManager.clientFlags.maxGpsSearchTime.longValue() * 1000L;
				locationTimerHandler.postDelayed(locationTimeoutRunner, timeoutMillis);
			}
			else {
				logGPSResult("GPSSuccess");
				refreshList(mostRecentLocation, false);
			}
		}
	}
	
	public void onLocationFailed(int failureCode) {
		onLocationFailed();
	}

	/** The screen shows its own alerts and logs its own GPS result, so the notifier adds none. */
	public Integer getLocationFailedErrorAlertMessageId(int failureCode) {
		return null;
	}

	public Integer getLocationFailedClientLogEventType(int failureCode) {
		return null;
	}

	/**
	 * Shows an alert only if a fetch was waiting for a fix: the denied alert for state 3, the
	 * generic error otherwise. The wait is ended in every case.
	 */
	public void onLocationFailed() {
		progress.setVisibility(View.GONE);
		locationTimerHandler.removeCallbacks(locationTimeoutRunner);
		if (waitingForLocationList) {
			if (locationNotifier.getLocationConnectionState() == 3) {
				logGPSResult("GPSDenied");
				showDisabledAlert();
			}
			else {
				logGPSResult("Error");
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder
				.setTitle(activity.getString(R.string.loc_error_title))
				.setMessage(activity.getString(R.string.loc_error_message))
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.ok), dialogClickListener);
				alertDialog = builder.create();
				alertDialog.show();
			}
		}
		waitingForLocationList = false;
	}

	/**
	 * Fixes that fail isValidLocation are ignored and the wait goes on until a better fix or the
	 * timeout. A fix taken here uses a background fetch, unlike the immediate one in
	 * userInitiatedLocationListFetch.
	 */
	public void onLocationReceived(Location location) {
		if (waitingForLocationList && isValidLocation(location)) {
			locationTimerHandler.removeCallbacks(locationTimeoutRunner);
			logGPSResult("GPSSuccess");
			refreshList(location, true);
			waitingForLocationList = false;
		}
	}

	/**
	 * Runs from the handler. If a fetch is still waiting, it logs GPSTimedOut and shows the no-GPS
	 * alert, then ends the wait.
	 */
	private void onLocationTimeout() {
		progress.setVisibility(View.GONE);
		if (waitingForLocationList) {
			logGPSResult("GPSTimedOut");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder
			.setTitle(activity.getString(R.string.loc_no_gps_title))
			.setMessage(activity.getString(R.string.loc_no_gps_message))
			.setCancelable(false)
			.setPositiveButton(activity.getString(R.string.ok), dialogClickListener);
			alertDialog = builder.create();
			alertDialog.show();
		}
		waitingForLocationList = false;
	}


	/// API Callback Section
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// do nothing
	}

	/**
	 * Responses for anything but the current request are ignored. On success the list and its fix
	 * are kept, and an empty section list brings the no-stores alert instead of showing the list;
	 * failures go to alertFactory. Either way the request fields are cleared so refreshList can
	 * issue the next request.
	 */
	public void completedResponse(IAPIObject request, DataResponse response) {
		if (request == checkinListRequest) {
			progress.setVisibility(View.GONE);
			if (response.success && response.responseData != null) {
				listState = (SKAPI.LocationsListResponse)response.responseData;
				locationUsedForList = locationBeingRequested;
				checkinListAdapter.setData(listState.banner, listState.sections);
				if (listState.sections.size() <= 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder
					.setTitle(activity.getString(R.string.loc_no_stores_title))
					.setMessage(activity.getString(R.string.loc_no_stores_message))
					.setCancelable(false)
					.setPositiveButton(activity.getString(R.string.ok), dialogClickListener);
					alertDialog = builder.create();
					alertDialog.show();
				}
				else {
					checkinList.setVisibility(View.VISIBLE);
				}
			}
			else {
				alertFactory.showResponseErrorAlert(response);
			}
			locationBeingRequested = null;
			checkinListRequest = null;
		}
	}

	private void logGPSResult(String status) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("Status", (status != null ? status : "Unknown"));
		logger.onEvent("GPS|Result", params);
	}
	

	/// Notification Section
	public void onNotification(String event, HashMap<String, Object> eventArgs) {
		super.onNotification(event, eventArgs);
		// Browse and check-in completion refresh the list in the background for the fix already
		// shown, which does nothing if there is none; an account change starts a full fetch,
		// location check included.
		if (event == "BrowseCompleteNotification" || event == "PresenceControllerCheckinCompleteEvent") {
			refreshList(locationUsedForList, true);
		}
		else if (event == "UserAccountDidChangeEvent") {
			userInitiatedLocationListFetch();
		}
	}


	/// Screen Saving Section
	@Override
	public Object saveInstanceState() {
		// Address strings are saved as displayed, so a restore shows them without geocoding again.
		CheckinSavedState result = new CheckinSavedState();
		result.listState = listState;
		result.locationUsedForList = locationUsedForList;
		result.addrText = addrText.getText();
		result.addrUpdatedText = addrUpdatedText.getText();
		return result;
	}

	/// GEOCODER SECTION
	public void completedGeocode(Location location, List<Address> addresses) {
		// Only the first address is used, and only if the geocoded fix is, by reference, the
		// pending one or the one behind the current list; answers for any other fix are dropped.
		if (addresses != null && addresses.size() > 0) {
			if (location == locationBeingRequested) {
				generateLocationStrings(addresses.get(0), locationBeingRequested, null, null);
			}
			else if (location == locationUsedForList) {
				generateLocationStrings(addresses.get(0), locationUsedForList, null, null);
			}
		}
	}
}
