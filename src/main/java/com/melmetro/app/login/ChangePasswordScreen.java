/*
 * Lets the user change their password. createScreen wires three password fields, their error
 * labels and a header save button. The click listener validates the form and sends a
 * UserChangePasswordRequest through APIManager, and completedResponse handles the reply. Boolean
 * flags track which error labels are visible, and editing a field hides its label again. A
 * failed-attempt counter is saved in UserAccount: success resets it, and reaching
 * MAX_FAILED_CHANGE_PWD_COUNT_BEFORE_LOGOUT shows an alert whose button pops the screen with
 * "logout".
 */
package com.melmetro.app.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordResponse;

/**
 * Allow user to change password
 */
public class ChangePasswordScreen extends AppScreen implements TextWatcher, IAPICallback {
	EditText currPwd;
	EditText newPwd;
	EditText retypePwd;
	TextView currPwdError;
	TextView newPwdError;
	TextView retypePwdError;
	TextView changePwdError;

	/**
	 * Each flag mirrors whether its label is shown, so afterTextChanged and the click handler only
	 * change labels that are currently visible.
	 */
	boolean currPwdErrorVisible =  false;
	boolean newPwdErrorVisible =  false;
	boolean retypePwdErrorVisible =  false;
	boolean changePwdErrorVisible = false;

	private APIManager apiManager;
	private UserAccount userAcct;
	private AlertViewFactory alertFactory;

	/**
	 * The request in flight. It is non-null only while waiting for a reply, and completedResponse
	 * matches the reply to it by object identity.
	 */
	UserChangePasswordRequest changePwdReq;
	/**
	 * Created on the first valid save and reused after that. It is dismissed in completedResponse
	 * and in onDestroy.
	 */
	ProgressDialog changeDialog;
	/**
	 * Holds the too-many-failures alert, so dialogClickListener can tell its clicks apart from
	 * those of other dialogs.
	 */
	Dialog alertDialog;
	
