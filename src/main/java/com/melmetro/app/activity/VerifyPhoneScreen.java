/*
 * Runs the phone-verification step of registration inside a stack of screens. The verify button
 * either sends a verification SMS through the API manager or, if one was already sent, goes
 * straight to code entry. The not-now button finishes the activity, and the other two targets push
 * the change-phone or disclaimer screens. The `buttonTapped` flag lets only one tap through until
 * `onResume` or a failed send clears it. `completedResponse` matches replies against the stored
 * request, dismisses the progress dialog and either moves on or shows the error.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.validators.PhoneNumberValidator;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ClientFlags;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationResponse;

public class VerifyPhoneScreen extends BaseScreen implements IAPICallback {
	RelativeLayout mainView;
	Button verifyButton;
	Button notNowButton;
	Button phoneNumButton;
	TextView errorText;
	TextView phoneNumText;
	TextView disclaimerText;
	
	StackScreen parentScreen;
	
	Activity activity;
	SKLogger logger;
	APIManager apiManager;
	AppPreferences appPrefs;
	UserAccount acct;
	ClientFlags clientFlags;
	AlertViewFactory alertFactory;
	
	UserSendPhoneVerificationRequest verifyPhoneReq;
	ProgressDialog sendingSMSDialog;
	
	boolean errorVisible = false;
	boolean buttonTapped = false;
	
	/*****************************/
	/* Overrides from BaseScreen */
	/*****************************/
	
	public View getView() {
		return mainView;
	}
	
	
	public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup parentView, Object screenArgs){
		this.activity = activity;
		// May be null when this screen is not inside a `StackScreen`, so every `pushScreen` call
		// below checks it first.
		parentScreen = (StackScreen)findAncestorScreenOfClass(StackScreen.class);
		
		SKApp app = (SKApp)activity.getApplication();
		// Each dependency is taken from the application only when still null, so a value assigned
		// before creation is kept.
		if (logger == null) logger = app.logger;
		if (apiManager == null) apiManager = app.apiManager;
		if (appPrefs == null) appPrefs = app.appPrefs;
		if (acct == null) acct = app.userAcct;
		if (clientFlags == null) clientFlags = app.clientFlagsManager.clientFlags;
		if (alertFactory == null) alertFactory = app.alertFactory;
		ButtonDrawableFactory buttonFactory = app.buttonDrawableFactory;
		
		mainView = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.verify_phone_screen, parentView, false);
		
		verifyButton = (Button)mainView.findViewById(R.id.verify_phone_button);
		verifyButton.setOnClickListener(clickListener);
		Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_long_default);
		Drawable d = buttonFactory.createButtonDrawable(b);
		verifyButton.setBackgroundDrawable(d);
		
		notNowButton = (Button)mainView.findViewById(R.id.verify_not_now_button);
		notNowButton.setOnClickListener(clickListener);
		b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gray_button_long_default);
		d = buttonFactory.createButtonDrawable(b);
		notNowButton.setBackgroundDrawable(d);
		
		phoneNumButton = (Button)mainView.findViewById(R.id.verify_edit_phone_button);
		phoneNumButton.setOnClickListener(clickListener);
		
		errorText = (TextView)mainView.findViewById(R.id.verify_error_text);
		disclaimerText = (TextView)mainView.findViewById(R.id.verify_tap_for_disclaimer);
		disclaimerText.setOnClickListener(clickListener);
		
		
		// Records the screen view as one event between its own session start and end.
		logger.onStartSession(activity);
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("ScreenName", "VerifyPhone");
		logger.onEvent("Registration|ScreenViewed", params);
		logger.onEndSession(activity);
	}
	
	public void onDestroy(){
		super.onDestroy();
		if (verifyPhoneReq != null){
			apiManager.cancel(verifyPhoneReq, this);
		}
		if (sendingSMSDialog != null && sendingSMSDialog.isShowing()) sendingSMSDialog.dismiss();
		verifyPhoneReq = null;
	}
	
	public void onResume(Object screenArgs){
		// Coming back to this screen, for example after popping a pushed screen, re-enables the
		// buttons.
		if (buttonTapped) buttonTapped = false;
		// The display number is run through `PhoneNumberUtils` formatting only when the validator
		// returns a non-null value.
		String displayNum = PhoneNumberValidator.numberFromNetworkFormattedForDisplay(acct.getPhoneNumber(), 1);
		if (displayNum != null)
			displayNum = PhoneNumberUtils.formatNumber(displayNum);
		phoneNumButton.setText(displayNum);
	}
	
	public void refreshImageData(){}
	public void releaseImageData(){}
	
	
	/********************/
	/* Helper methods */
	/********************/
	
	View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Ignores every tap after the first until `buttonTapped` is cleared again.
			if (!buttonTapped) {
				// Any tap hides a previously shown send error before the tap is handled.
				if (errorVisible) {
					errorText.setVisibility(View.GONE);
					errorVisible = false;
				}
				if (v == verifyButton) {
					
					// Once the preference records a sent SMS, no second request is made and the
					// user goes straight to code entry.
					if (appPrefs.isVerificationSmsSent()) {
						if (parentScreen != null)
							parentScreen.pushScreen(EnterCodeScreen.class, null);
					} else {
						logVerifyPhoneNumberAction("VerifyMyNumber");
						// The dialog is indeterminate and cannot be cancelled by the user. It is
						// dismissed in `completedResponse` or `onDestroy`.
						sendingSMSDialog = ProgressDialog.show(activity, "", activity.getString(R.string.sending_text_message), true, false);
						// Kept in a field so `completedResponse` can recognise its reply and
						// `onDestroy` can cancel it while it is pending.
						verifyPhoneReq = new UserSendPhoneVerificationRequest();
						apiManager.fetch(verifyPhoneReq, VerifyPhoneScreen.this);
					}
					
				} else if (v == notNowButton) {
					

					logVerifyPhoneNumberAction("DoItLater");
					
					// Skipping still ends the activity with `RESULT_OK`.
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					
				} else if (v == phoneNumButton) {
					if (parentScreen != null)
						parentScreen.pushScreen(ChangePhoneScreen.class, null);
				} else if (v == disclaimerText) {
					// Returning here skips setting `buttonTapped`, so a tap with no client flags
					// leaves the buttons usable.
					if (clientFlags == null) return;
					@SuppressWarnings("unchecked")
					ArrayList<String> disclaimerUrls = new ArrayList<String>(clientFlags.messageDisclaimerUrls);
					if (parentScreen != null) {
						PagingWebViewScreen.PagingWebViewScreenArgs args = new PagingWebViewScreen.PagingWebViewScreenArgs();
						args.urls = disclaimerUrls;
						parentScreen.pushScreen(PagingWebViewScreen.class, args);
					}
				}
				// Set after every handled tap. After a verify tap it stays set until the reply
				// fails or the screen resumes.
				buttonTapped = true;
			}
		}
	};
	
	private void logVerifyPhoneNumberAction(String actionName) {
		// Log an event with the action taken
		HashMap<String, String> params = new HashMap<String, String>();
		// A null action name is logged as "Unknown".
		params.put("Action", actionName != null ? actionName : "Unknown");
		logger.onEvent("Registration|VerifyPhoneNumber", params);	
	}

	/***************************/
	/* API completion methods */
	/***************************/	
	
	public void receivedResponse(IAPIObject source, DataResponse response) {
	}
	
	public void completedResponse(IAPIObject source, DataResponse response) {
		// Compares by identity, so replies for any other request, or arriving after
		// `verifyPhoneReq` was cleared, are ignored.
		if (source == verifyPhoneReq) {
			if (response.success) {
				UserSendPhoneVerificationResponse resp = (UserSendPhoneVerificationResponse)response.responseData;
				// Status 0 counts as sent. Any other status shows the reply's `errorMsg` inline,
				// and the user stays on this screen.
				if (resp.status.intValue() == 0) {
					appPrefs.setVerificationSmsSent(true);
					sendingSMSDialog.dismiss();
					if (parentScreen != null)
						parentScreen.pushScreen(EnterCodeScreen.class, null);
				} else {
					// Clears the tap lock so the user can try again after an error.
					if (buttonTapped) buttonTapped = false;
					sendingSMSDialog.dismiss();
					errorText.setText(resp.errorMsg);
					errorText.setVisibility(View.VISIBLE);
					errorVisible = true;
				}
			} else {
				// A failed transport or API call is shown as an alert rather than inline text, and
				// taps are re-enabled.
				if (buttonTapped) buttonTapped = false;
				sendingSMSDialog.dismiss();
				alertFactory.showResponseErrorAlert(response);
			}
			// Cleared after any reply so `onDestroy` no longer tries to cancel a finished request.
			verifyPhoneReq = null;
		}
	}

}
