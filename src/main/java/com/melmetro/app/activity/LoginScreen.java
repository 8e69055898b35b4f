/*
 * Signs a user in with email and password or through Facebook, then either finishes the hosting
 * activity with RESULT_OK or continues to registration. Both paths build a UserLoginRequest
 * carrying device details and send it through APIManager, and completedResponse branches on the
 * response status. Status 0 resets the UserAccount session and finishes. Status 1 for a Facebook
 * user leads to PhoneAndZipScreen, first creating a guest account when the account has no user id;
 * any other status shows the server's error text. The progress dialog shown at send time stays up
 * until one of these outcomes dismisses it.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.melmetro.app.validators.EmailValidator;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestRequest;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestResponse;
import com.melmetro.app.fetchers.api.skapi.UserLoginRequest;
import com.melmetro.app.fetchers.api.skapi.UserLoginResponse;
import com.melmetro.app.fetchers.api.skapi.UserRegisterRequest;

public class LoginScreen extends BaseScreen implements TextWatcher, View.OnClickListener, IAPICallback,
INotificationObserver {

	APIManager apiManager;
	AlertViewFactory alertFactory;
	LocationNotifier locNotifier;
	SKLogger logger;
	FBConnectController fbConnectController;
	NotificationCenter notificationCenter;
	UserAccount acct;
	DeviceInfo devInfo;
	/**
	 * Pending login request; it is nulled once its response is handled, and cancelled in onDestroy
	 * if still pending.
	 */
	UserLoginRequest loginRequest;
	/**
	 * Guest-account request, sent only on the Facebook registration path; it has the same
	 * lifecycle as loginRequest.
	 */
	UserCreateGuestRequest guestRequest;
	Activity activity;
	RelativeLayout mainView;
	ProgressDialog progressDialog;
	EditText email;
	TextView emailError;
	EditText password;
	TextView passwordError;
	Button loginButton;
	Button facebookButton;
	Button forgotPwdButton;
	TextView loginError;
	StackScreen parentScreen;
	/**
	 * These flags mirror whether each error label is shown, so the hide code runs only when a
	 * label is actually visible.
	 */
	boolean emailErrorVisible = false;
	boolean loginErrorVisible = false;
	boolean passwordErrorVisible = false;
	/**
	 * Blocks repeat login and forgot-password taps. onResume clears it, and completedResponse
	 * clears it on every outcome except the status 1 and guest-success paths.
	 */
	boolean buttonTapped = false;

	@Override
	public View getView() {
		return this.mainView;
	}

	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState,
			ViewGroup container, Object args) {
		this.activity = activity;
		
		this.parentScreen = (StackScreen) this.findAncestorScreenOfClass(StackScreen.class);
		
		SKApp application = ((SKApp) activity.getApplication());
		// Fields already set before this call are kept; only null ones are filled from SKApp.
		if (this.logger == null)
			this.logger = application.logger;
		if (this.apiManager == null)
			this.apiManager = application.apiManager;
		if (this.devInfo == null)
			this.devInfo = application.deviceInfo;
		if (this.acct == null)
			this.acct = application.userAcct;
		if (this.locNotifier == null)
			this.locNotifier = application.locNotifier;
		if (this.alertFactory == null)
			this.alertFactory = application.alertFactory;
		if (this.fbConnectController == null)
			this.fbConnectController = application.fbConnectController;
		if (this.notificationCenter == null)
			this.notificationCenter = application.notificationCenter;
		ButtonDrawableFactory df = application.buttonDrawableFactory;
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		this.mainView = (RelativeLayout) inflater.inflate(R.layout.login_screen, container, false);

		this.email = (EditText) this.mainView.findViewById(R.id.login_email_text);
		this.email.addTextChangedListener(this);
		this.emailError = (TextView) this.mainView.findViewById(R.id.login_email_error_text);
		this.password = (EditText) this.mainView.findViewById(R.id.login_password_text);
		this.password.addTextChangedListener(this);
		this.password.setTypeface(Typeface.DEFAULT);
		this.passwordError = (TextView) this.mainView.findViewById(R.id.login_password_error_text);
		this.loginButton = (Button) this.mainView.findViewById(R.id.login_button);
		this.loginButton.setOnClickListener(this);
		// Each button background is built by the shared ButtonDrawableFactory from a decoded
		// bitmap, and b and d are reused for the next button.
		Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.blue_button_small_default);
		Drawable d = df.createButtonDrawable(b);
		this.loginButton.setBackgroundDrawable(d);
		this.loginError = (TextView) this.mainView.findViewById(R.id.login_error_text);
		this.facebookButton = (Button) this.mainView.findViewById(R.id.login_use_facebook_button);
		this.facebookButton.setOnClickListener(this);
		b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_fb_default);
		d = df.createButtonDrawable(b);
		this.facebookButton.setBackgroundDrawable(d);
		this.forgotPwdButton = (Button) this.mainView.findViewById(R.id.login_forgot_pwd_button);
		this.forgotPwdButton.setOnClickListener(this);
		b = BitmapFactory
				.decodeResource(activity.getResources(), R.drawable.gray_button_small_default);
		d = df.createButtonDrawable(b);
		this.forgotPwdButton.setBackgroundDrawable(d);
		
	 	// The screen-view event is logged inside its own start and end session pair, opened and
	 	// closed here.
	 	logger.onStartSession(activity);
	 	HashMap<String, String> loginPageParams = new HashMap<String, String>();
	 	loginPageParams.put("ScreenName", "Login");
	 	logger.onEvent("Registration|ScreenViewed", loginPageParams);
	 	logger.onEndSession(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels whichever requests are still pending, then dismisses the dialog so it does not
		// outlive the screen.
		if (this.loginRequest != null)
			this.apiManager.cancel(this.loginRequest, this);
		if (this.guestRequest != null)
			this.apiManager.cancel(this.guestRequest, this);
		this.loginRequest = null;
		this.guestRequest = null;
		
		if (this.progressDialog != null && this.progressDialog.isShowing())
			this.progressDialog.dismiss();
		// Drops every subscription, including a Facebook connect event that never arrived.
		notificationCenter.removeObserver(this);
	}

	@Override
	public void onResume(Object result) {
		super.onResume(result);
		
		// Returning to this screen, for example from ResetPasswordScreen, clears a stale login
		// error and re-enables the buttons.
		if (this.loginErrorVisible) {
			this.loginError.setVisibility(View.GONE);
			this.loginErrorVisible = false;
		}
		if (this.buttonTapped)
			this.buttonTapped = false;
		return;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every tap, before the button is identified.
		InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 					
		inputMgr.hideSoftInputFromWindow(password.getWindowToken(), 0); 
		// Facebook taps are not guarded by buttonTapped; the login continues in onNotification
		// once the connect event fires.
		if (v == this.facebookButton) {
			notificationCenter.addObserver(this, "FBConnectControllerConnectedEvent");
			fbConnectController.show(activity);
		} else if (v == this.loginButton && !this.buttonTapped) {
			if (loginErrorVisible) {
				loginError.setVisibility(View.GONE);
				loginErrorVisible = false;
			}
			// The request is sent only when both fields pass validation; otherwise formIsValid has
			// already shown the field errors, and buttonTapped stays false.
			if (this.formIsValid()) {
				this.buttonTapped = true;
				// The dialog is indeterminate and not cancellable, so the user waits until
				// completedResponse dismisses it.
				this.progressDialog = ProgressDialog.show(this.activity, "", this.activity
						.getString(R.string.logging_in), true, false);
				this.loginRequest = new UserLoginRequest();
				this.loginRequest.email = this.email.getText().toString();
				this.loginRequest.password = this.password.getText().toString();
				
				// These device fields are the same set sent with the Facebook login and with the
				// guest request.
				this.loginRequest.deviceId = this.devInfo.getDeviceId();
				this.loginRequest.deviceModel = this.devInfo.getDeviceModel();
				this.loginRequest.add = this.devInfo.getAdd();
				this.loginRequest.kcid = this.devInfo.getKcid(R.raw.melmetro_prefs);
				this.apiManager.fetch(this.loginRequest, this);
			}
		} else if (v == this.forgotPwdButton && !this.buttonTapped) {
			this.buttonTapped = true;
			if (this.parentScreen != null)
				this.parentScreen.pushScreen(ResetPasswordScreen.class, null);
		}
		return;
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> eventData) {
		super.onNotification(eventName, eventData);
		if (eventName == "FBConnectControllerConnectedEvent") {
			// Removes this screen from all events, not just the connect event, so a later connect
			// needs a new subscription from onClick.
			this.notificationCenter.removeObserver(this);
			// Builds the same login request as the email path, but authenticated by the Facebook
			// access token from the event data instead of credentials.
			String accessToken = (String) eventData.get("AccessToken");
			this.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getString(R.string.logging_in),
					true, false);
			this.loginRequest = new UserLoginRequest();
			this.loginRequest.facebookAccessToken = accessToken;
			this.loginRequest.deviceId = this.devInfo.getDeviceId();
			this.loginRequest.deviceModel = this.devInfo.getDeviceModel();;
			this.loginRequest.add = this.devInfo.getAdd();
			this.loginRequest.kcid = this.devInfo.getKcid(R.raw.melmetro_prefs);
			this.apiManager.fetch(this.loginRequest, this);
		}
	}
	
	/**
	 * Checks every field without stopping at the first error, so all problems show at once; for
	 * example, an empty email and an empty password show not_empty_error under both fields and
	 * return false.
	 */
	private boolean formIsValid() {
		boolean foundError = false;

		String str = this.email.getText().toString();
		if (str == null || str.length() == 0) {
			emailError.setText(R.string.not_empty_error);
			emailError.setVisibility(View.VISIBLE);
			this.emailErrorVisible = true;
			foundError = true;
		} else if (!EmailValidator.isValid((str))) {
			emailError.setText(R.string.not_valid_email_error);
			emailError.setVisibility(View.VISIBLE);
			this.emailErrorVisible = true;
			foundError = true;
		}

		str = this.password.getText().toString();
		if (str == null || str.length() == 0) {
			this.passwordError.setText(R.string.not_empty_error);
			passwordError.setVisibility(View.VISIBLE);
			this.passwordErrorVisible = true;
			foundError = true;
		}
		return !foundError;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (this.loginErrorVisible) {
			this.loginError.setVisibility(View.GONE);
			this.loginErrorVisible = false;
		}
		// Identifies the edited field by comparing the Editable instance with each field's current
		// text; any edit also hides the login error.
		if (s == this.email.getText()) {
			if (this.emailErrorVisible) {
				this.emailError.setVisibility(View.GONE);
				this.emailErrorVisible = false;
			}
		} else if (s == this.password.getText()) {
			if (this.passwordErrorVisible) {
				this.passwordError.setVisibility(View.GONE);
				this.passwordErrorVisible = false;
			}
		}
		return;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		return;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		return;
	}

	/**
	 * Only the completed response is acted on.
	 */
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		if (request == this.loginRequest) {
			if (response.success) {
				UserLoginResponse resp = (UserLoginResponse) response.responseData;
				// Status 0 signs the user in: the account is cleared before the new session and
				// user info are applied, and then the activity finishes with RESULT_OK.
				if (resp.status.intValue() == 0) { //success
					this.buttonTapped = false;
					this.progressDialog.dismiss();
					this.acct.clear();
					this.acct.updateSession(resp.userId, resp.sessionKeyBase64Enc, 5); //reset reason: user login
					this.acct.updateFromUserInfo(resp.userInfo);
					this.acct.applyChanges();
					this.activity.setResult(Activity.RESULT_OK);
					this.activity.finish();
				} else if (resp.status.intValue() == 1 && loginRequest.facebookUserId != null) {
					if (this.acct.getUserId() == null) {
						this.guestRequest = new UserCreateGuestRequest();
						this.guestRequest.deviceId = this.devInfo.getDeviceId();
						this.guestRequest.deviceModel = this.devInfo.getDeviceModel();
						this.guestRequest.add = this.devInfo.getAdd();
						this.guestRequest.kcid = this.devInfo.getKcid(R.raw.melmetro_prefs);
						// The location fields stay null when no last fix is known.
						Location loc = locNotifier.getLastLocation();
						if (loc != null) {
							this.guestRequest.accuracy = new Double(loc.getAccuracy());
							this.guestRequest.lat = new Double(loc.getLatitude());
							this.guestRequest.lng = new Double(loc.getLongitude());
						}
						this.apiManager.fetch(this.guestRequest, this);
					} else {
						startFBRegistrationFlow();
					}
				} else {
					// Any other status shows the server's errorMsg under the form until the next
					// edit or resume.
					this.buttonTapped = false;
					this.progressDialog.dismiss();
					this.loginError.setText(resp.errorMsg);
					this.loginError.setVisibility(View.VISIBLE);
					this.loginErrorVisible = true;
				}
			} else {
				// A failed response is reported through the shared alert factory.
				this.buttonTapped = false;
				this.progressDialog.dismiss();
				this.alertFactory.showResponseErrorAlert(response);
			}
			// Nulled after every outcome so that onDestroy does not cancel a finished request.
			this.loginRequest = null;
		} else if (request == this.guestRequest) {
			if (response.success) {
				UserCreateGuestResponse resp = (UserCreateGuestResponse) response.responseData;
				this.acct.clear();
				this.acct.updateSession(resp.userId, resp.sessionKeyBase64Enc, 4); //reset reason: new guest account
				this.acct.applyChanges();
				// The new guest session is applied before registration begins.
				this.startFBRegistrationFlow();
			} else {
				this.progressDialog.dismiss();
				this.buttonTapped = false;
				this.alertFactory.showResponseErrorAlert(response);
			}
			this.guestRequest = null;
		}
	}
	
	/**
	 * Copies the Facebook id, session key and secret from loginRequest into the request handed to
	 * PhoneAndZipScreen, so it reads loginRequest and needs that field set when called; the push
	 * is skipped when there is no parent stack.
	 */
	private void startFBRegistrationFlow() {
		this.progressDialog.dismiss();
		UserRegisterRequest req = new UserRegisterRequest();
		req.facebookUserId = loginRequest.facebookUserId;
		req.facebookSessionKey = loginRequest.facebookSessionKey;
		req.facebookSessionSecret = loginRequest.facebookSessionSecret;
		if (this.parentScreen != null)
			this.parentScreen.pushScreen(PhoneAndZipScreen.class, req);
	}

	@Override
	public void refreshImageData() {
		return;
	}
	
	@Override
	public void releaseImageData() {
		return;
	}
}