	/**
	 * Starting from a saved count of 0, the fifth failed reply raises the count to 5 and shows the
	 * logout alert instead of the inline error.
	 */
	public static final int MAX_FAILED_CHANGE_PWD_COUNT_BEFORE_LOGOUT = 5;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String,String> screenArgs) {
		apiManager = screenGlobals.apiManager;
		userAcct = screenGlobals.userAccount;
		alertFactory = screenGlobals.alertFactory;

	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.change_password_screen, container, false);
		appScreenHeader.setText(R.string.change_password_screen_title);

		currPwd = (EditText) mainView.findViewById(R.id.change_pwd_curr_pwd_text);
		// Each field reports to this screen as a TextWatcher, so afterTextChanged can tell which
		// field changed and hide only that field's error.
		currPwd.addTextChangedListener(this);
		currPwd.setTypeface(Typeface.DEFAULT);
		newPwd = (EditText) mainView.findViewById(R.id.change_pwd_new_pwd_text);
		newPwd.addTextChangedListener(this);
		newPwd.setTypeface(Typeface.DEFAULT);
		retypePwd = (EditText) mainView.findViewById(R.id.change_pwd_retype_pwd_text);
		retypePwd.addTextChangedListener(this);
		retypePwd.setTypeface(Typeface.DEFAULT);
		// The header button is inflated without a parent. afterTextChanged casts it to SKButton,
		// so the root of this layout must be an SKButton.
		appScreenHeaderRightButton = inflater.inflate(R.layout.right_header_save_button, null);
		appScreenHeaderRightButton.setOnClickListener(clickListener);
		
		currPwdError = (TextView) mainView.findViewById(R.id.change_pwd_curr_pwd_error_text);
		newPwdError = (TextView) mainView.findViewById(R.id.change_pwd_new_pwd_error_text);
		retypePwdError = (TextView) mainView.findViewById(R.id.change_pwd_retype_pwd_error_text);
		changePwdError = (TextView) mainView.findViewById(R.id.change_pwd_error_text);
		return mainView;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Dismiss keyboard
			InputMethodManager inputMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputMgr.hideSoftInputFromWindow(currPwd.getWindowToken(), 0);
			
			// Hide prev error
			if (changePwdErrorVisible) {
				changePwdError.setVisibility(View.GONE);
				changePwdErrorVisible = false;
			}
			
			if (ChangePasswordScreen.this.formIsValid()) {
				if (ChangePasswordScreen.this.changeDialog == null) {
					// The dialog is indeterminate and not cancelable, so the user cannot dismiss
					// it and save again while the request is pending.
					ChangePasswordScreen.this.changeDialog = ProgressDialog.show(ChangePasswordScreen.this.getActivity(), "", ChangePasswordScreen.this.getActivity().getString(R.string.change_password_updating_password), true, false);
				} else {
					ChangePasswordScreen.this.changeDialog.show();
				}
				
				// A new request object is built on every save. completedResponse ignores any reply
				// whose object is not the one stored here.
				ChangePasswordScreen.this.changePwdReq = new UserChangePasswordRequest();
				ChangePasswordScreen.this.changePwdReq.newPassword = ChangePasswordScreen.this.newPwd.getText().toString();
				ChangePasswordScreen.this.changePwdReq.oldPassword = ChangePasswordScreen.this.currPwd.getText().toString();
				ChangePasswordScreen.this.apiManager.fetch(ChangePasswordScreen.this.changePwdReq, ChangePasswordScreen.this);
				
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending request registered with this screen and dismisses the progress dialog,
		// so neither outlives the screen.
		if (changePwdReq != null) {
			apiManager.cancel(changePwdReq, this);
		}
		changePwdReq = null;
		if (changeDialog != null) {
			changeDialog.dismiss();
		}
	}
	
	/**
	 * Runs all three checks without stopping at the first failure, so every failing label shows at
	 * once. The current password must not be empty, the new one needs at least 6 characters, and
	 * the retyped one must equal the new one. For example, current "", new "abc", retype "abc"
	 * shows the current and new labels and returns false. This method only ever shows labels;
	 * hiding them is left to afterTextChanged.
	 */
	private boolean formIsValid() {
		boolean valid = true;
		boolean foundError = false;

		if (currPwd.getText().length() == 0) {
			currPwdError.setVisibility(View.VISIBLE);
			currPwdErrorVisible = true;
			foundError = true;
		}
		
		String passwordText = newPwd.getText().toString();
		if (passwordText == null || passwordText.length() < 6) {
			newPwdError.setVisibility(View.VISIBLE);
			newPwdErrorVisible = true;
			foundError = true;
		}
		
		String retypePasswordText = retypePwd.getText().toString();
		if (retypePasswordText == null || !retypePasswordText.equals(passwordText)) {
			retypePwdError.setVisibility(View.VISIBLE);
			retypePwdErrorVisible = true;
			foundError = true;
		}
		
		if (foundError) {
			valid = false;
		}

		return valid;
	}
	
	public void afterTextChanged(Editable s) {
		// Finds the edited field by comparing the Editable's identity with each field's text
		// object.
		if (s == currPwd.getText()) {
			if (currPwdErrorVisible) {
				currPwdError.setVisibility(View.GONE);
				currPwdErrorVisible = false;
			}
		}
		else if (s == newPwd.getText()) {
			if (newPwdErrorVisible) {
				newPwdError.setVisibility(View.GONE);
				newPwdErrorVisible = false;
			}
		}
		else if (s == retypePwd.getText()) {
			if (retypePwdErrorVisible) {
				retypePwdError.setVisibility(View.GONE);
				retypePwdErrorVisible = false;
			}
		}
		
		// Applies the white-bordered save look once all three fields hold text. Nothing here
		// restores the earlier look.
		if(shouldEnableSaveButton()) {
			((SKButton)appScreenHeaderRightButton).setButtonImage(getResources().getDrawable(R.drawable.save_button_white_border));
			((SKButton)appScreenHeaderRightButton).setButtonTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Both are empty because the TextWatcher interface requires them.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	/**
	 * Checks only that each field has at least one character, not the length or matching rules in
	 * formIsValid.
	 */
	private boolean shouldEnableSaveButton() {
		return (    currPwd.getText() != null &&
					currPwd.getText().length() != 0 &&
					newPwd.getText() != null &&
					newPwd.getText().length() != 0 &&
					retypePwd.getText() != null &&
					retypePwd.getText().length() != 0);
	}
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only the too-many-failures alert leads to popping the screen for logout.
			if (dialog == alertDialog) {
				// Too many fail count attempts - pop screen to log out
				popScreen("logout");
			}
		}
	};

	// IAPICallback methods

	@Override
	public void receivedResponse(IAPIObject obj, DataResponse response) {}

	@Override
	public void completedResponse(IAPIObject obj, DataResponse response) {
		// The progress dialog is dismissed before the request is matched, so any completed reply
		// closes it.
		changeDialog.dismiss();
		if (obj == changePwdReq) {
			// Completed change password request
			if (response.success) {
				UserChangePasswordResponse resp = (UserChangePasswordResponse)response.responseData;
				int status = resp.status.intValue();
				// Status 0 means success: the failure counter is reset to 0 and saved before
				// returning. A transport failure, where response.success is false, only shows an
				// error alert and does not count as an attempt.
				if (status == 0) {
					userAcct.setFailedChangePasswordCount(0);
					userAcct.save();
					// Return to previous screen
					popScreen(null);
				}
				else {
					// Failed to change password
					int fc = userAcct.getFailedChangePasswordCount() + 1;
					userAcct.setFailedChangePasswordCount(fc);
					userAcct.save();
					
					// logging out user for having too many fails
					if (fc >= MAX_FAILED_CHANGE_PWD_COUNT_BEFORE_LOGOUT) {
						String title = this.getActivity().getString(R.string.change_password_too_many_fails_error_title);
						String message = this.getActivity().getString(R.string.change_password_too_many_fails);
						String positiveText = this.getActivity().getString(R.string.change_password_try_again_text);
						alertDialog = alertFactory.showCustomAlert(title, message, false, positiveText, dialogClickListener, null, null, null, null);
					} else {
						// Generic error
						changePwdError.setText(resp.errorMsg);
						changePwdError.setVisibility(View.VISIBLE);
						changePwdErrorVisible = true;
					}
				}
			}
			else {
				this.alertFactory.showResponseErrorAlert(response);
			}
			// Cleared so that onDestroy does not try to cancel a request that has already
			// finished.
			changePwdReq = null;
		}
	}
}
