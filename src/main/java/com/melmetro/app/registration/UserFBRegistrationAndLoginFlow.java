package com.melmetro.app.registration;

import com.melmetro.app.account.UserAccountDataSource;
import android.app.ProgressDialog;
import androidx.annotation.NonNull;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.IFBConnectControllerCallback;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.controllers.ScreenActionListener;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// This class describes the sign-in and registration logic for a user wishing to use Facebook to register/log in

public class UserFBRegistrationAndLoginFlow extends UserRegistrationAndLoginFlowBase 
			implements IFBConnectControllerCallback  {
	
	
	// ==============================================
	// Member Variables - Instance Members
	// ==============================================
	private FBConnectController fbConnectController;
	/**
	 * This is created fresh each time a country is needed and held so the dialog's controller
	 * stays reachable while it is shown.
	 */
	private SelectCountryController selectCountryController;
	private String	facebookConnectErrorText;
	

	
	// ==============================================
	// Constructor
	// ==============================================
	public UserFBRegistrationAndLoginFlow(
			AppActivityManager appActivityManager,
			UserAccountDataSource userAccountDataSource,
			APIManager apiManager,
			FBConnectController fbConnectController,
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
		this.fbConnectController = fbConnectController;
		// The error text is read once at construction, using whichever activity is current at that
		// moment.
		facebookConnectErrorText = appActivityManager.getCurrentActivity().getString(R.string.registration_fb_connect_error);
		
	}
	
	// ==============================================
	// Super - Method Overrides
	// ==============================================
	
	@Override
	protected ArrayList<Class> getFlowScreens() {
	
		// There is only one screen: the Facebook sign-in itself stands in for the email login
		// screen.
		screens = new ArrayList<Class>();
		screens.add(PhoneAndZipCodeScreen.class);
		return screens;
	}
	
	
	@Override
	protected void populateHandleAvailableRequest(SKAPI.UserCheckHandleAvailableRequest handleChecker, String userHandle) {
		
		// For this flow the handle being checked is the Facebook access token.
		handleChecker.facebookAccessToken = userHandle;
		
	}
	
	@Override
	protected String getFlowName() {
		return "FACEBOOK_FLOW";
	}
	@Override
	protected void handleHandleAvailableResponse(DataResponse response) {
		
		// Unlike the email flow, response is not null-checked here, so a null response throws.
		if (response.success && (response.responseData != null)) {
			
			// This local shadows the inherited handleStatus field. The field is never updated
			// here, and only the event carries the result.
			HandleStatus handleStatus = HandleStatus.UNKNOWN;
			SKAPI.UserCheckHandleAvailableResponse r = (SKAPI.UserCheckHandleAvailableResponse) response.responseData;
	    	
			// Facebook Users who sign in AND register will be "creating" a new account
			// (either brand new, or components of an existing)
			
			// for an available Facebook handle, try to connect the facebook
			// account to this existing logged in user
			if (r.facebookHandleStatus.intValue() == 1) {
	    		
		    	// A registered user gets the Facebook account linked to them. An unregistered user
		    	// continues through the registration screens.
		    	if (userAccountDataSource.isLoggedInCheck()) {
			    	notificationCenter.addObserver(this, "UserFacebookConnectSuccess");
			    	notificationCenter.addObserver(this, "UserFacebookConnectFailure");
			    	userAccountDataSource.connectFacebook(facebookAccessToken);
		    	} else {
		    		// if the user isn't registered yet, start the process 
		    		// of creating a new account (next() will access the
		    		// correct screen)
		    		next(flowOriginParams);
		    	}
		    
		    	handleStatus = HandleStatus.AVAILABLE;
		    	
	    	}
	    	
	    	// Status 2 means the Facebook identity already has an account. An unregistered install
	    	// logs into it, while a registered user only gets the IN_USE event.
	    	if (r.facebookHandleStatus.intValue() == 2) {
	    		// this user is trying to sign in with a Facebook userId that has been already taken
	    		handleStatus = HandleStatus.IN_USE;
	    		
	    		if (!userAccountDataSource.isLoggedInCheck()) {
	    			// if this is a new user installation, go ahead then sign this person
	    			// in
	    			notificationCenter.addObserver(this, "LoginRequestSuccess");
	    			notificationCenter.addObserver(this, "LoginRequestFailure");
	    			
	    			userAccountDataSource.loginWithCredentials(
	    					true, // isFacebook,
	    					facebookAccessToken, // facebookAccessToken
	    					null, // userName
	    					null, // passwordEntered, (if we're logging in)
	    					false, // isGooglePlus
	    					null); // Google Plus AccessToken
					signInDialog = ProgressDialog.show(appActivityManager.getCurrentActivity(),
							"", appActivityManager.getAppScreenActivity().getString(R.string.registration_trying_to_log_in), true, false);
				}
	    		
	    	}
	    	
	    	
	    	// Status 3 only reports IN_USE. No login or link request is started.
	    	if (r.facebookHandleStatus.intValue() == 3) {
	    		// the handle is already linked to another account
	    		handleStatus = HandleStatus.IN_USE;
	    		
	    	}
	    	
	    	// Any status other than 1, 2 or 3 leaves the value UNKNOWN in the event.
	    	HashMap<String, Object> handleStatusParams = new HashMap<String, Object> ();
			handleStatusParams.put("HandleStatus", handleStatus);
	        notificationCenter.notifyEvent("HandleAvailableEvent", handleStatusParams);
			
		} else {
			// A failed check reports a generic error (null message) and then tears the flow down.
			handleFlowError(null);
			cleanupFlow();
		}
		
	}
	
	@Override 
	public void next(Map<String, String> originParams) {
		
		// Without a token the flow must first authorize with Facebook. The callback then runs the
		// handle check, which calls back into next().
		if (facebookAccessToken == null) {
			
			// let the FBConnect link to this activity
			final IFBConnectControllerCallback callback = this;
			fbConnectController.startLogin(appActivityManager.getAppScreenActivity(), new ScreenActionListener() {
				@Override public void onSelected(@NonNull String accessToken) { callback.onFacebookConnectSuccess(accessToken); }
				@Override public void onCancel() { callback.onFacebookConnectFailure(); }
				@Override public void onDismiss() { callback.onFacebookConnectFailure(); }
			});
		} else {
			
			// Here the country check runs before any screen, not only before the phone screen as
			// in the email flow.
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
					
					// The caller's parameters are copied so that adding showEmail does not change
					// the caller's map.
					HashMap<String, String> params = new HashMap<String, String>(originParams);
					
					// Users whose country code is 58 also get the email field
					// on the PhoneAndZipCode screen
					if (screens.get(nextScreenIndex).equals(PhoneAndZipCodeScreen.class) &&
						userAccountDataSource.getCountryId() != null &&
						userAccountDataSource.getCountryId().intValue() == 58) {
						// A null country with no account takes the branch above. A null country
						// with an existing account reaches this point and does not show the email field.
						params.put("showEmail", String.valueOf(true) );
					}
					appActivity.goToScreen(screens.get(nextScreenIndex), params, contextToUse);
					nextScreenIndex++;
				} else {
					// Once the screens are done, a guest account (reason 4) is created first if
					// none exists. Otherwise registration goes ahead directly.
					if (!userAccountDataSource.hasAccount()) {
						// we've gone through the screen sequence, so we're at the end
						// create an account for this user.
						createGuestAccountDialog = ProgressDialog.show(appActivityManager.getCurrentActivity(),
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
		// Both connect observers are removed whichever event arrives, so a late opposite event is
		// ignored.
		if (eventName.equals("UserFacebookConnectSuccess")) {
			
			handleUserFacebookConnectSuccess(args);
			notificationCenter.removeObserver(this, "UserFacebookConnectSuccess");
			notificationCenter.removeObserver(this, "UserFacebookConnectFailure");
			
		} else if (eventName.equals("UserFacebookConnectFailure")) {
			
			handleUserFacebookConnectFailure(args);
			notificationCenter.removeObserver(this, "UserFacebookConnectSuccess");
			notificationCenter.removeObserver(this, "UserFacebookConnectFailure");
    		
		} else if (eventName.equals("USER_SELECTED_COUNTRY_EVENT")) {
    		// Now that a country has been selected, we can move onto the first screen
    		
			// Note that Select Country was pre-empted in a call to next().
			// calling next again will choose the correct screen to go to next
			next(flowOriginParams);
			notificationCenter.removeObserver(this, "USER_SELECTED_COUNTRY_EVENT");
    	}
	}
	
	@Override
	// IFBConnectControllerCallback interface
	public void onFacebookConnectSuccess(String accessToken) {
		// A null token is dropped silently: no error is shown and the flow stays where it was.
		if (accessToken != null) {
			setFacebookAccessToken(accessToken);
			isHandleAvailable(accessToken);
		}
	}

	@Override
	// IFBConnectControllerCallback interface
	public void onFacebookConnectFailure() {
	
		// The error is reported before back() so it is shown while the flow is still active.
		handleFlowError(facebookConnectErrorText);
		back();
		
	}
	
	
	
	 private void handleUserFacebookConnectSuccess(HashMap<String, Object> eventArgs) {
	    	// This unboxes Status directly, so a missing Status key throws.
	    	int status  = (Integer) eventArgs.get("Status");
	    	
	    	// Status 0 means the link succeeded. Any other value is an error whose text comes from
	    	// ErrorMsg.
	    	if (status == 0) {
	    		
	    		// clean up the flow
	    		finish();
	    		handleFlowSuccess(FlowSuccessType.LOGIN);
	    		
	    		
	    	} else  {
	    		// we had a problem connecting and we need to show an error
	    		String errorMessage = (String) eventArgs.get("ErrorMsg");
	    		handleFlowError(errorMessage);
	    	}
	    }
	  
	  private void handleUserFacebookConnectFailure(HashMap<String, Object> eventArgs) {
		  String errorMessage = (String) eventArgs.get("ErrorMsg");
		  // A transport-level failure goes to handleFlowFailure, while an error returned by the
		  // server goes to handleFlowError.
		  handleFlowFailure(errorMessage);
	    	
	    }	
	

}
