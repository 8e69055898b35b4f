/*
 * Keeps the shared ProfilePoints in step with the server. update() starts one background points
 * request when an account exists, and completedResponse() copies a successful result into
 * ProfilePoints. The controller also listens for account-id changes, which trigger a refetch, and
 * for logout, which clears the points. The req field holds the single request in flight, and
 * destroy() undoes the constructor's observer registration and cancels that request.
 */
package com.melmetro.app.points;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ProfilesPointsRequestV2;
import com.melmetro.app.fetchers.api.skapi.ProfilesPointsV2Response;

public class PointsController implements IAPICallback, INotificationObserver {
	private APIManager apiManager;
	private NotificationCenter notificationCenter;
	private UserAccount userAcct;
    private ProfilesPointsRequestV2 req; 
	private ProfilePoints profilePoints;
    
	public PointsController(APIManager apiManager,
			              NotificationCenter notificationCenter,
			              UserAccount userAcct,
			              ProfilePoints profilePoints) {
		this.apiManager = apiManager;
		this.notificationCenter = notificationCenter;
		this.userAcct = userAcct;
		this.profilePoints = profilePoints;
    	// Registered here and removed in destroy(), so a controller that is never destroyed keeps
    	// receiving these events.
    	notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
    	notificationCenter.addObserver(this, "LogoutRequestSuccess");
	}
	
    public void destroy() {
		notificationCenter.removeObserver(this);
    	if(req != null) {
			apiManager.cancel(req, this);
			req = null;
    	}
    }
    
	public void update() {
		// The req == null check keeps at most one request in flight, so repeated calls while a
		// fetch is pending do nothing.
		if (userAcct.accountExists() && req == null) {
			req = new ProfilesPointsRequestV2();
			apiManager.fetchInBackground(req, this);
		}
	}
    
    //////////////////////////////////////////////////////////
    // IAPICallback functions
    
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // Do nothing
    }
    
    public void completedResponse(IAPIObject request, DataResponse response) {
        // Only the tracked request is handled. req is reset before the success check, so a failed
        // fetch still lets a later update() start a new request.
        if (request == req) {
            req = null;
            if (response.success && response.responseData != null) {
                ProfilesPointsV2Response resp = (ProfilesPointsV2Response) response.responseData;
                profilePoints.updateWithProfilesPointsResponse(resp);
            }
        }
    }
    
    //////////////////////////////////////////////////////////
    // INotificationObserver functions

    public void onNotification(String event, HashMap<String, Object> args) {
        if (event == "UserAccountIdChangedEvent") {
            update();
        } else if (event == "LogoutRequestSuccess") {
        	// Logout clears both the saved and in-memory points but sends no change notification.
        	profilePoints.clear();
        }
    }
}
