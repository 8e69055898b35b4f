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

// This class describes the sign-in and registration flow for a user wishing to create an account with their email address

public class UserEmailRegistrationAndLoginFlow extends UserRegistrationAndLoginFlowBase {

	// ==============================================
	// Constants - Constant Member Variables
	// ==============================================
	public static final String FLOW_NAME = "EMAIL_FLOW";
	
	// ==============================================
	// Member Variables - Instance Members
	// ==============================================
	
	private SelectCountryController selectCountryController;
	
	// ==============================================
	// Constructor
	// ==============================================

	public UserEmailRegistrationAndLoginFlow(
			AppActivityManager appActivityManager,
			UserAccountDataSource userAccountDataSource,
			APIManager apiManager,
			NotificationCenter notificationCenter,
			FirstUseController firstUseController,
			PhoneVerificationController phoneVerificationController) {
		// The base class takes notificationCenter before userAccountDataSource, so the order here
		// differs from this constructor's own parameter list.
		super(
				appActivityManager,
				notificationCenter,
				userAccountDataSource,
				apiManager,
				firstUseController,
				phoneVerificationController);
	}
	
	// ==============================================
	// Super - Method Overrides
	// ==============================================
	@Override 
	protected ArrayList<Class> getFlowScreens() {
		
		// The screen list is rebuilt on every call. Screens run in list order: the email login
		// screen first, then phone and zip code.
		screens = new ArrayList<Class>();
		screens.add(EmailLoginScreen.class);
		screens.add(PhoneAndZipCodeScreen.class);
		return screens;
		
	}
	
	
	/**
	 * The email flow checks the handle by email address, so the user handle goes into the email
	 * field of the request.
	 */
	@Override
	protected void populateHandleAvailableRequest(SKAPI.UserCheckHandleAvailableRequest handleChecker, String userHandle) {
		handleChecker.email = userHandle;
	}
	
	@Override
	protected String getFlowName() {
		return FLOW_NAME;
	}
	@Override
	protected void handleHandleAvailableResponse(DataResponse response) {
		
		String errorMessage = null;
		
		// A null response, a failed call or a missing body all go to the error branch, so the cast
		// below only sees a successful payload.
		if (response != null && response.success && (response.responseData != null))  {
			
			
			// Only a status of 1 counts as available. Any other value, not just "taken", is
			// treated as in use.
			SKAPI.UserCheckHandleAvailableResponse r = (SKAPI.UserCheckHandleAvailableResponse) response.responseData;
			// is this an available handle?
			 if (r.emailHandleStatus.intValue() == 1) {
			    		handleStatus = HandleStatus.AVAILABLE;
			     } else {
			    		handleStatus = HandleStatus.IN_USE;
			    	}
			
			
		} else {
			
			// By default, assume an unknown error
			handleStatus = HandleStatus.UNKNOWN;
			// The generic message is the fallback. An HTTP status of 0 (no network) or 400
			// replaces it with a more specific text.
			errorMessage = appActivityManager.getCurrentActivity().getString(R.string.common_alert_generic);
			if (response != null && response.httpStatusCode == 0) {
				
				errorMessage = appActivityManager.getCurrentActivity().getString(R.string.common_alert_no_network);
				
			} else if (response != null && response.httpStatusCode == 400) {
				
				errorMessage = appActivityManager.getCurrentActivity().getString(R.string.common_alert_service_outage);
				
			} 
			
		}
		
		// The event always carries both keys. On success the error message is null, so observers
		// must allow a null HandleErrorMsg.
		HashMap<String, Object> handleStatusParams = new HashMap<String, Object> ();
		handleStatusParams.put("HandleStatus", handleStatus);
		handleStatusParams.put("HandleErrorMsg", errorMessage);
        notificationCenter.notifyEvent("HandleAvailableEvent", handleStatusParams);
		
	}
	
