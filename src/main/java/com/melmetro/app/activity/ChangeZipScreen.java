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
import com.melmetro.app.application.SKApp;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.fetchers.api.skapi.UserUpdateRequest;
import com.melmetro.app.fetchers.api.skapi.UserUpdateResponse;

/**
 * Screen to allow user to change their zip code
 */
public class ChangeZipScreen extends BaseScreen implements TextWatcher, IAPICallback {
	
	/**
	 * Holds the activity from onCreateScreen for system services and strings in the click
	 * listener.
	 */
	Activity activity;						///< activity instance
	RelativeLayout mainView;				///< main view for this screen
	EditText zipCode;						///< editable for zip code
	TextView zipError;						///< error text for zip code
	boolean errorVisible;					///< whether we're showing an error for zip
	TextView changeZipError;				///< error string display for zip
	APIManager apiManager;					///< API manager instance
	Button nextButton;						///< next button for this page
	UserUpdateRequest changeZipReq;	///< request object for change zip api call
	ProgressDialog changeDialog;			///< wait dialog for change zip process in progress
	UserAccount userAcct;					///< user account
	AlertViewFactory alertFactory;			///< alert factory instance

	/*
	 * constructor
	 */
	public ChangeZipScreen() {
		errorVisible = false;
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
		mainView = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.change_zip_screen, viewGroup, false);
		// init zip field
		zipCode = (EditText)mainView.findViewById(R.id.change_zip_code_text);
		// This screen watches its own field so that any edit clears the shown errors.
		zipCode.addTextChangedListener(this);	    
	    // init error field
	    zipError = (TextView)mainView.findViewById(R.id.zip_error_text);
        changeZipError = (TextView)mainView.findViewById(R.id.change_zip_error_text);
        // init next button
        nextButton = (Button)mainView.findViewById(R.id.change_zip_next_button);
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
		if (changeZipReq != null)
			apiManager.cancel(changeZipReq, this);
		changeZipReq = null;
		if (changeDialog != null)
			changeDialog.dismiss();
	}
	
	/**
	 * clickListener for submit button
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// close softkeyboard if it's up
	        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // The keyboard is hidden so the error text under the field can be seen.
	        imm.hideSoftInputFromWindow(zipCode.getWindowToken(), 0);
			// remove prior error message
			if (errorVisible) {
				changeZipError.setVisibility(View.GONE);
				errorVisible = false;
			}
			// verify form fields
			if (!formIsValid())
				return;
			// show the wait dialog
			if (changeDialog == null)
				changeDialog = ProgressDialog.show(activity, "", activity.getString(R.string.updating_zip_code), true, false);
			else
				changeDialog.show();
			// make the API call
			changeZipReq = new UserUpdateRequest();
			// The zip is sent as typed, with no trimming or formatting.
			changeZipReq.zipCode = zipCode.getText().toString();
			apiManager.fetch(changeZipReq, ChangeZipScreen.this);
		}
	};
    
	/**
	 * verify the form fields are valid
	 * @return whether form is valid
	 */
	private boolean formIsValid() {
		boolean isError = false;
		// check zip
		String zipCodeStr = zipCode.getText().toString();
		// An empty field shows the empty-field message; the length check runs only on non-empty
		// text.
		if (zipCodeStr == null || zipCodeStr.length() == 0) {
			zipError.setText(R.string.not_empty_error);
			zipError.setVisibility(View.VISIBLE);
			errorVisible = true;
			isError = true;
		}
		else if (zipCodeStr.length() < PhoneAndZipScreen.MIN_ZIP_DIGITS) {
			zipError.setText(R.string.not_valid_zip_error);
			zipError.setVisibility(View.VISIBLE);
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
		// One flag covers both the field error and the server error, so any edit hides both.
		if (errorVisible) {
			changeZipError.setVisibility(View.GONE);
			zipError.setVisibility(View.GONE);
			errorVisible = false;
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
		// result of change zip call
		if (request == changeZipReq) {
			// Dismissed only for the tracked request, so a stale reply does not close a newer wait
			// dialog.
			changeDialog.dismiss();
			if (response.success) {
				UserUpdateResponse changeZipResp = (UserUpdateResponse)response.responseData;
				if (changeZipResp.status.intValue() == 0) {	// success
					// The account gets the zip from the request, because the response does not
					// carry it.
					userAcct.setZipCode(changeZipReq.zipCode);
					userAcct.applyChanges();
					StackScreen ss = (StackScreen)findAncestorScreenOfClass(StackScreen.class);
					if (ss != null) {
						ss.popScreen(null);
					}
				} else {	// error: display message
					changeZipError.setText(changeZipResp.errorMsg);
					changeZipError.setVisibility(View.VISIBLE);
					errorVisible = true;
				}
			} else {	// error, display alert
				alertFactory.showResponseErrorAlert(response);
			}
			// Cleared on every outcome so the next submit makes a new request.
			changeZipReq = null;
		}
	}

	@Override
	public void refreshImageData() {}

	@Override
	public void releaseImageData() {}
}
