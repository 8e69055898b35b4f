/*
 * Lets the user change the account phone number. The field is reformatted as the user types. The
 * Next button validates the number against the account's country and sends a
 * UserChangePhoneNumberRequest carrying the number in network format. On status 0,
 * completedResponse saves the new number and its verified flag to UserAccount and pops the screen;
 * otherwise it shows the server message or a generic retry text. Editing the field hides any
 * visible error.
 */
package com.melmetro.app.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.validators.PhoneNumberValidator;
import com.melmetro.app.widget.SKButton;

import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.ClientFlags;

/**
 * Allow user to change phone number
 */
public class ChangePhoneScreen extends AppScreen implements TextWatcher, IAPICallback {
	EditText phoneNum;
	TextView phoneError;
	TextView changePhoneError;

	/**
	 * errorVisible is set both when validation shows phoneError and when a server reply shows
	 * changePhoneError.
	 */
	boolean errorVisible =  false;
	boolean phoneErrorVisible =  false;

	APIManager apiManager;
	UserAccount userAcct;
	AlertViewFactory alertFactory;
	FrameConfigurator frameConfig;
	ButtonDrawableFactory buttonFactory;

	SKButton nextButton;
	/**
	 * Non-null only while a request is pending. onDestroy relies on this to decide whether the
	 * progress dialog is still open.
	 */
	SKAPI.UserChangePhoneNumberRequest changeNumReq;
	ProgressDialog changeDialog;
	ClientFlags clientFlags;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String,String> screenArgs) {
		apiManager = screenGlobals.apiManager;
		userAcct = screenGlobals.userAccount;
		alertFactory = screenGlobals.alertFactory;
		buttonFactory = screenGlobals.buttonDrawableFactory;
		frameConfig = screenGlobals.frameConfigurator;
		clientFlags = screenGlobals.clientFlagsManager.clientFlags;
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.change_phone_screen, container, false);
		appScreenHeader.setText(getResourceString(R.string.change_phone_number_screen_title));

		phoneNum = (EditText) mainView.findViewById(R.id.change_phone_num_text);
		// The formatting watcher is added before this screen, so it runs first on each change;
		// this screen's own watcher only clears errors.
		phoneNum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		phoneNum.addTextChangedListener(this);
		phoneError = (TextView) mainView.findViewById(R.id.phone_num_error_text);
		
		nextButton = (SKButton) mainView.findViewById(R.id.change_phone_next_button);
		nextButton.setOnClickListener(clickListener);
		
		changePhoneError = (TextView) mainView.findViewById(R.id.change_phone_error_text);
		return mainView;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == nextButton) {
				// Dismiss keyboard
				InputMethodManager inputMgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputMgr.hideSoftInputFromWindow(phoneNum.getWindowToken(), 0);
				
				// Hide prev error
				if (errorVisible) {
					changePhoneError.setVisibility(View.GONE);
					errorVisible = false;
				}
				
				if (formIsValid()) {
					// Init the changing num request
					changeNum();
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending request and closes its dialog. When no request is pending,
		// completedResponse has already dismissed the dialog.
		if (changeNumReq != null) {
			apiManager.cancel(changeNumReq, this);
			changeDialog.dismiss();
		}
		changeNumReq = null;
	}
	
	/**
	 * Shows a progress dialog that cannot be cancelled, creating it on first use and reusing it
	 * after. It then converts the typed number to network format using the account's country.
	 * completedResponse later saves newPhoneNumber from this same request object.
	 */
	private void changeNum() {
		if (changeDialog == null) {
			changeDialog = ProgressDialog.show(getContext(), "", getResourceString(R.string.user_account_phone_status_message), true, false);
		} else {
			changeDialog.show();
		}
		
		changeNumReq = new SKAPI.UserChangePhoneNumberRequest();
		
		String number = phoneNum.getText().toString();
		String country = userAcct.getCountry();
		String numInNetworkFormat = PhoneNumberValidator.numberFormattedForNetwork(number, country);
		changeNumReq.newPhoneNumber = numInNetworkFormat;
		
		apiManager.fetch(changeNumReq, this);
	}
	
	/**
	 * Only one check applies. An empty field gets the empty-field text, and any other text is
	 * checked with PhoneNumberValidator for the account's country. Both failures use the same
	 * phoneError label with different messages.
	 */
	private boolean formIsValid() {
		boolean valid = true;
		boolean foundError = false;
		String numberText = phoneNum.getText().toString();
		if (numberText == null || numberText.length() == 0) {
			phoneError.setText(R.string.common_empty_field_error_text);
			phoneError.setVisibility(View.VISIBLE);
			errorVisible = true;
			foundError = true;
		} else if (!PhoneNumberValidator.isValid(numberText, userAcct.getCountry())) {
			phoneError.setText(R.string.user_account_invalid_phone_error_text);
			phoneError.setVisibility(View.VISIBLE);
			errorVisible = true;
			foundError = true;
		}
		
		if (foundError) {
			valid = false;
		}

		return valid;
	}
	
	public void afterTextChanged(Editable s) {
		// Any edit hides both labels together, because the flags do not record which label is
		// showing.
		if (errorVisible || phoneErrorVisible) {
			changePhoneError.setVisibility(View.GONE);
			phoneError.setVisibility(View.GONE);
			errorVisible = false;
			phoneErrorVisible = false;
		}
		
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	// IAPICallback methods

	@Override
	public void receivedResponse(IAPIObject obj, DataResponse response) {}

	@Override
	public void completedResponse(IAPIObject obj, DataResponse response) {
		// Replies for any other request are ignored, including closing the dialog.
		if (obj == changeNumReq) {
			changeDialog.dismiss();
			// Completed changing phone number
			if (response.success) {
				SKAPI.UserChangePhoneNumberResponse resp = (SKAPI.UserChangePhoneNumberResponse)response.responseData;
				if (resp.status.intValue() == 0) {
					// Saves the network-format number that was sent, not the typed text, together
					// with the server's verification flag.
					userAcct.setPhoneNumber(changeNumReq.newPhoneNumber);
					userAcct.setPhoneVerified(resp.isVerified);
					userAcct.save();
					
					// Return to previous screen
					popScreen();
				} else {
					// Show error message
					if (resp.errorMsg != null && resp.errorMsg.length() > 0) {
						changePhoneError.setText(resp.errorMsg);
					} else {
						changePhoneError.setText(R.string.user_account_please_try_again);
					}
					changePhoneError.setVisibility(View.VISIBLE);
					errorVisible = true;
				}
			} else {
				// Show error dialog
				alertFactory.showResponseErrorAlert(response);
			}
			// Cleared so that onDestroy neither cancels the finished request nor dismisses the
			// dialog again.
			changeNumReq = null;
		}
	}
}
