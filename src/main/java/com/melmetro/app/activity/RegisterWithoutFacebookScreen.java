package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.UserRegisterRequest;

/**
 * Registration without Facebook: the name, e-mail and password the user enters go into the
 * registration request that the phone and zip screen completes, as the Facebook path does.
 */
public class RegisterWithoutFacebookScreen extends BaseScreen {

	RelativeLayout mainView;
	Activity activity;
	EditText fullName;
	EditText email;
	EditText password;
	TextView errorText;
	Button nextButton;

	@Override
	public View getView() {
		return mainView;
	}

	public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup vContainer, Object screenArgs) {
		this.activity = activity;
		mainView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.register_without_facebook_screen, vContainer, false);
		fullName = (EditText) mainView.findViewById(R.id.register_full_name_text);
		email = (EditText) mainView.findViewById(R.id.register_email_text);
		password = (EditText) mainView.findViewById(R.id.register_password_text);
		errorText = (TextView) mainView.findViewById(R.id.register_error_text);
		nextButton = (Button) mainView.findViewById(R.id.register_next_button);
		nextButton.setOnClickListener(v -> nextAction());
	}

	private void nextAction() {
		InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(email.getWindowToken(), 0);

		String emailText = email.getText().toString().trim();
		String passwordText = password.getText().toString();
		// The same checks as the registration panels: a well-formed address and 6 characters.
		if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
			showError(R.string.common_alert_bad_email_address);
		} else if (passwordText.length() < 6) {
			showError(R.string.registration_v3_screen_error_password_short);
		} else {
			errorText.setVisibility(View.GONE);
			UserRegisterRequest regReq = new UserRegisterRequest();
			regReq.fullName = fullName.getText().toString().trim();
			regReq.email = emailText;
			regReq.password = passwordText;
			StackScreen stackScreen = (StackScreen) findAncestorScreenOfClass(StackScreen.class);
			if (stackScreen != null) {
				stackScreen.pushScreen(PhoneAndZipScreen.class, regReq);
			}
		}
	}

	public void refreshImageData() {
	}

	public void releaseImageData() {
	}

	private void showError(int messageId) {
		errorText.setText(messageId);
		errorText.setVisibility(View.VISIBLE);
	}
}
