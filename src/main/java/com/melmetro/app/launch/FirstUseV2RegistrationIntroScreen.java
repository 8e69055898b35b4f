/*
 * Shows an introduction with next and skip buttons that decides whether registration is skipped
 * and then makes sure FirstUseController is ready before moving on. A tap sets skipRegistration
 * and calls startOnlineFirstUseIfReady. That method proceeds at once, or shows a spinner,
 * subscribes to the controller's notifications and calls prepareForOnlineFlow, with onNotification
 * finishing the step or offering a retry. Proceeding means the controller's next screen when
 * skipping, and login flow selection otherwise.
 */
package com.melmetro.app.launch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.registration.SelectLoginFlowScreen;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FirstUseV2RegistrationIntroScreen extends AppScreen implements INotificationObserver{
	private TextView screenText;
	private SKButton nextButton;
	private SKButton skipButton;
	private ProgressDialog progressDialog;
	private FirstUseController firstUseController;
	private NotificationCenter notificationCenter;
	private UserAccountDataSource userAccountDataSource;
	/**
	 * Set by each tap before any navigation and read in startOnlineFirstUse.
	 */
	private boolean skipRegistration;
		
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		this.firstUseController = screenGlobals.firstUseController;
		this.userAccountDataSource = screenGlobals.userAccountDataSource;
		this.notificationCenter = screenGlobals.notificationCenter;
	}
	
	@Override
	public void onDestroy(){
		notificationCenter.removeObserver(this);
		super.onDestroy();
	}
	
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.first_use_v2_registration_intro, container, false);
		// Text longer than 50 characters is shrunk to size 22: a 60-character string gets the
		// smaller size, while a 50-character one keeps the layout's size.
		screenText = (TextView)view.findViewById(R.id.screen_text);
		
		//smaller text for longer text strings
		if (screenText.getText().length() > 50) screenText.setTextSize(22);
		
		//Click Listeners shared between buttons
		ClickListeners listeners = new ClickListeners(this);
		
		// Both buttons share one ClickListeners instance, which picks the handler by view id.
		nextButton = (SKButton)view.findViewById(R.id.next_button);
		nextButton.setOnClickListener(listeners);

		skipButton = (SKButton)view.findViewById(R.id.skip_button);
		skipButton.setOnClickListener(listeners);

		return view;
	}
	
	private void handleNextButtonTap(){
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = 87;
		logRecord.action = 7;
		eventLogger.detectedEvent(logRecord);
		
		// A signed-in user skips login flow selection and goes straight to the controller's next
		// screen.
		if (userAccountDataSource.isLoggedInCheck()) {
			skipRegistration = true;
		} else {
			skipRegistration = false;
		}
		startOnlineFirstUseIfReady();
	}
	
	private void handleSkipButtonTap(){
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = 32;
		logRecord.action = 7;
		eventLogger.detectedEvent(logRecord);
		
		skipRegistration = true;
		startOnlineFirstUseIfReady();
	}
	
	private void startOnlineFirstUseIfReady(){
		// When the controller is already ready there is no spinner and no subscription, and
		// navigation happens at once.
		if (firstUseController.isReady)
			startOnlineFirstUse();
		else {
			if (progressDialog == null || !progressDialog.isShowing())
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.common_loading_text), true, false);
			// Observers are added before prepareForOnlineFlow, so an outcome posted during that
			// call can still reach onNotification.
			notificationCenter.addObserver(this, "CreateGuestRequestFailure");
			notificationCenter.addObserver(this, "firstUseControllerFetchFailed");
			notificationCenter.addObserver(this, "firstUseControllerReady");
			firstUseController.prepareForOnlineFlow();
		}
	}
	
	private void startOnlineFirstUse(){
		if (skipRegistration)
			firstUseController.gotoNextScreen();
		else {
			HashMap<String, String> params = new HashMap<String, String>();
			// Tells login flow selection which screen it was opened from.
			params.put("origin_screen", String.valueOf(102));
			goToScreen(SelectLoginFlowScreen.class, params);
		}
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> userInfo) {
		// Every subscription is dropped on the first event, so each attempt handles at most one
		// outcome; a retry subscribes again.
		notificationCenter.removeObserver(this);
		if (eventName.equals("CreateGuestRequestFailure") || eventName.equals("firstUseControllerFetchFailed")) {
			progressDialog.dismiss();
			showErrorAlert((String)userInfo.get("ErrorMsg"));
		} else if (eventName.equals("firstUseControllerReady")) {
			progressDialog.dismiss();
			startOnlineFirstUse();
		}
	}
	
	private void showErrorAlert(String errorMessage){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.first_use_reg_retry_text);
		builder.setMessage(errorMessage)
		.setCancelable(false)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// The retry goes back through the readiness check, so a controller that became
				// ready in the meantime is used directly.
				startOnlineFirstUseIfReady();
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public boolean shouldDisplayAppScreenHeader(){
		return false;
	}
	
	@Override
	public boolean shouldHideBack() {
		return true;
	}
	
	@Override
	public BackPressedState onBackPressed() {
		// Back always goes to the activity, since this screen has no pages to step through.
		return BackPressedState.PERFORM_ACTIVITY_BACK;
	}
	
	/**
	 * Shared button click handler that holds the screen
	 * only through a weak reference and ignores clicks
	 * once the screen is gone.
	 */
	private static class ClickListeners implements View.OnClickListener{
		private WeakReference<FirstUseV2RegistrationIntroScreen> screenWeakReference;
		public ClickListeners(FirstUseV2RegistrationIntroScreen screen){
			screenWeakReference = new WeakReference<FirstUseV2RegistrationIntroScreen>(screen);
		}
		
		@Override
		public void onClick(View view) {
			// Clicks arriving after the screen has been collected are ignored, and views with ids
			// other than the two buttons do nothing.
			if (screenWeakReference.get() != null){
				if (view.getId() == R.id.next_button){
					screenWeakReference.get().handleNextButtonTap();
				}
				else if (view.getId() == R.id.skip_button){
					screenWeakReference.get().handleSkipButtonTap();
				}
			}
		}
	}
}
