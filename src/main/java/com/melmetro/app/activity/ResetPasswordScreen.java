/*
 * Takes an email address, checks it on the device, and sends a reset-password request to the API,
 * then shows the server's message or error in an alert. onCreateScreen must run first: it takes
 * the API manager, device info and alert factory from the application, inflates the layout, and
 * wires up the text watcher and the button listener. A button tap hides the keyboard, clears any
 * error that is showing, validates the field, then opens a progress dialog and starts the fetch.
 * The pending request in resetReq is shared by the click handler, completedResponse and onDestroy,
 * which use it to match the response and to cancel a fetch that is still running.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.validators.EmailValidator;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordResponse;

/**
 * Screen for a user to enter an email and have a reset password executed on it.
 * 
 */
public class ResetPasswordScreen extends BaseScreen implements TextWatcher,
		IAPICallback {

	/* The main parent view for this screen. */
	RelativeLayout mainView;

	/* The parent activity for this screen. */
	Activity activity;

	/* Email */
	EditText email;
	/**
	 * Tracks whether the error label is showing, so the click and text-change handlers only hide
	 * it when it is actually visible.
	 */
	boolean emailErrorVisible = false;
	TextView emailError;

	/* Pref info needed to send things to the API. */
	DeviceInfo devInfo;
	APIManager apiManager;

	/* API Fetch */
	ProgressDialog progressDialog;
	/**
	 * Set only while a fetch is in flight. It is cleared when the response completes or the screen
	 * is destroyed, and completedResponse matches against it by identity.
	 */
	UserResetPasswordRequest resetReq;

	/* The alerts */
	AlertViewFactory alertFactory;

	/* Main reset pwd button. */
	Button resetPwdButton;
	
	View.OnClickListener viewClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			
	        // Take the keyboard down.
			InputMethodManager inputMgr 
				= (InputMethodManager)activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the email field's window token to close the soft keyboard before validation and
			// the dialog appear.
			inputMgr.hideSoftInputFromWindow(
					email.getWindowToken(), 
					0);
			
			if (emailErrorVisible) {
				emailError.setVisibility(View.GONE);
				emailErrorVisible = false;
			}
			
			// Check if form is valid.
			if (formIsValid()) {
				
				// The dialog is indeterminate and cannot be cancelled by the user, so it stays up
				// until completedResponse or onDestroy dismisses it.
				progressDialog = ProgressDialog.show(activity, "", activity
						.getString(R.string.please_wait), true, false);
				
				// Each valid tap builds a fresh request. Because completedResponse compares by
				// identity, a response for an earlier request is ignored.
				resetReq = new UserResetPasswordRequest();
				resetReq.deviceId = devInfo.getDeviceId();
				resetReq.email = email.getText().toString();
				apiManager.fetch(resetReq, ResetPasswordScreen.this);
				
			}
		}
		
	};
	
	/* #######################################
	 * IBaseScreen Protocol functions
	 * #######################################
	 */
	public View getView() {

		return mainView;
	}

	@Override
	public void onCreateScreen(Activity activity, Bundle parameters,
			ViewGroup parentView, Object args) {

		this.activity = activity;
		SKApp app = (SKApp) activity.getApplication();
		if (apiManager == null) {
			apiManager = app.apiManager;
		}

		if (devInfo == null) {
			devInfo = app.deviceInfo;
		}
		
		if (alertFactory == null) {
			alertFactory = app.alertFactory;
		}
		
		ButtonDrawableFactory buttonFactory = app.buttonDrawableFactory;
        
		// Now inflate the view from the xml file.
		mainView = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.reset_password_screen, parentView, false);

		// Grab the email.
		email = (EditText) mainView.findViewById(R.id.reset_pwd_email_text);
		// The screen itself is the watcher, so afterTextChanged can hide a validation error as
		// soon as the user edits the field.
		email.addTextChangedListener(this);

		emailError = (TextView) mainView
				.findViewById(R.id.reset_pwd_email_error_text);
		
		// Perform the handler function on the button.
		resetPwdButton = (Button) mainView.findViewById(R.id.reset_pwd_next_button);
		resetPwdButton
				.setOnClickListener(viewClickListener);
		// Make the drawable.
		Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.blue_button_small_default);
		Drawable d = buttonFactory.createButtonDrawable(b);
		resetPwdButton.setBackgroundDrawable(d);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Let the API know to cancel any fetch that may still be pending.
		if (resetReq != null) {
			apiManager.cancel(resetReq, this);
			// The dialog only exists while a request is pending, so it is closed here to avoid
			// leaving it attached to a destroyed screen.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		resetReq = null;
	}

	/* #######################################
	 * Validation functions
	 * #######################################
	 */
	private boolean formIsValid() {

		boolean foundError = false;

		String emailText = email.getText().toString();
		// Only one message is shown at a time. An empty field gets the not-empty error, and the
		// format check runs only on non-empty text.
		if ((emailText == null) || (emailText.length() == 0)) {
			emailError.setText(R.string.not_empty_error);
			emailError.setVisibility(View.VISIBLE);
			emailErrorVisible = true;
			foundError = true;
		} else if (!EmailValidator.isValid(emailText)) {
			emailError.setText(R.string.not_valid_email_error);
			emailError.setVisibility(View.VISIBLE);
			emailErrorVisible = true;
			foundError = true;
		}

		// Returns true only when neither check set an error, and only then does the click handler
		// start a fetch.
		return !foundError;
	}

	/* #######################################
	 * TextWatcher Protocol functions
	 * #######################################
	 */
	public void afterTextChanged(Editable text) {

		// The identity comparison makes sure only edits to the email field's own Editable hide the
		// error.
		if ((text == email.getText()) && emailErrorVisible) {
			emailError.setVisibility(View.GONE);
			emailErrorVisible = false;
			return;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}

	/* #######################################
	 * IAPICallback functions
	 * #######################################
	 */
	public void receivedResponse(IAPIObject request, DataResponse response) {

	}

	public void completedResponse(IAPIObject request, DataResponse response) {

		// Ignores callbacks for any request other than the current one, such as a request that was
		// replaced or cancelled.
		if (request == resetReq) {
			progressDialog.dismiss();

			if (response.success) {
				UserResetPasswordResponse resp = (UserResetPasswordResponse) response.responseData;
				// On success the alert shows the message and dismiss-button label supplied by the
				// server response.
				alertFactory.showCustomAlert(null, resp.message, false,
						resp.dismissButtonLabel, null, null, null, null, null);
			} else {
				alertFactory.showResponseErrorAlert(response);
			}
			// Clearing the request means a later onDestroy will not try to cancel a fetch that has
			// already finished.
			resetReq = null;
		}
	}

	public void refreshImageData() {

	}

	public void releaseImageData() {

	}
}
