package com.melmetro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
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
import com.melmetro.app.application.SKApp;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.validators.PhoneNumberValidator;

/**
 * Screen to allow user to change their phone number
 */
public class ChangePhoneScreen extends BaseScreen implements TextWatcher, IAPICallback {
	
	/**
	 * Holds the activity from onCreateScreen for system services and strings in the click
	 * listener.
	 */
	Activity activity;						///< activity instance
	RelativeLayout mainView;				///< main view for this screen
	boolean errorVisible;					///< whether we're showing an error for change phone number
	TextView changePhoneError;				///< error string display for change phone number
	APIManager apiManager;					///< API manager instance
	Button nextButton;						///< next button for this page
	SKAPI.UserChangePhoneNumberRequest changeNumReq;	///< request object for change phone num api call
	ProgressDialog changeDialog;			///< wait dialog for change phone number process in progress
	EditText phoneNum;						///< editable for phone number
	TextView phoneError;					///< error string display for phone number error text
	boolean phoneErrorVisible;				///< whether we're showing an error for phone number
	UserAccount userAcct;					///< user account
	AlertViewFactory alertFactory;			///< alert factory instance

	/*
	 * constructor
	 */
	public ChangePhoneScreen() {
		errorVisible = false;
		phoneErrorVisible = false;
	}
	
	/* (non-Javadoc)
	 * @see com.melmetro.app.activity.BaseScreen#getView()
	 */
	@Override
	public View getView() {
		return mainView;
	}

