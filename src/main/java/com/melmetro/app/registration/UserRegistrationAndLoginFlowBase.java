/*
 * Base for a multi-step sign-up and sign-in flow. Subclasses supply the ordered screen classes, a
 * flow name and the handle-check details, while this class gathers the user's entries through
 * setters and sends the register call. Register, login and guest results arrive as notifications:
 * the flow observes a pair of success and failure names and drops both as soon as either fires.
 * Each outcome becomes either a callback on the top screen or a "FlowEndedEvent" broadcast, and
 * success then runs finish, which copies the origin parameters before cleanupFlow clears them and
 * picks the next screen.
 */
package com.melmetro.app.registration;

import com.melmetro.app.account.UserAccountDataSource;
import android.app.ProgressDialog;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.contacts.ContactPickerScreen;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class UserRegistrationAndLoginFlowBase implements IRegistrationAndLoginFlow, IAPICallback, INotificationObserver {
	protected AppActivityManager appActivityManager;
	protected NotificationCenter notificationCenter;
	protected UserAccountDataSource userAccountDataSource;
	protected APIManager apiManager;
	protected FirstUseController firstUseController;
	protected PhoneVerificationController phoneVerificationController;
	
	/**
	 * Position in the screens list. back() lowers it but never below zero, and cleanupFlow resets
	 * it.
	 */
	protected int nextScreenIndex = 0;
	
	/**
	 * Filled once in the constructor from getFlowScreens.
	 */
	protected ArrayList<Class> screens;
	
	/**
	 * Null until setFlowOriginParams and again after cleanupFlow. It carries the "flow_origin_*"
	 * values sent with registration and the string flags read by finish.
	 */
	protected Map<String, String> flowOriginParams;
	
	/**
	 * Each dialog is dismissed when the matching result notification arrives. Only registerDialog
	 * is created here, and its handlers dismiss it without a null check.
	 */
	protected ProgressDialog createGuestAccountDialog;
	protected ProgressDialog registerDialog;
	protected ProgressDialog signInDialog;
	
	protected String email;
	protected String password;
	protected String firstName;
	protected String lastName;
	protected String phoneNumber;
	protected String zipCode;
	protected boolean makePublic;
	
	protected String facebookAccessToken;
	
	protected String googlePlusAccessToken;
	
	protected String googlePlusUserId;
	
	/**
	 * The pending handle check, or null when none is pending. completedResponse matches it by
	 * identity, so a response to a replaced request is ignored.
	 */
	private SKAPI.UserCheckHandleAvailableRequest userCheckHandleAvailableRequest;
	protected HandleStatus handleStatus = HandleStatus.UNKNOWN; 
	
	public UserRegistrationAndLoginFlowBase(AppActivityManager appActivityManager, NotificationCenter notificationCenter, UserAccountDataSource userAccountDataSource, APIManager apiManager, FirstUseController firstUseController, PhoneVerificationController phoneVerificationController) {
		this.appActivityManager = appActivityManager;
		this.notificationCenter = notificationCenter;
		this.userAccountDataSource = userAccountDataSource;
		this.apiManager = apiManager;
		this.firstUseController = firstUseController;
		this.phoneVerificationController = phoneVerificationController;
		// Because the constructor calls this abstract method, the subclass override runs before
		// the subclass's own fields are initialised, so it must not rely on them.
		this.screens = getFlowScreens();
	}
	
	protected abstract ArrayList<Class> getFlowScreens();
	
	protected abstract String getFlowName();
	
	protected void makeUserRegisterRequest() {
		// Shows a non-cancelable, indeterminate dialog with an empty title; the registration
		// result handlers close it.
		registerDialog = ProgressDialog.show(appActivityManager.getAppScreenActivity(),
                "" ,
         appActivityManager.getAppScreenActivity().getString(R.string.registration_trying_to_register), true, false);
		
		// Observers are added before the register call, so a result posted while register is still
		// running still reaches onNotification.
		notificationCenter.addObserver(this, "RegistrationRequestSuccess");
		notificationCenter.addObserver(this, "RegistrationRequestFailure");
		// flowOriginParams must be non-null here; an absent key simply passes null for that value.
		userAccountDataSource.register(email, password, firstName, lastName, null, facebookAccessToken, googlePlusAccessToken, phoneNumber, zipCode, makePublic, flowOriginParams.get("flow_origin_screen"), flowOriginParams.get("flow_origin_overlay"), flowOriginParams.get("flow_origin_element"), flowOriginParams.get("flow_origin_element_id"), googlePlusUserId);
	}

	/**
	 * During first use or with no activity the result is "main". A top context outside main,
	 * store, browse and deals is kept, for example "settings" gives "settings", while "deals"
	 * gives "register".
	 */
	protected String getContextForFlow() {
		AppScreenActivity appScreenActivity = appActivityManager.getAppScreenActivity();
		if (firstUseController.isInFirstUse()) {
			return "main";
		} else if (appScreenActivity == null) {
			return "main";
		} else if (!appScreenActivity.topContextName().equals("main") && !appScreenActivity.topContextName().equals("store") &&  !appScreenActivity.topContextName().equals("browse") && !appScreenActivity.topContextName().equals("deals")) {
			return appScreenActivity.topContextName();
		} else {
			return "register";
		} 
	}
	

	@Override
	public void isHandleAvailable(String handle) {
		// Cancelling the earlier request first means only the newest handle's response reaches
		// handleHandleAvailableResponse.
		if (userCheckHandleAvailableRequest != null) {
			apiManager.cancel(userCheckHandleAvailableRequest, this);
			userCheckHandleAvailableRequest = null;
		}
		handleStatus = HandleStatus.UNKNOWN;
		
		userCheckHandleAvailableRequest = new SKAPI.UserCheckHandleAvailableRequest();
		populateHandleAvailableRequest(userCheckHandleAvailableRequest, handle);
		apiManager.fetch(userCheckHandleAvailableRequest, this);
	}
	
	protected abstract void handleHandleAvailableResponse(DataResponse response); 
	
	protected abstract void populateHandleAvailableRequest(SKAPI.UserCheckHandleAvailableRequest request, String handle); 
	
	@Override
	public void cancelIsHandleAvailable() {
		if (userCheckHandleAvailableRequest != null) {
			apiManager.cancel(userCheckHandleAvailableRequest, this);
			userCheckHandleAvailableRequest = null;
		}
	}
	
	@Override
	public void cleanupFlow() {
		// Also clears the origin params and removes every observer registration, so later
		// notifications no longer reach this flow. The activity must be non-null here.
		nextScreenIndex = 0;
		flowOriginParams = null; 
		appActivityManager.getAppScreenActivity().resetCurrentFlow(this);
		notificationCenter.removeObserver(this);
	}
	
	@Override
	public void finish() {
		finish(null);
	}
	
	private void finish(FlowSuccessType successType) {
		// This local copy shadows the field because cleanupFlow below sets the field to null.
		Map<String, String> flowOriginParams = null;

		boolean shouldShowContactPicker = false;
		boolean shouldShowPhoneVerification = false;

		if (this.flowOriginParams != null) {
			flowOriginParams = new HashMap<String, String>(this.flowOriginParams);
			// Boolean.valueOf(String) is true only for "true", ignoring case. A missing key or any
			// other text gives false.
			shouldShowContactPicker = Boolean.valueOf(this.flowOriginParams.get("LaunchContactPickerPostRegistration"));
			shouldShowPhoneVerification = Boolean.valueOf(this.flowOriginParams.get("LaunchPhoneVerificationPostRegistration"));
		}

		cleanupFlow();
		AppScreenActivity appScreenActivity = appActivityManager.getAppScreenActivity();

		//finish registration
		if(successType == FlowSuccessType.LOGIN){
			// Login only switches to the main context. Otherwise the contact picker takes priority
			// over phone verification, which runs only after a registration and never for the
			// public finish() with a null type.
			appScreenActivity.setMainContext();
		} else if (shouldShowContactPicker){
			appScreenActivity.goToScreen(ContactPickerScreen.class,flowOriginParams,appScreenActivity.getMainContextName());
		} else if (shouldShowPhoneVerification && successType == FlowSuccessType.REGISTRATION){
			phoneVerificationController.launchVerifyPhoneFlow(null);
		}

		appScreenActivity.finishRegistration(successType == FlowSuccessType.LOGIN);
	}
	
	@Override
	public void back() {
		// Stepping back from index 1, or calling back at 0, ends the whole flow through
		// cleanupFlow.
		if (nextScreenIndex > 0) {
			nextScreenIndex = nextScreenIndex - 1;
		}
		if (nextScreenIndex == 0) {
			cleanupFlow();
		}
	}
	
	@Override
	public Map<String, String> getFlowOriginParams() {
		return flowOriginParams;
	}

	@Override
	public void setEmail (String email) {
		this.email = email;
	}
	
	@Override
	public void setPassword (String password) {
		this.password = password;
	}
	
	@Override
	public void setFirstName (String firstName) {
		this.firstName = firstName;
	}
	
	@Override
	public void setLastName (String lastName) {
		this.lastName = lastName;
	}
	
	@Override
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	
	@Override
	public void setMakePublic(boolean makePublic) {
		this.makePublic = makePublic;
	}
	
	public void setFacebookAccessToken(String facebookAccessToken){
		this.facebookAccessToken= facebookAccessToken;
	}

	@Override
	public void setFlowOriginParams (Map<String, String> params) {
		// The caller's map is changed in place, so it must be mutable. It must also be non-null
		// during first use.
		if (firstUseController.isInFirstUse()) {
			params.put("flow_origin_screen", Integer.toString(43));
		}
		flowOriginParams = params;
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> args) {
		// Guest creation success chains straight into makeUserRegisterRequest, so the register
		// dialog opens before the guest dialog is dismissed.
		if (eventName.equals("CreateGuestRequestSuccess")) {
			handleCreateGuestSuccess();
			if (createGuestAccountDialog != null) {
				createGuestAccountDialog.dismiss();
			}
			notificationCenter.removeObserver(this, "CreateGuestRequestSuccess");
			notificationCenter.removeObserver(this, "CreateGuestRequestFailure");
		}
		
		if (eventName.equals("CreateGuestRequestFailure")) {
			handleCreateGuestFailure(args);
			if (createGuestAccountDialog != null) {
				createGuestAccountDialog.dismiss();
			}
			notificationCenter.removeObserver(this, "CreateGuestRequestSuccess");
			notificationCenter.removeObserver(this, "CreateGuestRequestFailure");
		}
		
		if (eventName.equals("RegistrationRequestSuccess")) {
			// The dialog is dismissed before the handler runs, because on success the handler
			// calls finish, which tears the flow down.
			registerDialog.dismiss();
			handleRegistrationSuccess(args);
			notificationCenter.removeObserver(this, "RegistrationRequestSuccess");
			notificationCenter.removeObserver(this, "RegistrationRequestFailure");
		}
		
		if (eventName.equals("RegistrationRequestFailure")) {
			registerDialog.dismiss();
			handleRegistrationFailure(args);
			notificationCenter.removeObserver(this, "RegistrationRequestSuccess");
			notificationCenter.removeObserver(this, "RegistrationRequestFailure");
		}
		
		if (eventName.equals("LoginRequestSuccess")) {
			handleLoginSuccess(args);
			notificationCenter.removeObserver(this, "LoginRequestSuccess");
			notificationCenter.removeObserver(this, "LoginRequestFailure");
		}
		
		if (eventName.equals("LoginRequestFailure")) {
			handleLoginFailure(args);
			notificationCenter.removeObserver(this, "LoginRequestSuccess");
			notificationCenter.removeObserver(this,	"LoginRequestFailure");
		}
		
	}
	
	/**
	 * A top screen that implements IHandleFlowSuccess receives the result directly, and no
	 * FlowEndedEvent is sent in that case.
	 */
	protected void handleFlowSuccess(FlowSuccessType successType) {
		// Let the top screen handle the flow success itself if it can
		AppScreen screen = appActivityManager.getAppScreenActivity().topScreen();
		
		if (screen instanceof IHandleFlowSuccess)
			((IHandleFlowSuccess)screen).setFlowEndedSuccessParams(successType);
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("FlowStatus", FlowStatus.SUCCESS);
			params.put("FlowSuccessType", successType);
			params.put("FlowNameKey", getFlowName());
			
			notificationCenter.notifyEvent("FlowEndedEvent", params);
		}
	}
	
	/**
	 * FAILURE covers the *Failure notifications. ERROR is used when a *Success notification
	 * carries a non-zero Status.
	 */
	protected void handleFlowFailure(String errMsg) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("FlowStatus", FlowStatus.FAILURE);
		params.put("FlowErrorMsg", errMsg);
		params.put("FlowNameKey", getFlowName());
		
		notificationCenter.notifyEvent("FlowEndedEvent", params);
	}
	
	protected void handleFlowError(String errMsg) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("FlowStatus", FlowStatus.ERROR);
		params.put("FlowErrorMsg", errMsg);
		params.put("FlowNameKey", getFlowName());
		
		notificationCenter.notifyEvent("FlowEndedEvent", params);
	}
	
	private void handleRegistrationSuccess(HashMap<String, Object> args) {
		// Unboxing needs a "Status" entry; login success checks for null instead and treats a
		// missing value as an error.
		int status = ((Integer)args.get("Status")).intValue();
		if (status == 0) {
			// Success is reported before finish, while the flow's screen is still on top for the
			// instanceof check in handleFlowSuccess.
			handleFlowSuccess(FlowSuccessType.REGISTRATION);
			finish(FlowSuccessType.REGISTRATION);	
		} else {
			String errMsg = (String)args.get("ErrorMsg");
			handleFlowError(errMsg);
		}
	}
	
	private void handleRegistrationFailure(HashMap<String, Object> args) {
		String errMsg = (String)args.get("ErrorMsg");
		handleFlowFailure(errMsg);
	}
	
	private void handleLoginSuccess(HashMap<String, Object> args) {
		Integer status = (Integer)args.get("Status");
		if (signInDialog != null) {
			signInDialog.dismiss();
		}
		
		if (status != null && status == 0) {
			handleFlowSuccess(FlowSuccessType.LOGIN);
			finish(FlowSuccessType.LOGIN);
		} else {
			String errMsg = (String)args.get("ErrorMsg");
			handleFlowError(errMsg);
		}
	}
	
	private void handleLoginFailure(HashMap<String, Object> args) {
		if (signInDialog != null) {
			signInDialog.dismiss();
		}
		
		String errMsg = (String)args.get("ErrorMsg");
		handleFlowFailure(errMsg);
	}
	
	private void handleCreateGuestSuccess() {
		makeUserRegisterRequest();
	}
	
	private void handleCreateGuestFailure(HashMap<String, Object> args) {
		String errMsg = (String)args.get("ErrorMsg");
		handleFlowFailure(errMsg);
	}
	
	/**
	 * Partial responses are ignored; only completedResponse is acted on.
	 */
	@Override
	public void receivedResponse(IAPIObject object, DataResponse response) {
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Once handled, the field is cleared so a later cancelIsHandleAvailable does not cancel a
		// request that has already finished.
		if (request == userCheckHandleAvailableRequest) {
			handleHandleAvailableResponse(response);
			userCheckHandleAvailableRequest = null;
		}
	}

}
