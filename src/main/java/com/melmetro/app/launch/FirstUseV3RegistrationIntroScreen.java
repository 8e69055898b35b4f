/*
 * Shows the registration intro step of first use, with skip, create-account and login actions.
 * init reads the first-use controller, the account data source and whether skip is allowed.
 * createScreen applies that flag, attaches event logging and sends all three taps through one
 * listener. Create-account and login both check the login state first: a user who is already
 * logged in is moved on through the first-use controller just as skip does. Anyone else goes to
 * the login-registration activity on the registration or login-picker screen.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.registration.RegistrationV3Screen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FirstUseV3RegistrationIntroScreen extends AppScreen {

	private FirstUseController firstUseController;
	private UserAccountDataSource userAccountDataSource;
	
	private SKButton skipButton;
	private SKButton createAccountButton;
	private SKTextView loginButton;
	private boolean shouldDisplaySkip;
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String,String> params) {
		firstUseController = screenGlobals.firstUseController;
		userAccountDataSource = screenGlobals.userAccountDataSource;		
		// A missing parameter reaches TypeUtils.isTrue as null; the skip button is shown only when
		// this yields true.
		shouldDisplaySkip = TypeUtils.isTrue(params.get("should_show_skip_button"));
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.first_use_v3_registration_intro, container, false);
		
		Map<String, String> screenParams = new HashMap<String, String>();
		// Logs the raw parameter string from params rather than the parsed shouldDisplaySkip flag.
		screenParams.put("show_skip", params.get("should_show_skip_button"));
		eventLogger.addScreenParams(screenParams);
		
		skipButton = (SKButton)view.findViewById(R.id.skip);
		createAccountButton = (SKButton)view.findViewById(R.id.create_account);
		loginButton = (SKTextView)view.findViewById(R.id.login);
		
		if (!shouldDisplaySkip) {
			// INVISIBLE keeps the button's space in the layout, so the other controls do not
			// shift; no event logging is set up in this case.
			skipButton.setVisibility(View.INVISIBLE);
		} else {		
    		SKAPI.ClientLogRecord skipButtonRecord = new SKAPI.ClientLogRecord();
    		skipButtonRecord.element = 32;
    		skipButtonRecord.action = 7;
    		// The button logs its own tap through setupEventLog, so onClickSkipButton logs nothing
    		// itself.
    		skipButton.setupEventLog(skipButtonRecord, eventLogger, null);
		}
		
		SKAPI.ClientLogRecord createAccountButtonRecord = new SKAPI.ClientLogRecord();
		createAccountButtonRecord.element = 42;
		createAccountButtonRecord.action = 7;
		createAccountButton.setupEventLog(createAccountButtonRecord, eventLogger, null);
		
		OnClickListener onClickListener = new OnClickListener(this);
		
		skipButton.setOnClickListener(onClickListener);
		createAccountButton.setOnClickListener(onClickListener);
		loginButton.setOnClickListener(onClickListener);
		
		return view;
	}

	@Override
	public BackPressedState onBackPressed() {
		return BackPressedState.PERFORM_ACTIVITY_BACK;
	}

	private static class OnClickListener implements View.OnClickListener {

		/**
		 * Weak so the listener does not keep the screen alive; taps that arrive after the screen
		 * is collected do nothing.
		 */
		private WeakReference<FirstUseV3RegistrationIntroScreen> screenWeakReference;
		
		public OnClickListener(FirstUseV3RegistrationIntroScreen screen) {
			super();
			this.screenWeakReference = new WeakReference<FirstUseV3RegistrationIntroScreen>(screen);
		}
		
		@Override
		public void onClick(View clickedView) {
			
			FirstUseV3RegistrationIntroScreen screen = screenWeakReference.get();
			
			if (screen != null) {
			
				// Matches by identity against the views stored in createScreen, so those fields
				// must already be set when a tap arrives.
				if (clickedView == screen.skipButton) {
					screen.onClickSkipButton();
				} else if (clickedView == screen.createAccountButton) {
					screen.onClickCreateAccountButton();
				} else if (clickedView == screen.loginButton) {
					screen.onClickLoginButton();
				}
			}
		}
	};
	
	private void onClickSkipButton() {
		skip();
	}
	
	private void skip() {
		firstUseController.gotoNextScreen();
	}
	
	private void onClickCreateAccountButton() {
		
		// A user who is already logged in has nothing to register, so this behaves like skip.
		if (userAccountDataSource.isLoggedInCheck()) {
			skip();
		} else {
			goToActivityWithScreen(LoginRegistrationActivity.class, RegistrationV3Screen.class, null);
		}
		
	}
	
	private void onClickLoginButton() {
		
		// Unlike the two buttons, the login view is not given setupEventLog in createScreen, so
		// its tap is logged here.
		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
		record.element = 43;
		record.action = 7;
		
		eventLogger.detectedEvent(record);

		if (userAccountDataSource.isLoggedInCheck()) {
			skip();
		} else {
			goToActivityWithScreen(LoginRegistrationActivity.class, LoginPickerV3Screen.class, null);
		}
	}

	
}
