/*
 * Collects a phone number and zip code for the registration request passed in as screen arguments,
 * checks them locally and sends the request through APIManager. A tap validates the form, copies
 * the normalised phone number, the zip and any last known location into the request, shows a
 * non-cancelable progress dialog and fetches. completedResponse matches the reply to that request
 * by identity, logs the result, and on status 0 stores the new session in UserAccount and starts
 * VerifyPhoneActivity for a result. Any other status shows the server's error message. As the
 * TextWatcher, the screen hides an error label once the user edits its field.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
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
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.validators.PhoneNumberValidator;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.UserRegisterRequest;
import com.melmetro.app.fetchers.api.skapi.UserRegisterResponse;

/**
 * Registration screen that collects the phone number and zip code.
 * On success it continues with phone number verification.
 */
public class PhoneAndZipScreen extends BaseScreen implements TextWatcher, IAPICallback {
	
	/**
	 * Only the length of the zip text is checked against this value, not its characters.
	 */
	public static int MIN_ZIP_DIGITS = 5;

	SKLogger logger;
	APIManager apiManager;
	LocationNotifier locNotifier;
	UserAccount userAcct;
	AlertViewFactory alertFactory;
	DeviceInfo deviceInfo;

	Activity activity;

	RelativeLayout mainView;

	Button registerButton;

	EditText phoneNum;
	EditText zip;

	TextView phoneError;
	TextView zipError;

	boolean phoneErrorVisible;
	boolean zipErrorVisible;

	/**
	 * Tracks whether the server error label registerError is shown.
	 */
	boolean errorVisible;

	String devicePhoneNumber;

	TextView registerError;

	ProgressDialog registerDialog;

	UserRegisterRequest registerReq; 
	/**
	 * Records whether this request carries a Facebook access token, so the result can be logged as
	 * WithFacebook or FromScratch.
	 */
	boolean registeringUsingFB;

