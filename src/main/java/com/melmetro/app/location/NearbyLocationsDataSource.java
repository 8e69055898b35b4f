/*
 * Caches nearby store locations for chains, sorted nearest first by the user's current distance,
 * and answers chain lookups from that cache. A lookup that finds no cache starts a fetch and
 * returns null. The fetch sends the last known position as a GetNearbyChainLocationsRequest, and
 * completedResponse stores and sorts the result, then announces it with NEARBY_LOCATIONS_UPDATED.
 * Without a position, NEARBY_LOCATIONS_FAILED is posted instead and no request is made.
 */
package com.melmetro.app.location;

import android.location.Location;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.GetNearbyChainLocationsRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyChainLocationsResponse;

public class NearbyLocationsDataSource implements IAPICallback {

	public static String NEARBY_LOCATIONS_UPDATED = "NearbyLocationsUpdated";
	public static String NEARBY_LOCATIONS_FAILED = "NearbyLocationsFailed";

	private APIManager apiManager;
	private GetNearbyChainLocationsRequest request;
	private LocationNotifier locationNotifier;
	private NotificationCenter notificationCenter;
	/**
	 * Null until first filled; kept sorted by ascending distance, so the first entry for a chain
	 * is its nearest location.
	 */
	private ArrayList<BasicLocationInfoV2> locations;
	

	public NearbyLocationsDataSource(APIManager apiManager, LocationNotifier locationNotifier, NotificationCenter notificationCenter) {
		this.apiManager = apiManager;
		this.locationNotifier = locationNotifier;
		this.notificationCenter = notificationCenter;
	}
	
	public String getNearestLocation(String chainId) {
		// The sorted order makes the first match the chain's nearest location. A missing cache
		// triggers a fetch and returns null, so callers must ask again after
		// NEARBY_LOCATIONS_UPDATED.
		if (locations != null) {
			for (int i = 0; i < locations.size(); i++) {
				String id = locations.get(i).chainId;
				if (id.equals(chainId)) {
					return locations.get(i).locationId;
				}
			}
			return null; //not found
		} else {
			fetchLocationsIfNeeded(null);
			return null;
		}		
	}
	
	public String getNearestChain(ArrayList<String> chainIds) {
		String nearestChainId=null;
		// A single candidate is returned without consulting the cache or fetching; an empty list
		// yields null.
		if (chainIds.size()==1) {
			nearestChainId=chainIds.get(0);
		} else {
			if (locations != null) {
				// Because the cache is sorted, the first entry whose chain is a candidate is the
				// nearest among all candidates.
				for (BasicLocationInfoV2 loc : locations) {
					if (chainIds.contains(loc.chainId)) {
						nearestChainId=loc.chainId;
						break;
					}
				}		
			} else {
				fetchLocationsIfNeeded(null);
				nearestChainId=null;
			}
		}
			
		return nearestChainId;
	}
	
	public String getChainDistance(String chainId, UserAccount account) {
		if (locations != null) {
			for (int i = 0; i < locations.size(); i++) {
				String id = locations.get(i).chainId;
				if (id.equals(chainId)) {
					// Distance is measured from the position at call time, which may differ from
					// the one used when the list was sorted.
					return NumberFormatter.formatDistance(
							locationNotifier.getDistanceInMetersFrom(locations.get(i).latitude,
									locations.get(i).longitude), account);
				}
			}
			return null; //not found
		} else {
			fetchLocationsIfNeeded(null);
			return null;
		}
	}

	public BasicLocationInfoV2 getBasicLocationInfo(String chainId, String locationId) {
		if (locations != null) {
			for (int i = 0; i < locations.size(); i++) {
				String cId = locations.get(i).chainId;
				String lId = locations.get(i).locationId;
				// Matches on the chain, and on the location id when one is given, so a null location
				// id returns the chain's nearest location and a given one only that exact location.
				if (cId.equals(chainId) && (locationId == null || lId.equals(locationId))) {
					return locations.get(i);
				}
			}
			return null; //not found
		} else {
			fetchLocationsIfNeeded(null);
			return null;
		}
	}	
	
	public void fetchLocationsIfNeeded(ArrayList<BasicLocationInfoV2> locs) {
		// Supplied locations replace the cache without a network request. A null or empty list
		// falls through to fetching, which is skipped while a request is still outstanding.
		if (locs != null && locs.size() > 0) {
			locations = new ArrayList<BasicLocationInfoV2>(locs);
			sortLocationsByDistance(locations);
		} else if (request == null) {
			Location location = locationNotifier.getLastLocation();
			if (location == null) {
				notificationCenter.notifyEvent(NEARBY_LOCATIONS_FAILED);
			} else {
				// request stays non-null until completedResponse, which blocks duplicate fetches
				// in the meantime.
				request = new GetNearbyChainLocationsRequest();
				request.latitude = location.getLatitude();
				request.longitude = location.getLongitude();
				apiManager.fetch(request, this);
			}			
		}
	}	
	
	public void sortLocationsByDistance(ArrayList<BasicLocationInfoV2> locs) {
		// Distances are recomputed in each comparison from the current position. With no position
		// every distance is Float.MAX_VALUE, so all compare equal and the stable sort leaves the
		// received order.
		Collections.sort(locs, new Comparator<BasicLocationInfoV2>() {

			@Override
			public int compare(BasicLocationInfoV2 loc1, BasicLocationInfoV2 loc2) {
				float distFromLoc1 = locationNotifier.getDistanceInMetersFrom(loc1.latitude, loc1.longitude);
				float distFromLoc2 = locationNotifier.getDistanceInMetersFrom(loc2.latitude, loc2.longitude);
				return distFromLoc1 < distFromLoc2 ? -1 : 
					  distFromLoc1 > distFromLoc2 ? 1 : 0;				
			}
		});
	}	

	/**
	 * Intermediate responses are ignored; the outcome is handled only in completedResponse.
	 */
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// A failed response keeps the cached locations and posts no notification.
		this.request = null;
		// request was cleared before this check, so a failed fetch still lets the next lookup
		// start a new one.
		if (response.success && response.responseData != null) {
			GetNearbyChainLocationsResponse resp = (GetNearbyChainLocationsResponse)response.responseData;
			locations = (ArrayList<BasicLocationInfoV2>) resp.locations;
			sortLocationsByDistance(locations);
			notificationCenter.notifyEvent(NEARBY_LOCATIONS_UPDATED);
		}
	}

}
