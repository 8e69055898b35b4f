package com.melmetro.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordResponse;

/**
 * Screen to allow user to change their password
 */
public class ChangePasswordScreen extends BaseScreen implements TextWatcher, IAPICallback {
	
	/** number of failed attempts to change password before we log user out */
	public static final int MAX_FAILED_CHANGE_PWD_COUNT_BEFORE_LOGOUT = 5;
	
	/**
	 * Holds the activity from onCreateScreen; the click listener and the failure alert use it to
	 * reach system services and strings.
	 */
	Activity activity;				///< activity instance
	EditText currPwd;				///< editable for current password
	TextView currPwdError;			///< error string display for current password
	boolean currPwdErrorVisible;	///< whether we're showing an error for current password
	EditText newPwd;				///< editable for new password
	TextView newPwdError;			///< error string display for new password
	boolean newPwdErrorVisible;		///< whether we're showing an error for new password
	EditText retypePwd;				///< editable for retype new password
	TextView retypePwdError;		///< error string display for retype new password
	boolean retypePwdErrorVisible;	///< whether we're showing an error for retype new password
	TextView changePwdError;		///< error string display for change password
	boolean changePwdErrorVisible;	///< whether we're showing an error for change password
	RelativeLayout mainView;		///< main view for this screen
	APIManager apiManager;			///< API manager instance
	UserChangePasswordRequest changePwdReq;	///< request object for change password api call
	ProgressDialog changeDialog;	///< wait dialog for change password process in progress
	UserAccount userAcct;			///< user account
	AlertViewFactory alertFactory;	///< alert factory instance
	Dialog alertDialog;				///< alert dialog instance
	StackScreen parentScreen;		///< parent screen of this screen

