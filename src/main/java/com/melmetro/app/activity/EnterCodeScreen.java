/*
 * Lets the user type a phone verification code and send it to the server, or ask for the code to
 * be resent by text message or by phone call. Taps on either button go through clickListener,
 * which blocks further taps with buttonTapped and clears the server error; the resend choice then
 * goes through dialogClickListener. Each path starts a request through apiManager with this screen
 * as the callback, and completedResponse tells the kinds apart by comparing the returned request
 * with the three request fields. A validated code marks the account's phone verified and finishes
 * the activity with RESULT_OK, while onDestroy cancels any request still held.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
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
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.validators.PhoneNumberValidator;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallRequest;
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallResponse;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationResponse;
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationResponse;

public class EnterCodeScreen extends BaseScreen implements IAPICallback, TextWatcher {
	
	Activity activity;
	RelativeLayout mainView;
	APIManager apiManager;
	AlertViewFactory alertFactory;
	SKLogger logger;
	UserAccount acct;
	ProgressDialog progressDialog;
	
	/**
	 * Each request field holds the outstanding request of its kind, so completedResponse can
	 * recognise it by reference and onDestroy can cancel it. validateCodeReq and verifyPhoneReq
	 * are set back to null once their response is handled.
	 */
	UserSendPhoneVerificationRequest verifyPhoneReq;
	UserPlacePhoneVerificationCallRequest phoneCallReq;
	UserValidatePhoneVerificationRequest validateCodeReq;

	EditText codeText;
	TextView codeTextError;
	Button haventReceivedSMSButton;
	Button nextButton;
	TextView errorText;
	
	AlertDialog resendCodeDialog;
	
	// When a button is pressed, we set this flag to block future
	// taps until the server response or form data is changed
	boolean buttonTapped = false;
	
	// whether or not the server validation error text view is visible
	boolean errorVisible = false;
	
	// whether or not the client-side validation error on the user code input is visible
	boolean codeTextErrorVisible = false;
	
	/**
	 * Both buttons share this listener. It returns at once while buttonTapped is set, so a second
	 * tap during a request or while the resend dialog is open is ignored.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (buttonTapped) return;
			dismissKeyboardClearErrorsAndBlockInput();
			if (v == haventReceivedSMSButton) {
				// The dialog is built on first use and reused on later taps. It cannot be
				// cancelled by tapping outside it, so one of its three buttons must be chosen, and
				// each one goes to dialogClickListener.
				if (resendCodeDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("")
							.setMessage(activity.getString(R.string.resend_text_title))
							.setCancelable(false)
							.setPositiveButton(activity.getString(R.string.resend_text), dialogClickListener)
							.setNegativeButton(activity.getString(R.string.cancel), dialogClickListener)
							.setNeutralButton(activity.getString(R.string.call_me), dialogClickListener);
					resendCodeDialog = builder.create();
				}
				
				resendCodeDialog.show();
			} else if (v == nextButton) {
				logEnterCodeButtonTapped("Next");
				if (formIsValid()) {
					verifyCode();
				} else {
					// reset button tapped flag to allow a re-tap after validation error
					buttonTapped = false;
				}
			}
			
		}
		
	};
	
	/**
	 * The positive button requests a new text message, the neutral button requests a phone call,
	 * and the negative button only unblocks taps. For the two request choices, buttonTapped stays
	 * set until completedResponse clears it.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    	if (dialog == resendCodeDialog) {
	    		resendCodeDialog.dismiss();
	    		if (which == DialogInterface.BUTTON_POSITIVE) {
	    			logEnterCodeButtonTapped("Resend");
	    			// The progress dialog is indeterminate and not cancelable, so the user waits
	    			// until completedResponse dismisses it.
	    			progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.sending_text_message), true,false);
	    			verifyPhoneReq = new UserSendPhoneVerificationRequest();
	    			apiManager.fetch(verifyPhoneReq, EnterCodeScreen.this);
	    		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
	    			logEnterCodeButtonTapped("PhoneCall");
	    			progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.sending_phone_request), true,false);
	    			phoneCallReq = new UserPlacePhoneVerificationCallRequest();
	    			apiManager.fetch(phoneCallReq, EnterCodeScreen.this);
	    		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
	    			// reset button tapped flag to enable re-tap after negative response
	    			buttonTapped = false;
	    		}
	    	}
	    }
	};
	
	/**
	 * Only an empty field is rejected. Any other text goes to the server unchanged, and the inline
	 * error shown here is hidden again by the next edit in afterTextChanged.
	 */
	private boolean formIsValid() {
		boolean foundError = false;
		
		// don't verify an empty code
		if (codeText.getText().length() == 0) {
			codeTextError.setVisibility(View.VISIBLE);
			codeTextErrorVisible = true;
			foundError = true;
		}
		return !(foundError);
	}
	
	/**
	 * Both the Next button and onCreateScreen call this, the latter when a code arrives as the
	 * screen argument. The field's text is sent as it stands.
	 */
	private void verifyCode() {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.verifying_phone_num), true,false);
		validateCodeReq = new UserValidatePhoneVerificationRequest();
		validateCodeReq.verificationCode = codeText.getText().toString();
		apiManager.fetch(validateCodeReq, this);
	}

	public View getView() {
		return mainView;
	}

	@Override
	public void onCreateScreen(Activity activity, Bundle savedInstanceState,
			ViewGroup parentView, Object screenArgs) {
		this.activity = activity;
		SKApp app = (SKApp) activity.getApplication();
		// Dependencies are taken from the application only when not already set, so values
		// assigned earlier are kept.
		if (logger == null) logger = app.logger;
		if (apiManager == null) apiManager = app.apiManager;
		if (alertFactory == null) alertFactory = app.alertFactory;
		
		ButtonDrawableFactory buttonFactory = app.buttonDrawableFactory;
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		mainView = (RelativeLayout) inflater.inflate(R.layout.enter_code_screen,
				parentView, false);
		
		acct = app.userAcct;
		
		String phoneNumber = acct.getPhoneNumber();
		if (null != phoneNumber) {
			TextView phoneNum = (TextView) mainView
					.findViewById(R.id.enter_code_phone_text);
			// The stored number is converted to a display form and then passed through the
			// platform's phone number formatting before it is shown.
			String displayNum = PhoneNumberValidator.numberFromNetworkFormattedForDisplay(phoneNumber, 1);		
			
			phoneNum.setText(PhoneNumberUtils.formatNumber(displayNum));
		}

		// screenArgs is cast to a String and may be null. A non-null code pre-fills the field and
		// starts verification at the end of this method.
		String code = (String) screenArgs;

		codeText = (EditText) mainView.findViewById(R.id.enter_code_text);
		codeText.setText(code);
		// The listener is added after setText, so pre-filling the code does not run
		// afterTextChanged.
		codeText.addTextChangedListener(this);
		codeTextError = (TextView) mainView.findViewById(R.id.enter_code_typing_error_text);
		
		haventReceivedSMSButton = (Button) mainView.findViewById(R.id.enter_code_have_not_received_sms_button);
		haventReceivedSMSButton.setOnClickListener(clickListener);
		Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.gray_button_long_default);
		Drawable d = buttonFactory.createButtonDrawable(b);
		haventReceivedSMSButton.setBackgroundDrawable(d);

		nextButton = (Button) mainView.findViewById(R.id.enter_code_next_button);
		nextButton.setOnClickListener(clickListener);
		b = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.blue_button_small_default);
		d = buttonFactory.createButtonDrawable(b);
		nextButton.setBackgroundDrawable(d);

		errorText = (TextView) mainView.findViewById(R.id.enter_code_error_text);
		
		// The single ScreenViewed event is wrapped in its own logger session start and end.
		logger.onStartSession(activity);
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("ScreenName", "EnterCode");
		logger.onEvent("Registration|ScreenViewed", params);		
		logger.onEndSession(activity);
		
		// automatically try to verify the code if we have one
		if (code != null) verifyCode();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each request still outstanding is cancelled so its callback does not reach this screen
		// after it is gone, and any progress dialog left showing is dismissed.
		if (validateCodeReq != null) apiManager.cancel(validateCodeReq, this);
		if (verifyPhoneReq != null) apiManager.cancel(verifyPhoneReq, this);
		if (phoneCallReq != null) apiManager.cancel(phoneCallReq, this);
		if (progressDialog != null) progressDialog.dismiss();
		validateCodeReq = null;
		verifyPhoneReq = null;
		phoneCallReq = null;

	}
	
	/**
	 * Always hides the keyboard. Only when input is not yet blocked does it set buttonTapped and
	 * hide the server error; the inline code error is left for afterTextChanged.
	 */
	private void dismissKeyboardClearErrorsAndBlockInput() {
		InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(
				BaseActivity.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(codeText.getWindowToken(), 0);
		// set button tapped flag to block input
		if (!buttonTapped) {
			buttonTapped = true;
			// clear server validation error
			if (errorVisible) {
				errorText.setVisibility(View.GONE);
				errorVisible = false;
			}
		}

	}
	
	
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	/**
	 * Each finished request first unblocks the buttons and dismisses the progress dialog, before
	 * it is identified.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		if (buttonTapped) 
			buttonTapped = false;
		
		progressDialog.dismiss();
		
	    // Requests are matched by reference to the fields that hold them. A response that matches
	    // no field gets only the shared steps above.
	    if (request == verifyPhoneReq) {
    		if (response.success) {
    			UserSendPhoneVerificationResponse resp = 
    					(UserSendPhoneVerificationResponse) response.responseData;
    			// A successful response with a nonzero status means the server refused the
    			// request. Its errorMsg is shown in errorText, which the next tap or edit hides.
    			if (resp.status != 0) {
    				// show server validation error
    				errorText.setText(resp.errorMsg);
    				errorText.setVisibility(View.VISIBLE);
    				errorVisible = true;
    			}
    		} else {
    			// A failed response is passed as a whole to the shared alert factory.
    			alertFactory.showResponseErrorAlert(response);
    		}
            verifyPhoneReq = null;
    	} else if (request == phoneCallReq) {
    		if (response.success) {
    			UserPlacePhoneVerificationCallResponse resp = 
    					(UserPlacePhoneVerificationCallResponse) response.responseData;
    			if (resp.status != 0) {
    				// show server validation error
    				errorText.setText(resp.errorMsg);
    				errorText.setVisibility(View.VISIBLE);
    				errorVisible = true;
    			}
    		} else {
    			alertFactory.showResponseErrorAlert(response);
    		}
    	} else if (request == validateCodeReq) {
			if (response.success) {
				UserValidatePhoneVerificationResponse resp = 
						(UserValidatePhoneVerificationResponse) response.responseData;
				// Status 0 is the only accepted result. The account is marked verified, its
				// changes are applied, and the hosting activity finishes with RESULT_OK.
				if (resp.status == 0) {
					logEnterCodeResult(true);
					acct.setPhoneVerified(true);
					acct.applyChanges();
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					logEnterCodeResult(false);
	    			// show server validation error
	    			errorText.setText(resp.errorMsg);
					errorText.setVisibility(View.VISIBLE);
					errorVisible = true;
				}
			} else {
				alertFactory.showResponseErrorAlert(response);
			}
    		validateCodeReq = null;
    	}
    }
	
	/**
	 * Any edit unblocks the buttons and hides both the server error and the inline error, so the
	 * user can retry after changing the code.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (buttonTapped) 
			buttonTapped = false;
		if (errorVisible) {
			errorText.setVisibility(View.GONE);
			errorVisible = false;			
		}
		if (codeTextErrorVisible) {
			codeTextError.setVisibility(View.GONE);
			codeTextErrorVisible = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void refreshImageData() {
	}

	@Override
	public void releaseImageData() {
	}
	
	/**
	 * A null button name is logged as Unknown.
	 */
	private void logEnterCodeButtonTapped(String buttonName) {
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("ButtonName", buttonName != null ? buttonName : "Unknown");
		logger.onEvent("Registration|EnterCodeButtonTapped", params);
	}
	
	private void logEnterCodeResult(boolean success) {
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("Result", success ? "Success" : "Failure");
		logger.onEvent("Registration|EnterCodeResult", params);		
	}


}
