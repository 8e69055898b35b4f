/*
 * Caches location info by id and fetches missing ids through APIManager, passing itself as the
 * callback. Only one request is in flight at a time. On completion it caches the returned
 * locations, records requested ids that did not come back, and posts an updated or failed event.
 * Callers treat a null from getLocationsList as "pending": they wait for EVENT_LOCATIONS_UPDATED
 * and ask again.
 */
package com.melmetro.app.cpg;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.GetLocationsRequest;
import com.melmetro.app.fetchers.api.skapi.GetLocationsResponse;

/**
 * Caches location info by location id and fetches missing locations
 * from the API, notifying observers when they arrive.
 */
public class LocationDataSource implements IAPICallback {
	public static final String EVENT_LOCATIONS_UPDATED = "EventLocationsUpdated";
	public static final String EVENT_LOCATIONS_FAILED = "EventLocationsFailed";
	
	private APIManager apiManager;
	private NotificationCenter notificationCenter;
	private GetLocationsRequest request;
	/**
	 * Keyed by locationId; a later entry with the same id replaces the earlier one.
	 */
	private HashMap<String, BasicLocationInfoV2> locationsMap = new HashMap<String, BasicLocationInfoV2>();
	// Ids a successful response came back without; they are neither fetched again nor listed.
	private HashSet<String> unknownIds = new HashSet<String>();
		
	public LocationDataSource(APIManager apiManager, NotificationCenter notificationCenter) {
		this.apiManager = apiManager;
		this.notificationCenter = notificationCenter;
	}
	
	public void addLocationsList(ArrayList<BasicLocationInfoV2> locationList) {
		if (locationList != null && !locationList.isEmpty()) {
			for (BasicLocationInfoV2 locationInfo: locationList) {
				this.locationsMap.put(locationInfo.locationId, locationInfo);
			}
		}
	}
	
	/**
	 * Returns null on a miss. The fetched value only appears on a later call made after the update
	 * event.
	 */
	public BasicLocationInfoV2 getLocation(String locationId) {
		BasicLocationInfoV2 locationInfo = null;
		if (locationsMap.containsKey(locationId)) {
			locationInfo = locationsMap.get(locationId);
		}
		else {
			//if not present in Cache, fetch from API
			fetchGetLocations(new ArrayList<String>(Arrays.asList(locationId)));
		}
		return locationInfo;
	}
	
	// If locationInfo not available in the cache, fetch from API and notify //
	public ArrayList<BasicLocationInfoV2> getLocationsList(java.util.List<String> idList){
		ArrayList<String> idListToFetch = new ArrayList<String>();
		ArrayList<BasicLocationInfoV2> resultingLocationsList = new ArrayList<BasicLocationInfoV2>();
		
		for (String locationId: idList) {
			if (locationsMap.containsKey(locationId)) {
				resultingLocationsList.add(locationsMap.get(locationId));
			}
			else if (!unknownIds.contains(locationId)) {
				idListToFetch.add(locationId);
			}
		}
		
		if (idListToFetch.size() > 0) {
			//if not present in Cache, fetch from API
			fetchGetLocations(idListToFetch);
			resultingLocationsList = null;
		}
		
		return resultingLocationsList;
	}
	
	private void fetchGetLocations(ArrayList<String> locationIds) {
		// A fetch requested while another is pending is dropped. Those ids are only requested
		// again when a caller asks after the completion event.
		if (request == null) {
			request = new GetLocationsRequest();
			request.locationIds = locationIds;
			apiManager.fetch(request, this);
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		//used for method signature compliance 
	}


	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// The pending request is cleared before the event is posted, so observers that call
		// getLocationsList can start a new fetch.
		this.request = null;
		if (response.success && response.responseData != null) {
			GetLocationsResponse locationsResponse = (GetLocationsResponse)response.responseData;
			addLocationsList((ArrayList<BasicLocationInfoV2>) locationsResponse.locations);
			// This uses the request argument, not the cleared field. Marking the ids absent from
			// the response stops getLocationsList from returning null for them forever.
			for (String locationId : ((GetLocationsRequest) request).locationIds) {
				if (!locationsMap.containsKey(locationId)) {
					unknownIds.add(locationId);
				}
			}
			notificationCenter.notifyEvent(EVENT_LOCATIONS_UPDATED);
		}
		else {
			// On failure no id is marked unknown, so the next lookup fetches the same ids again.
			notificationCenter.notifyEvent(EVENT_LOCATIONS_FAILED);
		}
	}

}
