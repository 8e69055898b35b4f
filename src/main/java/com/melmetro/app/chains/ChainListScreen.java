/*
 * A screen listing the locations of one chain near the user. init reads the chain id, location id
 * and chain name from the launch params and takes the shared services. createScreen builds the
 * adapter, then either reuses locations already fetched or shows a progress bar and requests
 * nearby locations, sending the last known coordinates when there are any. The response fills the
 * adapter or shows an alert. Adapter click callbacks open store details or a map, passing ids
 * through init params.
 */
package com.melmetro.app.chains;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationMapScreen;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.StoreDetailsScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.GetNearbyLocationsForChainRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyLocationsForChainResponse;

public class ChainListScreen extends AppScreen implements IAPICallback {

	private LocationNotifier locationNotifier;
	private UserAccount userAccount;
	private APIManager apiManager;
	private AlertViewFactory alertFactory;
	
	private ChainListAdapter chainListAdapter;

	private ListView listView;
	private ProgressBar progressBar;
	
	/**
	 * Kept so completedResponse can match its reply by identity and onDestroy can cancel it.
	 */
	private GetNearbyLocationsForChainRequest getNearbyLocationsForChainRequest;
	
	private String locationId;
	private String chainName;
	private String chainId;
	/**
	 * Kept on this object across view recreation, which lets createScreen skip the fetch when a
	 * non-empty list is held.
	 */
	private ArrayList<BasicLocationInfoV2> locations;
	/**
	 * The last known fix at view creation; when it is null, the request's coordinates stay unset.
	 */
	private Location userLocation;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> initParams) {
		
		// Missing keys yield null; a null locationId highlights no row and never passes the chain
		// id to the map.
		chainId = initParams.get("chain_id");
		locationId = initParams.get("location_id");
		chainName = initParams.get("chain_name");
		
		this.userAccount = screenGlobals.userAccount;
		this.locationNotifier = screenGlobals.locationNotifier;
		this.apiManager = screenGlobals.apiManager;
		this.alertFactory = screenGlobals.alertFactory;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (apiManager != null) {
			apiManager.cancel(getNearbyLocationsForChainRequest, this);
		}
		
		// Drops the adapter's copy of the locations; the screen keeps its own locations field.
		chainListAdapter.destroyAdapter();
	}
	
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		
		setAppScreenTitle(R.string.chain_list_screen_title);
		
		View mainView = inflater.inflate(R.layout.chain_list_screen, container, false);
		
		// Read before the fetch below, which takes the request coordinates from it.
		userLocation = locationNotifier.getLastLocation();
		
		listView = (ListView)mainView.findViewById(R.id.listView);
		// eventLogger is inherited from AppScreen.
		chainListAdapter = new ChainListAdapter(getContext(), this, locationNotifier, userAccount,
				locationId, chainName, eventLogger);
		listView.setAdapter(chainListAdapter);
		
		progressBar = (ProgressBar) mainView.findViewById(R.id.chain_list_progress_bar);
		// A held non-empty list is shown at once without a request; otherwise the progress bar
		// stays until completedResponse hides it.
		if (locations == null || locations.isEmpty()) {
			progressBar.setVisibility(View.VISIBLE);
			fetchNearbyLocationsForChain();
		} else {
			chainListAdapter.addLocations(locations);
		}
		
		return mainView;
	}

	
	private void fetchNearbyLocationsForChain() {
		 // Each call stores a new request object, so only the latest reply passes the identity
		 // check.
		 getNearbyLocationsForChainRequest = new GetNearbyLocationsForChainRequest();
		 if (userLocation != null) {
			 getNearbyLocationsForChainRequest.latitude = userLocation.getLatitude();
			 getNearbyLocationsForChainRequest.longitude = userLocation.getLongitude();
		 }
		 getNearbyLocationsForChainRequest.chainId = chainId;
		 apiManager.fetch(getNearbyLocationsForChainRequest, this /* iapiCallback */);
	}
		
	
	//***************************************************************************
	//
	// IAPICallback methods
	//
	// **************************************************************************
	
	@Override
	public void receivedResponse(IAPIObject apiObj, DataResponse dataResponse) {
	}

	@Override
	public void completedResponse(IAPIObject apiObj, DataResponse dataResponse) {
		// The identity comparison ignores replies to any other request object.
		if (apiObj == getNearbyLocationsForChainRequest) {
			if (dataResponse.success && dataResponse.responseData != null) {
				GetNearbyLocationsForChainResponse locationsForChainResponse = (GetNearbyLocationsForChainResponse) dataResponse.responseData;
				// The result may be null, which addLocations ignores, and then the no-content
				// alert is shown.
				locations = (ArrayList<BasicLocationInfoV2>) locationsForChainResponse.locations;
				chainListAdapter.addLocations(locations);
				if (locations == null || locations.isEmpty()) {
					alertFactory.showCustomAlert(getString(R.string.chain_list_screen_no_content_text));
				}
			} else {
				alertFactory.showResponseErrorAlert(dataResponse);
			}
			// The progress bar is hidden after success, an empty result or an error alike.
			progressBar.setVisibility(View.GONE);
		}
	}
	
	
	// ******************************************************************
	// ******************   Handles User Actions   **********************
	// ******************************************************************
	
	public void storeDetailsSelected(BasicLocationInfoV2 location) {
		// Null locations are ignored; element 136 below matches the element the adapter logs on
		// its rows.
		if (location != null) {
			HashMap<String, String> initParams = new HashMap<String, String>();
			initParams.put("location_id", location.locationId);
			initParams.put("location_name", location.name);
			initParams.put("origin_element", String.valueOf(136));
			goToScreen(StoreDetailsScreen.class, initParams);
		}
	}
	
	
	public void locationMapSelected(BasicLocationInfoV2 location) {
		if (location != null) {
			HashMap<String, String> initParams = new HashMap<String, String>();
			// Keys are put even when their value is null, so the map screen receives them with
			// null values.
			initParams.put("district_id", null);
			initParams.put("location_id", location.locationId);
			
			// Pass the chain ID only if this is the location the screen was opened for.
			String currChainId = null;
			if (locationId != null && locationId.equals(location.locationId)) {
				currChainId = chainId;
			}
			initParams.put("chain_id", currChainId);
			
			// Coordinates travel as strings, for example -37.81 becomes "-37.81".
			initParams.put("latitude", Double.toString(location.latitude));
			initParams.put("longitude", Double.toString(location.longitude));

			initParams.put("location_name", location.name);
			initParams.put("location_address", location.address);
			goToScreen(LocationMapScreen.class, initParams);
		}
	}
	
	public void logChainDistanceTap(int position, String locationId) {
		SKAPI.ClientLogRecord cl = new SKAPI.ClientLogRecord();
		// Uses element 115, unlike the 136 on row records, together with the zero-based index the
		// listener passed.
		cl.element = 115;
		cl.action = 4;
		cl.verticalListDataPos = position;
		cl.selectedLocationId = locationId;
		eventLogger.detectedEvent(cl);
	}
}
