/*
 * Fetches the profile activity counts with at most one request in flight, caches the last
 * successful response, and broadcasts an event each time it is replaced. Callers mark the data
 * stale and then call fetchIfStale. An account id change also marks it stale and drops the cached
 * response. Every getter returns null until a successful response is cached.
 */
package com.melmetro.app.updates;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

/**
 * provide data for the activity screen 
 *
 */
public class ActivityDataSource implements IAPICallback, INotificationObserver {
	
	public static final String ACTIVITY_DATA_SOURCE_UPDATED_EVENT = "ACTIVITY_DATA_SOURCE_UPDATED_EVENT";

	private APIManager apiManager;
	private NotificationCenter notificationCenter;
    private UserAccount userAccount;
	private SKAPI.ProfilesActivityRequest request;
	private SKAPI.ProfilesActivityResponse response;
	private boolean isStale;
	
	public ActivityDataSource(APIManager apiManager, NotificationCenter notificationCenter, UserAccount userAccount) {
		this.apiManager = apiManager;
		this.notificationCenter = notificationCenter;
        this.userAccount = userAccount;
		// Starts stale so that the first fetchIfStale sends a request.
		isStale = true;
		notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
	}
	
	/**
	 * Cancels any request in flight and stops observing; after this notificationCenter is null.
	 */
	public void destroy() {
		if(request != null) {
			apiManager.cancel(request, this);
			request = null;
		}
		if(notificationCenter != null) {
			notificationCenter.removeObserver(this);
			notificationCenter = null;
		}
	}
	
	/**
	 * Only sets the flag; nothing is fetched until fetchIfStale or fetch is called.
	 */
	public void markStale() {
		isStale = true;
	}
	
	public void fetchIfStale() {
		if(isStale) {
			fetch();
		}
	}
	
	public void fetch() {
		// A non-null request means one is already in flight, so repeated calls do not start a
		// second fetch.
		if(request == null) {
			request = new SKAPI.ProfilesActivityRequest();
			apiManager.fetch(request, this);
		}
	}
	
	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if(event == "UserAccountIdChangedEvent") {
			response = null;
			isStale = true;
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse dataResponse) {
		
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse dataResponse) {
		// A callback for any request other than the current one is ignored.
		if(request == this.request) {
			if(dataResponse.success && dataResponse.responseData != null) {
				// On failure isStale keeps its value and the request is still cleared, so a later
				// fetchIfStale retries.
				isStale = false;
				this.response = (SKAPI.ProfilesActivityResponse)dataResponse.responseData;
				notificationCenter.notifyEvent(ACTIVITY_DATA_SOURCE_UPDATED_EVENT);
			}
			this.request = null;
		}
	}
	
	public Integer getAllTimeKicksCount() {
		return response != null ? response.allTimeKicks : null;
	}
	
	public Integer getInvitedFriendsCount() {
		return response != null && response.invitedFriends != null ? Integer.valueOf(com.melmetro.app.util.TypeUtils.toInt(response.invitedFriends)) : null;
	}
	
	public Integer getCompletedBonusSetsCount() {
		return response != null && response.bonusSets != null ? Integer.valueOf(com.melmetro.app.util.TypeUtils.toInt(response.bonusSets)) : null;
	}
	
	public Integer getPendingPurchasesCount() {
		// Also null when buy-and-collect is off, whatever the response holds.
		if(response != null && userAccount.isBuyAndCollectEnabled()) return response.escrowItems;
		else return null;
	}

}