	/*
	 * constructor
	 */
	public ChangePasswordScreen() {
		currPwdErrorVisible = false;
		newPwdErrorVisible = false;
		retypePwdErrorVisible = false;
		changePwdErrorVisible = false;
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
		// save reference to our parent screen
		parentScreen = (StackScreen)findAncestorScreenOfClass(StackScreen.class);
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
		mainView = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.change_password_screen, viewGroup, false);
		// init fields
		currPwd = (EditText)mainView.findViewById(R.id.change_pwd_curr_pwd_text);
		currPwd.addTextChangedListener(this);
		// The fields get the default typeface again, so password fields show in the same face as
		// the rest of the form.
		currPwd.setTypeface(Typeface.DEFAULT);
		newPwd = (EditText)mainView.findViewById(R.id.change_pwd_new_pwd_text);
		newPwd.addTextChangedListener(this);
		newPwd.setTypeface(Typeface.DEFAULT);
		retypePwd = (EditText)mainView.findViewById(R.id.change_pwd_retype_pwd_text);
		retypePwd.addTextChangedListener(this);
		retypePwd.setTypeface(Typeface.DEFAULT);
		Button button = (Button)mainView.findViewById(R.id.change_pwd_next_button);
        button.setOnClickListener(clickListener);
        Bitmap normalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_small_default);
        Drawable buttonDrawable = buttonDrawableFactory.createButtonDrawable(normalBitmap);
        button.setBackgroundDrawable(buttonDrawable);
		// init error fields
		currPwdError = (TextView)mainView.findViewById(R.id.change_pwd_curr_pwd_error_text);
		newPwdError = (TextView)mainView.findViewById(R.id.change_pwd_new_pwd_error_text);
		retypePwdError = (TextView)mainView.findViewById(R.id.change_pwd_retype_pwd_error_text);
		changePwdError = (TextView)mainView.findViewById(R.id.change_pwd_error_text);
    }
	
	/* (non-Javadoc)
	 * @see com.melmetro.app.activity.BaseScreen#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel any in-progress actions
		if (changePwdReq != null)
			apiManager.cancel(changePwdReq, this);
		if (changeDialog != null)
			changeDialog.dismiss();
		// Cleared even when no request was pending, so a later completedResponse with an old
		// request fails the identity check.
		changePwdReq = null;
	}
	
	/**
	 * clickListener for submit button
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// close keyboard so we can see errors
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before validation, so the error texts below the fields are
			// not covered.
			imm.hideSoftInputFromWindow(currPwd.getWindowToken(), 0);
			// remove prior error messages
			if (changePwdErrorVisible) {
				// Only the server error line is cleared here; field errors stay until their own
				// field is edited in afterTextChanged.
				changePwdError.setVisibility(View.GONE);
				changePwdErrorVisible = false;
			}
			// verify form fields
			if (!formIsValid())
				return;
			// show the wait dialog
			if (changeDialog == null)
				changeDialog = ProgressDialog.show(activity, "", activity.getString(R.string.updating_pwd), true, false);
			else
				changeDialog.show();
			// make the API call
			changePwdReq = new UserChangePasswordRequest();
			// A new request object is made on each submit; completedResponse matches replies by
			// identity against this field.
			changePwdReq.newPassword = newPwd.getText().toString();
			changePwdReq.oldPassword = currPwd.getText().toString();
			apiManager.fetch(changePwdReq, ChangePasswordScreen.this);
		}
	};
    
	/**
	 * verify the form fields are valid
	 * @return whether form is valid
	 */
	private boolean formIsValid() {
		// All three checks always run, so every bad field shows its error at once and not only the
		// first.
		boolean isError = false;
		String curr;
		// check currPwd
		if (currPwd.getText().length() == 0) {
			currPwdError.setVisibility(View.VISIBLE);
			currPwdErrorVisible = true;
			isError = true;
		}
		// check newPwd
		curr = newPwd.getText().toString();
		// The new password needs at least 6 characters; 5 shows the error and 6 passes.
		if (curr == null || curr.length() < 6) {
			newPwdError.setVisibility(View.VISIBLE);
			newPwdErrorVisible = true;
			isError = true;
		}
		// check retypePwd
		String retype = retypePwd.getText().toString();
		// The retyped text must match the new password exactly, case included; two empty fields
		// match here but already fail the length check.
		if (retype == null || !retype.equals(curr)) {
			retypePwdError.setVisibility(View.VISIBLE);
			retypePwdErrorVisible = true;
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
		// Matched by Editable identity, since this one watcher listens to all three fields.
		if (s == currPwd.getText()) {
			if (currPwdErrorVisible) {
				currPwdError.setVisibility(View.GONE);
				currPwdErrorVisible = false;
			}
		} else if (s == newPwd.getText()) {
			if (newPwdErrorVisible) {
				newPwdError.setVisibility(View.GONE);
				newPwdErrorVisible = false;
			}
		} else if (s == retypePwd.getText()) {
			if (retypePwdErrorVisible) {
				retypePwdError.setVisibility(View.GONE);
				retypePwdErrorVisible = false;
			}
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
		// Dismissed before the request check, so any completed request closes the wait dialog.
		changeDialog.dismiss();
		// result of change password call
		if (request == changePwdReq) {
			if (response.success) {
				UserChangePasswordResponse changePwdResp = (UserChangePasswordResponse)response.responseData;
				// A successful transport can still carry a refused change; status 0 alone counts
				// as success.
				if (changePwdResp.status.intValue() == 0) {	// success
					// reset failed attempt count in local storage
					userAcct.setFailedChangePasswordCount(0);
					// The failure count is saved at once on both branches, so it carries across
					// screens and restarts.
					userAcct.applyChanges();
					// pop to previous screen
					if (parentScreen != null )
						parentScreen.popScreen(null);
				} else {	// error: start tracking count, log out if at limit
					int count = userAcct.getFailedChangePasswordCount();
					count++;
					userAcct.setFailedChangePasswordCount(count);
					userAcct.applyChanges();
					// From the fifth failure on, with the limit at 5, the user sees the logout
					// alert and not the server message.
					if (count >= MAX_FAILED_CHANGE_PWD_COUNT_BEFORE_LOGOUT) {
						// Kept so the dialog listener acts only on this alert.
						alertDialog = alertFactory.showCustomAlert(
								activity.getString(R.string.oops_title),
								activity.getString(R.string.too_many_failed_attempts), false,
								activity.getString(R.string.ok), dialogClickListener,
								null, null, null, null);
					}
					else {
						changePwdError.setText(changePwdResp.errorMsg);
						changePwdError.setVisibility(View.VISIBLE);
						changePwdErrorVisible = true;
					}
				}
			} else {	// error, display alert
				// Transport failures leave the failure count unchanged; only refusals from the
				// server count.
				alertFactory.showResponseErrorAlert(response);
			}
			// Cleared on every outcome so a new submit starts a new request.
			changePwdReq = null;
		}
	}
	
	/**
	 * clickListener for dialog
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// parent screen is logged out from this dialog
			if (dialog == alertDialog) {
				if(parentScreen != null ) {
					// The "logout" argument tells the parent screen to log the user out when this
					// screen is popped.
					parentScreen.popScreen("logout");
				}
			}
		}
	};

	@Override
	public void refreshImageData() {}

	@Override
	public void releaseImageData() {}
}
