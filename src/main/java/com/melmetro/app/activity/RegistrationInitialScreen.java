package com.melmetro.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestRequest;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestResponse;
import com.melmetro.app.fetchers.api.skapi.UserRegisterRequest;

/**
 * Shows the initial registration screen, which gives you the option to tap on
 * Facebook to do FB Registration, or tap on the regular button to do
 * regular registration.
 * 
 */
public class RegistrationInitialScreen extends BaseScreen implements
		View.OnClickListener, IAPICallback, INotificationObserver {

	/* The main parent view for this screen. */
	RelativeLayout mainView;

	/* Main registration facebook, regular, and sign in buttons. */
	Button facebookButton;
	Button regularButton;
	TextView alreadyMemberText;

	/* Values telling us what the next screen will be. */
	private static int NEXT_SCREEN_PHONE = 1;
	private static int NEXT_SCREEN_SCRATCH = 2;
	private static int NEXT_SCREEN_CLOSE = 3;
	private static int NEXT_SCREEN_LOGIN = 4;

	/* What the next screen will be. */
	private int nextScreenType;

	/* Flag saying whether a button was tapped. */
	private boolean buttonTapped;

	/* The user account config. */
	UserAccount acct;

	/* The logger. */
	SKLogger logger;

	/* The device info. */
	DeviceInfo devInfo;

	/* The location notifier. */
	LocationNotifier locNotifier;

	/* The API Manager. */
	APIManager apiManager;

	/* The alerts */
	AlertViewFactory alertFactory;

	/* The FB Connect controller. */
	FBConnectController fbConnectController;

	/* Notification center. */
	NotificationCenter notificationCenter;

	/* The parent activity of this screen. */
	Activity activity;

	/* The parent screen. This is the Stack Screen. */
	StackScreen parentScreen;

	/* The user registration request carrying the FB access token. */
	UserRegisterRequest regReq;

	/* The user create guest request to just get the device ID. */
	UserCreateGuestRequest guestReq;

	/*
	 * ###########################################################################
	 * ########### Override Functions. ###############################
	 * ###########################################################################
	 * ###########
	 */
	public void onClick(View view) {

		// A second tap is ignored while a guest account request or screen push is still in
		// progress, so only one next screen is chosen per tap.
		if (buttonTapped) {
			return;
		}
		buttonTapped = true;
		if (view == facebookButton) {
			// Listen for the FB connect event.
			notificationCenter.addObserver(this,
					"FBConnectControllerConnectedEvent");
			fbConnectController.show(activity);
			// The Facebook flow finishes through onEvent, not here, so the flag is cleared at once
			// to let the user tap again if the dialog is dismissed.
			buttonTapped = false; // Reset the flag.
		} else if (view == regularButton) {
			nextScreenType = NEXT_SCREEN_SCRATCH;
			goToNextScreenAfterCreatingGuestAcct();
		} else if (view == alreadyMemberText) {
			nextScreenType = NEXT_SCREEN_LOGIN;
			goToNextScreen();
		}
	}

	public void onNotification(String notificationName, HashMap<String, Object> args) {

		super.onNotification(notificationName, args);
		// This compares references, not contents, so it only matches when the posted name is the
		// same interned string literal.
		if (notificationName == "FBConnectControllerConnectedEvent") {
			// Remove this observer. We will add it again later if we need to.
			notificationCenter.removeObserver(this);

			// Read the access token.
			String accessToken = (String) args
					.get("AccessToken");

			// Create the new request object, and then get the next screen.
			regReq = new UserRegisterRequest();
			regReq.facebookAccessToken = accessToken;

			// The Facebook path carries regReq to the phone and zip screen, while the regular path
			// pushes the scratch registration screen with no request.
			nextScreenType = NEXT_SCREEN_PHONE;
			goToNextScreenAfterCreatingGuestAcct();
		}
	}

	/**
	 * If we already have an account, jump straight to the next screen. If we
	 * don't have an account yet, then wait for the user creation to complete
	 * before going to the next screen.
	 */
	private void goToNextScreenAfterCreatingGuestAcct() {

		// A guest account is only created when none is stored, so repeat visits skip the network
		// call and move on at once.
		if (acct.accountExists()) {
			goToNextScreen();
		} else {
			// Create the guest account first before going to next
			// screen.
			guestReq = new UserCreateGuestRequest();
			guestReq.deviceId = devInfo.getDeviceId();
			guestReq.deviceModel = devInfo.getDeviceModel();
			guestReq.add = devInfo.getAdd();
			guestReq.kcid = devInfo.getKcid(R.raw.melmetro_prefs);
			Location loc = locNotifier.getLastLocation();
			// Location is optional; without a last known fix the request goes out with no lat, lng
			// or accuracy.
			if (loc != null) {
				guestReq.lat = loc.getLatitude();
				guestReq.lng = loc.getLongitude();
				guestReq.accuracy = new Double(loc.getAccuracy());
			}
			// The answer arrives in completedResponse, which moves to the next screen once the
			// account is saved.
			apiManager.fetch(guestReq, this);
		}
	}

	/**
	 * Helper function for jumping stack screens.
	 */
	private void goToNextScreen() {

		// Each screen type maps to one action; a type with no branch only clears the tap flag.
		if (nextScreenType == NEXT_SCREEN_CLOSE) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else if (nextScreenType == NEXT_SCREEN_PHONE) {
			if (parentScreen != null) {
				parentScreen.pushScreen(PhoneAndZipScreen.class, regReq);
			}
			// The request is handed to the pushed screen and dropped here so a later flow starts
			// with a fresh one.
			regReq = null;
		} else if (nextScreenType == NEXT_SCREEN_SCRATCH) {
			if (parentScreen != null) {
				parentScreen.pushScreen(RegisterWithoutFacebookScreen.class,
						null);
			}
		} else if (nextScreenType == NEXT_SCREEN_LOGIN) {
			if (parentScreen != null) {
				parentScreen.pushScreen(LoginScreen.class, null);
			}

		}
		// Cleared after any navigation so this screen accepts taps again when it is shown once
		// more.
		buttonTapped = false;
	}

	/* #######################################
	 * Life Cycle Functions
	 * #######################################
	 */
	public View getView() {

		return mainView;
	}

	@Override
	public void onCreateScreen(Activity activity, Bundle parameters,
			ViewGroup parentView, Object args) {

		// Save the activity and whether a button has been tapped.
		this.activity = activity;

		// May be null when this screen has no stack ancestor; the pushes below then do nothing.
		parentScreen = (StackScreen) findAncestorScreenOfClass(StackScreen.class);
		buttonTapped = false;

		// Get all the classes we will need.
		SKApp app = ((SKApp) activity.getApplication());

		// Fields already set are kept, so only the missing ones are taken from the application.
		if (logger == null) {
			logger = app.logger;
		}
		if (acct == null) {
			acct = app.userAcct;
		}
		if (devInfo == null) {
			devInfo = app.deviceInfo;
		}
		if (locNotifier == null) {
			locNotifier = app.locNotifier;
		}
		if (apiManager == null) {
			apiManager = app.apiManager;
		}
		if (alertFactory == null) {
			alertFactory = app.alertFactory;
		}
		if (fbConnectController == null) {
			fbConnectController = app.fbConnectController;
		}
		if (notificationCenter == null) {
			notificationCenter = app.notificationCenter;
		}
		
		ButtonDrawableFactory buttonFactory = app.buttonDrawableFactory;
        
		// Now inflate the view from the xml file.
		mainView = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.registration_initial_screen, parentView, false);

		// Add all the clickable buttons from the main view.
		this.facebookButton = (Button) mainView
				.findViewById(R.id.register_facebook);
		facebookButton.setOnClickListener(this);
		// Make the drawable.
		Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.blue_button_fb_default);
		Drawable d = buttonFactory.createButtonDrawable(b);
		facebookButton.setBackgroundDrawable(d);

		// Add the regular button.
		this.regularButton = (Button) mainView
				.findViewById(R.id.register_regular);
		regularButton.setOnClickListener(this);
		// Make the drawable.
		b = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.blue_button_long_default);
		d = buttonFactory.createButtonDrawable(b);
		regularButton.setBackgroundDrawable(d);

		// Add the already member button.
		this.alreadyMemberText = (TextView) mainView
				.findViewById(R.id.register_already_member);
		alreadyMemberText.setOnClickListener(this);

		// All right. Log how many people see the create screen.
		logger.onStartSession(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ScreenName", "CreateAccount");
		logger.onEvent("Registration|ScreenViewed", params);
		logger.onEndSession(activity);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Let the API know to cancel any fetch that may still be pending.
		if (guestReq != null) {
			// A pending guest request is cancelled so its callback does not reach a destroyed
			// screen.
			apiManager.cancel(guestReq, this);
		}
		guestReq = null;
		// Also removes the Facebook connect observer if the user left before connecting.
		notificationCenter.removeObserver(this);
	}

	/* #######################################
	 * IAPICallback functions
	 * #######################################
	 */
	public void receivedResponse(IAPIObject request, DataResponse response) {

	}

	public void completedResponse(IAPIObject request, DataResponse response) {

		// Only the current guest request is handled; responses for cancelled or earlier requests
		// are ignored.
		if (request == guestReq) {
			if (response.success) {
				UserCreateGuestResponse resp = (UserCreateGuestResponse) response.responseData;
				// Stored account data is cleared before the new user id and session are saved, so
				// no old values mix with the new ones.
				acct.clear();
				acct.updateSession(resp.userId,
						resp.sessionKeyBase64Enc, 4); //reset reason: user register
				acct.applyChanges();

				// Go to the next screen!
				goToNextScreen();
			} else {
				alertFactory.showResponseErrorAlert(response);
				// Let the user tap again after a failed request.
				buttonTapped = false;
			}
			// Cleared after success and failure alike, so onDestroy has nothing to cancel.
			guestReq = null;
		}

	}

	public void refreshImageData() {

	}

	public void releaseImageData() {

	}
}