	@Override 
	public void next(Map<String, String> originParams) {
		// An email that is in use is treated as a login attempt with the entered credentials, and
		// the remaining screens are skipped.
		if (handleStatus == HandleStatus.IN_USE) {
			// get ready to deal with login response on this item
			notificationCenter.addObserver(this, "LoginRequestSuccess");
			notificationCenter.addObserver(this, "LoginRequestFailure");
			
			signInDialog = ProgressDialog.show(appActivityManager.getCurrentActivity(),
					"", appActivityManager.getAppScreenActivity().getString(R.string.registration_trying_to_log_in), true, false);
			userAccountDataSource.loginWithCredentials(
					false, // isFacebook,
					null, // facebookAccessToken
					email, // userName
					password, // passwordEntered, (if we're logging in)
					false, // isGooglePlus
					null); // Google Plus AccessToken
			
		} else {
			// nextScreenIndex only advances when a screen is actually shown. The country
			// pre-emption below leaves it unchanged, so the same screen comes up again on the next
			// call.
			if (nextScreenIndex < screens.size()) {
				AppScreenActivity appActivity = appActivityManager.getAppScreenActivity();
				
				// Set up the UI displays for this screen
				if (screens.get(nextScreenIndex).equals(PhoneAndZipCodeScreen.class) &&
					!userAccountDataSource.hasAccount() && 
					userAccountDataSource.getCountryId() == null)  {
					// The PhoneAndZip screen would show next, but without an account
					// and a country we pre-empt it with Select Country. next() is
					// called again once a country has been selected.
					notificationCenter.addObserver(this, "USER_SELECTED_COUNTRY_EVENT");
					selectCountryController = new SelectCountryController(appActivity, userAccountDataSource, notificationCenter);
					selectCountryController.showSelectCountryDialog();
				} else {
					// show the next screen in the sequence for whatever flow
					// we are currently in, push it on the stack, and
					// also keep track of it's context.
					
					String contextToUse = getContextForFlow(); 
					
					appActivity.goToScreen(screens.get(nextScreenIndex), originParams, contextToUse);
					nextScreenIndex++;
				}
				
			} else  {
				// we've gone through the screen sequence and are at the end,
				// create an account for this user, or send an existing account
				// through the login flow
				if (handleStatus == HandleStatus.AVAILABLE) {
					// A guest account must exist before registration. Its success event is
					// expected to lead back into registration, while an existing account registers
					// straight away.
					if (!userAccountDataSource.hasAccount()) {
						createGuestAccountDialog = ProgressDialog.show(appActivityManager.getCurrentActivity(),
								"", appActivityManager.getAppScreenActivity().getString(R.string.registration_trying_to_create_guest_account), true, false);
						notificationCenter.addObserver(this, "CreateGuestRequestSuccess");
						notificationCenter.addObserver(this, "CreateGuestRequestFailure");
						// The guest account is created with reason 4, the same value the Facebook
						// and Google Plus flows use.
						userAccountDataSource.createGuest(4);
					} else {
						// The account already exists, so we just register this account
						makeUserRegisterRequest();
					}
				}
			} 
		} 
	}
		


	@Override
	public void onNotification(String eventName, HashMap<String, Object> args) {
		// The base class handles the login and guest-account events first. This override only adds
		// the country-selection event.
		super.onNotification(eventName, args);
		if (eventName.equals("USER_SELECTED_COUNTRY_EVENT")) {
    		// Now that a country has been selected, we can move onto the next
    		// screen
			
			// Note that Select Country was pre-empted in a call to next().
			// calling next again will choose the correct screen to go to next
			next(flowOriginParams);
			// The observer is removed only after next() returns, so an event raised during next()
			// could still reach this flow.
			notificationCenter.removeObserver(this, "USER_SELECTED_COUNTRY_EVENT");
    	}
	}
	
	@Override
	public void cleanupFlow() {
		
		// The handle status and screen position are reset so that the next run of this flow starts
		// from the first screen with no handle verdict.
		handleStatus = HandleStatus.UNKNOWN;
		nextScreenIndex = 0;
		
		AppScreenActivity appScreenActivity = appActivityManager.getAppScreenActivity();
		// notify the activity that we're no longer the current flow
		appScreenActivity.resetCurrentFlow(this);
	}
}
