package com.melmetro.app.controllers;

import android.app.Activity;
import android.content.Intent;

import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activity.VerifyPhoneActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.UserGetInfoRequest;
import com.melmetro.app.fetchers.api.skapi.UserGetInfoResponse;
import com.melmetro.app.fetchers.api.skapi.UserLogoutRequest;

/**
 * handles presenting the user registration and phone verification flows when necessary,
 * refreshing user info, and logging the user out.
 *
 */
public class UserRegistrationController implements IAPICallback, INotificationObserver {
    /**
     * These flags stop a flow from being launched twice. Only the matching completion events in
     * onEvent clear them.
     */
    private boolean inRegistrationFlow;
    private boolean inVerifyFlow;
    
    private NotificationCenter notificationCenter;
    private AppActivityManager appActivityManager;
    private AlertViewFactory alertFactory;
    private APIManager apiManager;
    private UserAccount userAcct;
    private FBConnectController fbConnectController;
    private AppPreferences appPrefs;
    
    private UserGetInfoRequest getinfoRequest;
    private UserLogoutRequest logoutRequest;
    
    public final static String USER_LOGOUT_COMPLETED_EVENT = "UserLogoutCompletedEvent";
    public final static String USER_LOGOUT_FAILED_EVENT = "UserLogoutFailedEvent";
    
    public UserRegistrationController(APIManager apiManager, NotificationCenter notificationCenter,  
    		UserAccount userAcct, AppActivityManager appActivityManager, AppPreferences appPrefs, 
    		AlertViewFactory alertFactory, FBConnectController fbConnectController){
        this.apiManager = apiManager;
    	this.notificationCenter = notificationCenter;       
        this.userAcct = userAcct;
        this.appActivityManager = appActivityManager;
        this.appPrefs = appPrefs;
        this.alertFactory = alertFactory;
        this.fbConnectController = fbConnectController;
        
        // The controller stays registered for these events until destroy() is called.
        notificationCenter.addObserver(this, "APIManagerAuthenticationFailedEvent");
        notificationCenter.addObserver(this, "UserRegistrationCompleteEvent");
        notificationCenter.addObserver(this, "VerifyPhoneCompleteEvent");
    }
    public void destroy(){
    	notificationCenter.removeObserver(this);
    }
    
    /** gets the most up to date user info from the server in the background */ 
    public void refreshUserInfo(){
    	// Request objects are created once and reused, because completedResponse works out which
    	// call finished by comparing request references.
    	if(getinfoRequest == null){
    		getinfoRequest = new UserGetInfoRequest();
    	}
    	apiManager.fetchInBackground(getinfoRequest, this);
    }
    
    /** logs user out of server */
    public void logout(){
    	if(logoutRequest == null){
    		logoutRequest = new UserLogoutRequest();
    	}
    	apiManager.fetch(logoutRequest, this);
    }
    
    /** wipes out user's info, logs them out of facebook and launches the registration flow */
    public void resetCurrentUser(){
    	// This is read before clear() wipes the account. A previously registered user is sent to
    	// the login variant of registration.
    	boolean wasRegistered = userAcct.isRegistered();
    	FBConnectController.logOut(); // logs user out of facebook
    	userAcct.clear(); // wipes out the user's account data
    	// reset the verification sms flag as well
    	appPrefs.setVerificationSmsSent(false);
    	// A successful logout also ends up here, so it is labelled "AuthFailure" too.
    	launchRegistration(wasRegistered, "AuthFailure");
    }
    
    /** launches registration flow if not already in progress. */
    public boolean launchRegistration(boolean login, String fromScreen) {
    	boolean launchedRegistration = false;
    	// If a flow is already open, nothing is launched and false is returned. With no current
    	// activity the flag stays false, so a later call can try again.
    	if(!inRegistrationFlow){
    		Activity activity = appActivityManager.getCurrentActivity();
    		if(activity != null){
    			Intent intent = new Intent(activity, LoginRegistrationActivity.class);

    			// Both branches pass fromScreen; only the login extra differs.
    			if (login){
    				intent.putExtra("login", true);
    				intent.putExtra("fromScreen", fromScreen);
    			} else{
    				intent.putExtra("fromScreen", fromScreen);
    			}

    			activity.startActivity(intent);
    			inRegistrationFlow = true;

    			launchedRegistration = true;
    		}
    	}

    	return launchedRegistration;
    }   

    /** launches the phone number verification flow if not already in progress */
    public boolean launchVerifyPhoneFlow(String code, String fromScreen) {
    	boolean launchedVerifyFlow = false;
    	
    	if(!inVerifyFlow){
    		Activity activity = appActivityManager.getCurrentActivity();
    		// Only registered users whose phone is not yet verified are sent to the verify screen.
    		if (activity != null && userAcct.isRegistered() && !userAcct.isPhoneVerified()) {
    			Intent intent = new Intent(activity, VerifyPhoneActivity.class);
        	
    			intent.putExtra(VerifyPhoneActivity.FROM_SCREEN, fromScreen);

    			activity.startActivity(intent);
    			launchedVerifyFlow = true;
    			inVerifyFlow = true;
    		}
    	}
    	return launchedVerifyFlow;
    }
    
    /** implementation of IAPICallback - updates user acct when get info completes, resets the current user
     * when logout completes, and posts error alert if there's a failure */  
    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
    	// Only responses to the two cached request objects are acted on; any other request is
    	// ignored.
    	if (request == getinfoRequest){
    		if(response.success){
    			UserGetInfoResponse responseObj = (UserGetInfoResponse)response.responseData;
    			userAcct.updateFromUserInfo(responseObj.userInfo);
    			userAcct.applyChanges();
    		} else {
    			alertFactory.showResponseErrorAlert(response);
    		}
    	} else if (request == logoutRequest){
    		if(response.success){
    			// Local state is wiped and registration relaunched before observers hear that
    			// logout completed.
    			resetCurrentUser();
    			notificationCenter.notifyEvent(USER_LOGOUT_COMPLETED_EVENT);
    		} else {
    			alertFactory.showResponseErrorAlert(response);
    			notificationCenter.notifyEvent(USER_LOGOUT_FAILED_EVENT);
    		}
    	}    	
    }

    /**
     * Results are acted on only in completedResponse.
     */
    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
    	// no-op
    }

    /** Implementation of INotificationObserver interface: clears the registration or verify phone
     * in-progress flag when that flow completes, and resets the current user when authentication fails */
	@Override
	public void onNotification(String event, HashMap<String, Object> optionals) { 
		// Completion events clear the guard flags so each flow can be launched again. An
		// authentication failure wipes the user the same way a logout does.
		if(event == "UserRegistrationCompleteEvent"){
			inRegistrationFlow = false;
		} else if(event == "VerifyPhoneCompleteEvent"){
			inVerifyFlow = false;
		} else if (event == "APIManagerAuthenticationFailedEvent") {
			resetCurrentUser();
		}
	}
}