	@Override
	public View getView() {
		return mainView;
	}
	
	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup parentView, Object screenArgs) {
		this.activity = activity;
		
		SKApp application = (SKApp)this.activity.getApplication();

		// Each dependency is taken from the application only when still null, so a value set
		// before onCreateScreen is kept.
		if (logger == null) {
			logger = application.logger;
		}
		if (apiManager == null) {
			apiManager = application.apiManager;
		}
		if (locNotifier == null) {
			locNotifier = application.locNotifier;
		}
		if (userAcct == null) {
			userAcct = application.userAcct;
		}
		if (alertFactory == null) {
			alertFactory = application.alertFactory;
		}
		if (deviceInfo == null) {
			deviceInfo = application.deviceInfo;
		}

		ButtonDrawableFactory buttonFactory = application.buttonDrawableFactory;

		// The same request object is filled in and sent, and its identity is what
		// completedResponse and onDestroy use to recognise this screen's request.
		registerReq = (UserRegisterRequest) screenArgs;
		
		mainView = (RelativeLayout) LayoutInflater.from(this.activity).inflate(R.layout.registration_phone_and_zip, null);

		phoneNum = (EditText) mainView.findViewById(R.id.register_phone_num_text);
		devicePhoneNumber = deviceInfo.getDevicePhoneNumber();
		if (devicePhoneNumber != null) {
			// Pre-fills the field when the device reports its own number.
			phoneNum.setText(PhoneNumberUtils.formatNumber(devicePhoneNumber));
		}
		// The formatting watcher is added before this screen, so it runs first on each edit.
		phoneNum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		phoneNum.addTextChangedListener(this);
		phoneError = (TextView) mainView.findViewById(R.id.register_phone_num_error_text);

		zip = (EditText) mainView.findViewById(R.id.register_zip_text);
		zip.addTextChangedListener(this);
		zipError = (TextView) mainView.findViewById(R.id.register_zip_error_text);

		registerButton = (Button) mainView.findViewById(R.id.register_button);
		registerButton.setOnClickListener(clickListener);

		Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_small_default);
		Drawable d = buttonFactory.createButtonDrawable(b);
		registerButton.setBackgroundDrawable(d);

		registerError = (TextView) mainView.findViewById(R.id.register_error_text);

		// The screen-view event is logged within its own start and end of session.
		logger.onStartSession(activity);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ScreenName", "PhoneAndZipCode");
		logger.onEvent("Registration|ScreenViewed", params);

		logger.onEndSession(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.registerReq != null) {
			// Cancels any pending fetch so no callback arrives for a destroyed screen.
			this.apiManager.cancel(this.registerReq, this);
		}
		if (this.registerDialog != null && this.registerDialog.isShowing()) {
			this.registerDialog.dismiss();
		}
		// Clearing the request means a late response no longer matches the identity check in
		// completedResponse.
		this.registerReq = null;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {


		@Override
		public void onClick(View v) {

			// hide the keyboard
			InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(phoneNum.getWindowToken(), 0);

			if (!buttonTapped) {

				if (errorVisible == true) {
					registerError.setVisibility(View.GONE);
					errorVisible = false;
				}

				// An invalid form returns before the lock is set, so the user can correct the
				// fields and tap again.
				if (!formIsValid()) {
					return;
				}

				buttonTapped = true;

				registerDialog = ProgressDialog.show(
						activity,
						"",
						activity.getString(R.string.registering),
						true,
						false
				);

				// The field may hold formatting characters added by the formatting watcher, so the
				// number is converted with the same argument 1 that formIsValid used.
				registerReq.phoneNumber = PhoneNumberValidator.numberFormattedForNetwork(phoneNum.getText().toString(), 1);
				registerReq.zipCode = zip.getText().toString();

				// If no location is available, don't send location
				Location loc = locNotifier.getLastLocation();
				// Location fields stay as they were in the request when no fix is known.
				if(loc != null) {
					registerReq.accuracy = new Double(loc.getAccuracy());
					registerReq.lat = loc.getLatitude();
					registerReq.lng = loc.getLongitude();
				}

				registeringUsingFB = (registerReq.facebookAccessToken != null);

				// Results arrive in receivedResponse and completedResponse on this screen.
				apiManager.fetch(registerReq, PhoneAndZipScreen.this);
			}
		}
	};

	/**
	 * Blocks a second submission until completedResponse resets it.
	 */
	boolean buttonTapped = false;

	/**
	 * Both fields are always checked, so both errors can appear together: an empty phone and zip
	 * "123" show not_empty_error and not_valid_zip_error and return false. Errors are only shown
	 * here; afterTextChanged hides them.
	 */
	private boolean formIsValid() {

		boolean foundError = false;

		// validate phone

		// phone number cannot be empty
		String phoneText = phoneNum.getText().toString();
		if (phoneText == null || phoneText.length() == 0) {
			phoneError.setText(R.string.not_empty_error);
			phoneError.setVisibility(View.VISIBLE);
			phoneErrorVisible = true;
			foundError = true;
		} else if (!PhoneNumberValidator.isValid(phoneText, 1)) {
			// phone number must be entered in a valid form
			phoneError.setText(R.string.not_valid_phone_error);
			phoneError.setVisibility(View.VISIBLE);
			phoneErrorVisible = true;
			foundError = true;
		}

		// validate zipcode

		// zipcode cannot be empty
		String zipText = zip.getText().toString();
		if (zipText == null || zipText.length() == 0) {
			zipError.setText(R.string.not_empty_error);
			zipError.setVisibility(View.VISIBLE);
			zipErrorVisible = true;
			foundError = true;
		} else if (zipText.length() < PhoneAndZipScreen.MIN_ZIP_DIGITS) {
			// zip cannot be shorter than MIN_ZIP_DIGITS
			zipError.setText(R.string.not_valid_zip_error);
			zipError.setVisibility(View.VISIBLE);
			zipErrorVisible = true;
			foundError = true;
		}

		return !foundError;
	}

	@Override
	public void afterTextChanged(Editable s) {

		if (errorVisible == true) {
			registerError.setVisibility(View.GONE);
			errorVisible = false;
		}

		// Compares by identity against each field's own Editable to tell which field changed.
		if (s == phoneNum.getText() && phoneErrorVisible == true) {
			// they are editing the phone number
			phoneError.setVisibility(View.GONE);
			phoneErrorVisible = false;
		}
		if (s == zip.getText() && zipErrorVisible == true) {
			// they are editing the zip
			zipError.setVisibility(View.GONE);
			zipErrorVisible = false;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// don't care
		return;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// don't care
		return;
	}

	@Override
	public void receivedResponse(IAPIObject request,  DataResponse response) {
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {

		// Responses for any other request object are ignored.
		if (request == this.registerReq) {

			this.registerDialog.dismiss();
			// Unlocked before the result is examined, so the user can retry after an error or a
			// failed request.
			this.buttonTapped  = false;

			if (response.success) {
				UserRegisterResponse resp = (UserRegisterResponse)response.responseData;

				logRegistrationResult(resp, this.registeringUsingFB);

				if (resp.status.intValue() == 0) {
					userAcct.clear();
					// The session is replaced only after clear, and applyChanges then commits the
					// updates.
					userAcct.updateSession(resp.userId, resp.sessionKeyBase64Enc, 4); //reset reason: user register
					userAcct.updateFromUserInfo(resp.userInfo);
					userAcct.applyChanges();

					// continue with phone number verification
					Intent intent = new Intent(activity, VerifyPhoneActivity.class);
					intent.putExtra(VerifyPhoneActivity.FROM_SCREEN, "Registration");
					// Request code 1 is the code used when starting the verification activity.
					activity.startActivityForResult(intent, 1);

				} else {
					registerError.setText(resp.errorMsg);
					registerError.setVisibility(View.VISIBLE);
					errorVisible = true;
				}
			} else {
				// request failed
				alertFactory.showResponseErrorAlert(response);
			}
		}
	}

	/**
	 * Maps the numeric status to a label, with any code not listed becoming "Unknown". For
	 * example, status 4 sent with a Facebook token logs Status=PhoneNumberInUse and
	 * Registered=WithFacebook.
	 */
	private void logRegistrationResult(UserRegisterResponse response, boolean registeredUsingFB){
		String statusMessage;
		// status is an Integer; the switch unboxes it.
		switch (response.status){
		case 5:
			statusMessage = "EmailInUse";
			break;
		case 2:
			statusMessage = "FacebookIdInUse";
			break;
		case 1:
			statusMessage = "InvalidPassword";
			break;
		case 4:
			statusMessage = "PhoneNumberInUse";
			break;
		case 3:
			statusMessage = "PhoneNumberMissing";
			break;
		case 0:
			statusMessage = "Success";
			break;
		default:
			statusMessage = "Unknown";
			break;
		}
		String registered;
		if (registeredUsingFB) {
			registered = "WithFacebook";
		} else {
			registered = "FromScratch";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Status", statusMessage);
		params.put("Registered", registered);
		logger.onEvent("Registration|Result", params);
	}

	@Override
	public void refreshImageData() {
		
	}

	@Override
	public void releaseImageData() {
		
	}

}
