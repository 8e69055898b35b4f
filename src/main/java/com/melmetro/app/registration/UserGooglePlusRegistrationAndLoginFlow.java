package com.melmetro.app.registration;

import com.melmetro.app.account.UserAccountDataSource;
import android.app.ProgressDialog;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//This class describes the sign-in and registration logic for a user wishing to use Google Plus to register/log in

public class UserGooglePlusRegistrationAndLoginFlow extends UserRegistrationAndLoginFlowBase 
			implements IGooglePlusConnectControllerCallback   {


	// ==============================================
	// Member Variables - Instance Members
	// ==============================================
	private GooglePlusConnectController googlePlusConnectController;
	/**
	 * This is kept while the Select Country dialog is shown. A new one is built on every
	 * pre-emption.
	 */
	private SelectCountryController selectCountryController;
	
	// ==============================================
	// Constructor
	// ==============================================	

	public UserGooglePlusRegistrationAndLoginFlow(
			AppActivityManager appActivityManager,
			UserAccountDataSource userAccountDataSource,
			APIManager apiManager,
			GooglePlusConnectController googlePlusConnectController,
			NotificationCenter notificationCenter,
			FirstUseController firstUseController,
			PhoneVerificationController phoneVerificationController) {
		
		super(
				appActivityManager,
				notificationCenter,
				userAccountDataSource,
				apiManager,
				firstUseController,
				phoneVerificationController);
		
		
		this.googlePlusConnectController = googlePlusConnectController;
		
		
	}
	
	
	// ==============================================
	// Super - Method Overrides
	// ==============================================

	@Override
	protected ArrayList<Class> getFlowScreens() {
	
		// Sign-in with Google Plus replaces the email screen, so only the phone and zip code
		// screen remains.
		screens = new ArrayList<Class>();
		screens.add(PhoneAndZipCodeScreen.class);
		return screens;
	}

	@Override
	protected void populateHandleAvailableRequest(SKAPI.UserCheckHandleAvailableRequest handleChecker, String userHandle) {
		
		// The check uses the Google Plus user id, not the access token, as the Facebook flow does.
		handleChecker.googlePlusUserId = userHandle;
		
	}
	
	@Override
	protected String getFlowName() {
		return "GOOGLE_PLUS_FLOW";
	}
	
	@Override
	protected void handleHandleAvailableResponse(DataResponse response) {
		
		// The response is not null-checked, so a null response throws here.
		if (response.success && (response.responseData != null)) {
			
			// This local shadows the inherited handleStatus field, so only the event carries the
			// result and the field stays unchanged.
			HandleStatus handleStatus = HandleStatus.UNKNOWN;
			SKAPI.UserCheckHandleAvailableResponse r = (SKAPI.UserCheckHandleAvailableResponse) response.responseData;
	    	
			// Google Plus Users who sign in AND register will be "creating" a new account
			// (either brand new, or components of an existing)
			
			// for an available Google Plus handle, try to connect the Google Plus
			// account to this existing logged in user
			if (r.googlePlusHandleStatus.intValue() == 1) {
	    		
		    	// A registered user has the id and token linked to their account. Otherwise
		    	// registration continues through next().
		    	if (userAccountDataSource.isLoggedInCheck()) {
			    	notificationCenter.addObserver(this, "UserGooglePlusConnectSuccess");
			    	notificationCenter.addObserver(this, "UserGooglePlusConnectFailure");
			    	userAccountDataSource.makeUserGooglePlusConnectRequest(googlePlusUserId, googlePlusAccessToken);
		    	} else {
		    		// if the user isn't registered yet, start the process 
		    		// of creating a new account (next() will access the
		    		// correct screen)
		    		next(flowOriginParams);
		    	}
		    
		    	handleStatus = HandleStatus.AVAILABLE;
		    	
	    	}
	    	
	    	// Status 2 logs an unregistered install into the existing account using the access
	    	// token, not the user id.
	    	if (r.googlePlusHandleStatus.intValue() == 2) {
	    		// this user is trying to sign in with a Google Plus userId that has been already taken
	    		handleStatus = HandleStatus.IN_USE;
	    		
	    		if (!userAccountDataSource.isLoggedInCheck()) {
	    			// if this is a new user installation, go ahead then sign this person
	    			// in
	    			notificationCenter.addObserver(this, "LoginRequestSuccess");
	    			notificationCenter.addObserver(this, "LoginRequestFailure");
	    			
	    			userAccountDataSource.loginWithCredentials(
	    					false, // isFacebook,
	    					null, // facebook AccessToken
	    					null, // userName
	    					null, // passwordEntered, (if we're logging in)
	    					true, // isGooglePlus
	    					googlePlusAccessToken); // Google Plus AccessToken
					signInDialog = ProgressDialog.show(appActivityManager.getAppScreenActivity(),
							"", appActivityManager.getAppScreenActivity().getString(R.string.registration_trying_to_log_in), true, false);
				}
	    		
	    	}
	    	
	    	
	    	// Status 3 only marks the handle IN_USE. No request is made.
	    	if (r.googlePlusHandleStatus.intValue() == 3) {
	    		// the handle is already linked to another account
	    		handleStatus = HandleStatus.IN_USE;
	    		
	    	}
	    	
	    	// Statuses outside 1 to 3 reach observers as UNKNOWN.
	    	HashMap<String, Object> handleStatusParams = new HashMap<String, Object> ();
			handleStatusParams.put("HandleStatus", handleStatus);
	        notificationCenter.notifyEvent("HandleAvailableEvent", handleStatusParams);
			
		} else {
			// Any failed or empty response ends the flow with a generic error.
			handleFlowError(null);
			cleanupFlow();
		}
		
		
	}
	
	@Override
	public void next(Map<String, String> originParams) {
		
		// The user id and token are set together by the connect callback, so a null token means
		// authorization has not happened yet.
		if (googlePlusAccessToken == null) {
			
			// let the GooglePlusConnect link to this activity
			googlePlusConnectController.authorize(appActivityManager.getAppScreenActivity(), this);
		} else {
			
			if (!userAccountDataSource.hasAccount() && userAccountDataSource.getCountryId() == null) {
				// Without an account and a country, pre-empt the screens with
				// Select Country. next() is called again once a country has
				// been selected.
				notificationCenter.addObserver(this, "USER_SELECTED_COUNTRY_EVENT");
				selectCountryController = new SelectCountryController(appActivityManager.getAppScreenActivity(), userAccountDataSource, notificationCenter);
				selectCountryController.showSelectCountryDialog();
			} else {
				if (nextScreenIndex < screens.size()) {
					AppScreenActivity appActivity = appActivityManager.getAppScreenActivity();
					
					// show the next screen in the sequence for whatever flow
					// we are currently in, push it on the stack, and
					// also keep track of it's context.
					String contextToUse = getContextForFlow();
					
					// The caller's map is copied before showEmail may be added.
					HashMap<String, String> params = new HashMap<String, String>(originParams);
					
					// Users whose country code is 58 also get the email field
					// on the PhoneAndZipCode screen
					if (screens.get(nextScreenIndex).equals(PhoneAndZipCodeScreen.class) &&
						userAccountDataSource.getCountryId().intValue() == 58) {
						params.put("showEmail", String.valueOf(true) );
					}
					appActivity.goToScreen(screens.get(nextScreenIndex), params, contextToUse);
					nextScreenIndex++;
				} else {
					// A guest account (reason 4) is created if none exists, then registration
					// follows. Otherwise the flow registers directly.
					if (!userAccountDataSource.hasAccount()) {
						// we've gone through the screen sequence, so we're at the end
						// create an account for this user.
						createGuestAccountDialog = ProgressDialog.show(appActivityManager.getAppScreenActivity(),
								"", appActivityManager.getAppScreenActivity().getString(R.string.registration_trying_to_create_guest_account), true, false);
						notificationCenter.addObserver(this, "CreateGuestRequestSuccess");
				 		notificationCenter.addObserver(this, "CreateGuestRequestFailure");
				 		userAccountDataSource.createGuest(4);


					} else {
						makeUserRegisterRequest();
					}
				}
			}
				
		}
		
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> args) {
		super.onNotification(eventName, args);
		// Both connect observers are dropped on either outcome, so only the first reply is
		// handled.
		if (eventName.equals("UserGooglePlusConnectSuccess")) {
			
			handleUserGooglePlusConnectSuccess(args);
			notificationCenter.removeObserver(this, "UserGooglePlusConnectSuccess");
			notificationCenter.removeObserver(this, "UserGooglePlusConnectFailure");
			
		} else if (eventName.equals("UserGooglePlusConnectFailure")) {
			
			handleUserGooglePlusConnectFailure(args);
			notificationCenter.removeObserver(this, "UserGooglePlusConnectSuccess");
			notificationCenter.removeObserver(this, "UserGooglePlusConnectFailure");
    		
		} else  if (eventName.equals("USER_SELECTED_COUNTRY_EVENT")) {
    		// Now that a country has been selected, we can move onto the first screen
    		
			// Note that Select Country was pre-empted in a call to next().
			// calling next again will choose the correct screen to go to next
			next(flowOriginParams);
			notificationCenter.removeObserver(this, "USER_SELECTED_COUNTRY_EVENT");
    	}
	}
	
	
	private void handleUserGooglePlusConnectSuccess(HashMap<String, Object> eventArgs) {
    	// A missing Status key makes this unboxing throw.
    	int status  = (Integer) eventArgs.get("Status");
    	
    	// Status 0 finishes the flow as a login. Any other value passes ErrorMsg on as an error.
    	if (status == 0) {
    		
    		// clean up the flow
    		finish();
    		handleFlowSuccess(FlowSuccessType.LOGIN);
    		
    		
    	} else  {
    		// we had a problem connecting and we need send an error message
    		// further up the chain
    		String errorMessage = (String) eventArgs.get("ErrorMsg");
    		handleFlowError(errorMessage);
    	}
    }
  
	private void handleUserGooglePlusConnectFailure(HashMap<String, Object> eventArgs) {
		String errorMessage = (String) eventArgs.get("ErrorMsg");
		// A failure event is routed to handleFlowFailure, unlike a nonzero status, which goes to
		// handleFlowError.
		handleFlowFailure(errorMessage);
    	
    }	
	
	// ==============================================
	// IGooglePlusConnectControllerCallback 
	// ==============================================
	
	@Override
	public void onGooglePlusConnectSuccess(String accessToken, String userId) {
		// Both values must be stored before the handle check, because the later connect and login
		// requests read these fields.
		googlePlusUserId = userId;
		googlePlusAccessToken = accessToken;
		isHandleAvailable(googlePlusUserId);
	
		
	}

	@Override
	public void onGooglePlusConnectFailure() {
		// The error is raised before back() leaves the current step.
		handleFlowError(appActivityManager.getAppScreenActivity().getString(R.string.registration_gplus_connect_error));
    	back();
	}



}