	/* (non-Javadoc)
	 * @see com.melmetro.app.activity.BaseScreen#onCreateScreen(android.app.Activity, android.os.Bundle, android.view.ViewGroup, java.lang.Object)
	 */
	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup viewGroup, Object objectArgs) {
		this.activity = activity;
		// save references to necessary singleton objects
		SKApp app = (SKApp)activity.getApplication();
		// Fields set before onCreateScreen are kept; only null ones are filled from the
		// application.
		if (apiManager == null)
			apiManager = app.apiManager;
		if (userAcct == null)
			userAcct = app.userAcct;
		if (alertFactory == null)
			alertFactory = app.alertFactory;
		ButtonDrawableFactory buttonDrawableFactory = app.buttonDrawableFactory;
		// create the main view
		mainView = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.change_phone_screen, viewGroup, false);
		// init phone number field and listener
		phoneNum = (EditText)mainView.findViewById(R.id.change_phone_num_text);
		// The formatting watcher goes first, so this screen's watcher runs after the number is
		// formatted.
		phoneNum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		phoneNum.addTextChangedListener(this);	    
	    // init error fields
	    phoneError = (TextView)mainView.findViewById(R.id.phone_num_error_text);
        changePhoneError = (TextView)mainView.findViewById(R.id.change_phone_error_text);
        // init next button
        nextButton = (Button)mainView.findViewById(R.id.change_phone_next_button);
        nextButton.setOnClickListener(clickListener);
        Bitmap normalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_small_default);
        Drawable buttonDrawable = buttonDrawableFactory.createButtonDrawable(normalBitmap);
        nextButton.setBackgroundDrawable(buttonDrawable);
    }
	
	/* (non-Javadoc)
	 * @see com.melmetro.app.activity.BaseScreen#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel any in-progress actions
		if (changeNumReq != null) {
			apiManager.cancel(changeNumReq, this);
			changeDialog.dismiss();
		}
		changeNumReq = null;
	}
	
	/**
	 * clickListener for submit button
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// close softkeyboard if it's up
	        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // The keyboard is hidden so the error text under the field can be seen.
	        imm.hideSoftInputFromWindow(phoneNum.getWindowToken(), 0);
			// remove prior error message
			if (errorVisible) {
				changePhoneError.setVisibility(View.GONE);
				errorVisible = false;
			}
			// verify form fields
			if (!formIsValid())
				return;
			// show the wait dialog
			if (changeDialog == null)
				changeDialog = ProgressDialog.show(activity, "", activity.getString(R.string.updating_phone_num), true, false);
			else
				changeDialog.show();
			// make the API call
			changeNumReq = new SKAPI.UserChangePhoneNumberRequest();
			// The number is sent in network form, not as formatted on screen, and the same value
			// is later saved to the account.
			changeNumReq.newPhoneNumber = PhoneNumberValidator.numberFormattedForNetwork(phoneNum.getText().toString(), 1);
			apiManager.fetch(changeNumReq, ChangePhoneScreen.this);
		}
	};
    
	/**
	 * verify the form fields are valid
	 * @return whether form is valid
	 */
	private boolean formIsValid() {
		boolean isError = false;
		// check phone number
		String phoneNumStr = phoneNum.getText().toString();
		// An empty field shows the empty-field message; the format check runs only on non-empty
		// text.
		if (phoneNumStr == null || phoneNumStr.length() == 0) {
			phoneError.setText(R.string.not_empty_error);
			phoneError.setVisibility(View.VISIBLE);
			// Field errors set errorVisible, not phoneErrorVisible, so afterTextChanged hides both
			// texts on the next edit.
			errorVisible = true;
			isError = true;
		}
		else if (!PhoneNumberValidator.isValid(phoneNumStr, 1)) {
			phoneError.setText(R.string.not_valid_phone_error);
			phoneError.setVisibility(View.VISIBLE);
			errorVisible = true;
			isError = true;
		}
		return !isError;
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	public void afterTextChanged(Editable s) {
		// Any edit hides both the field error and the server error together.
		if (errorVisible || phoneErrorVisible) {
			changePhoneError.setVisibility(View.GONE);
			phoneError.setVisibility(View.GONE);
			errorVisible = false;
			phoneErrorVisible = false;
		}
	}
	
    /* (non-Javadoc)
     * @see com.melmetro.app.fetchers.api.IAPICallback#receivedResponse(com.melmetro.app.fetchers.api.IAPIObject, com.melmetro.app.fetchers.DataResponse)
     */
	public void receivedResponse(IAPIObject request, DataResponse response) {}

	/* (non-Javadoc)
	 * @see com.melmetro.app.fetchers.api.IAPICallback#completedResponse(com.melmetro.app.fetchers.api.IAPIObject, com.melmetro.app.fetchers.DataResponse)
	 */
	public void completedResponse(IAPIObject request, DataResponse response) {
		// result of change phone number call
		if (request == changeNumReq) {
			// Dismissed only for the tracked request, so a stale reply does not close a newer wait
			// dialog.
			changeDialog.dismiss();
			if (response.success) {
				SKAPI.UserChangePhoneNumberResponse changeNumResp = (SKAPI.UserChangePhoneNumberResponse)response.responseData;
				if (changeNumResp.status.intValue() == 0) {	// success
					// Saved from the request, because the response gives only the verified flag
					// and not the number.
					userAcct.setPhoneNumber(changeNumReq.newPhoneNumber);
					userAcct.setPhoneVerified(changeNumResp.isVerified);
					userAcct.applyChanges();
					StackScreen ss = (StackScreen)findAncestorScreenOfClass(StackScreen.class);
					if (ss != null) {
						ss.popScreen(null);
					}
				} else {	// error: display message
					// A null or empty server message falls back to a generic retry text.
					if (changeNumResp.errorMsg == null || changeNumResp.errorMsg.length() <= 0) {
						changePhoneError.setText(R.string.please_try_again);
					} else {
						changePhoneError.setText(changeNumResp.errorMsg);
					}
					changePhoneError.setVisibility(View.VISIBLE);
					errorVisible = true;
				}
			} else {	// error, display alert
				alertFactory.showResponseErrorAlert(response);
			}
			// Cleared on every outcome so the next submit makes a new request.
			changeNumReq = null;
		}
	}

	@Override
	public void refreshImageData() {}

	@Override
	public void releaseImageData() {}
}
