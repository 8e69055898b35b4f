/*
 * Lets the user type the verification code that was sent to their phone and checks it with the
 * server. It also offers to resend the code by SMS or by automated call. init pulls in the shared
 * services and an optional pre-filled code, and createScreen builds the views and submits that
 * code at once if one was given. Each server call is held in its own request field and shows a
 * progress dialog. completedResponse matches the sender against those fields to choose a handler
 * and then clears the matched field. A successful validation marks the account verified, saves it
 * and closes the screen, and onDestroy cancels anything still pending.
 */
package com.melmetro.app.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.UserAccount;
import com.melmetro.app.controllers.SKDeskIntegrationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKPhoneNumberUtils;
import com.melmetro.app.validators.PhoneNumberValidator;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.ResubscribePhoneCallsRequest;
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallRequest;
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallResponse;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationResponse;
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationResponse;

/**
 * One instance serves as the API callback for all four request kinds and as the text watcher for
 * the code field, so `this` is what gets passed to both fetch and cancel.
 */
public class EnterCodeScreen extends AppScreen implements IAPICallback, TextWatcher {
    EditText codeText;
    SKButton nextButton;
    UserAccount acct;
    APIManager apiManager;
    ProgressDialog progressDialog;
    ButtonDrawableFactory buttonFactory;
    SKLogger logger;
    SKButton haventReceivedSMSButton;
    String code;
    /**
     * errorVisible tracks the server error label and codeTextErrorVisible tracks the empty-code
     * label; the handlers check them so they only hide a label that is actually shown.
     */
    boolean errorVisible = false;
    boolean codeTextErrorVisible = false;
    TextView codeTextError;
    /**
     * Each request field is non-null only while that request is in flight, and completedResponse
     * uses it as the identity key to tell which call finished.
     */
    UserValidatePhoneVerificationRequest validateCodeReq;
    UserPlacePhoneVerificationCallRequest phoneCallReq;
    UserSendPhoneVerificationRequest verifyPhoneReq;
    ResubscribePhoneCallsRequest resubscribePhoneCallsRequest;
    TextView errorText;
    AlertViewFactory alertFactory;
    NotificationCenter notificationCenter;
    boolean phoneVerified;
    SKDeskIntegrationController skDeskIntegrationController;
    TextView helpButton;
    /**
     * Key looked up in init's params; a value found there pre-fills the code field and triggers
     * verification as soon as the screen is created.
     */
    public static final Object ENTERED_CODE = "entered_code";
    private LinearLayout optInView;
    private SKButton optInButon;
    private SKButton noThanksButton;
    private UserAccount userAccount;
    private TextView noConsentText;
    AlertDialog resendCodeDialog;
    /**
     * Positions of the three choices in the resend dialog; they must match the order of the
     * strings array built in clickListener, and the cancel entry at index 2 simply closes the
     * dialog.
     */
    private static final int SMS_ME_INDEX = 0;
    private static final int AUTOMATED_CALL_ME_INDEX = 1;
    private static final int CANCEL_INDEX = 2;


    /**
     * Must run before createScreen, which reads acct, userAccount and code; acct and userAccount
     * both take the same globals.userAccount, and null params leave code null so nothing is
     * auto-submitted.
     */
    public void init(ScreenGlobals globals, Map<String, String> params) {
        this.logger = globals.logger;
        this.apiManager = globals.apiManager;
        this.alertFactory = globals.alertFactory;
        this.acct = globals.userAccount;
        this.buttonFactory = globals.buttonDrawableFactory;
        this.notificationCenter = globals.notificationCenter;
        this.skDeskIntegrationController = globals.skDeskIntegrationController;
        this.userAccount = globals.userAccount;

        if (params != null) {
            this.code = params.get(ENTERED_CODE);
        }
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.enter_code_screen, container, false);

        //populate phone number
        appScreenHeader.setText(R.string.verify_phone_screen_title);
        String phoneNumber = this.acct.getPhoneNumber();
        if (phoneNumber != null) {
            TextView phoneNum = (TextView)mainView.findViewById(R.id.enter_code_phone_text);
            // The number is first converted from network form to display form for the account's
            // country and then formatted. If the result contains a run of at least eight digits,
            // the first such run is regrouped, so "15551234567" becomes "1 (555) 123-4567". A
            // string already split by separators has no such run and is kept as it is.
            phoneNumber = PhoneNumberValidator.numberFromNetworkFormattedForDisplay(phoneNumber, this.userAccount.getCountry());
            phoneNumber = SKPhoneNumberUtils.formatNumber(phoneNumber, this.userAccount.getCountry());
            phoneNumber = phoneNumber.replaceFirst("(\\d{1})(\\d{3})(\\d{3})(\\d+)", "$1 ($2) $3-$4");
            phoneNum.setText(phoneNumber);
        }

        codeText = (EditText) mainView.findViewById(R.id.enter_code_text);
        codeText.setText(this.code);
        // The watcher is attached after setText, so pre-filling the code does not run
        // afterTextChanged.
        codeText.addTextChangedListener(this);
        codeTextError = (TextView) mainView.findViewById(R.id.enter_code_typing_error_text);

        haventReceivedSMSButton = (SKButton) mainView.findViewById(R.id.enter_code_have_not_received_sms_button);
        helpButton = (TextView) mainView.findViewById(R.id.help_button);
        
        // Country 58 gets the German help text instead of the resend and help options
    	if(this.userAccount.getCountry().intValue() != 58) {
    		haventReceivedSMSButton.setOnClickListener(this.clickListener);
    		helpButton.setOnClickListener(this.clickListener);
    	} else {
    		haventReceivedSMSButton.setVisibility(View.GONE);
            TextView helpCaption = (TextView) mainView.findViewById(R.id.help_text);
    		helpCaption.setText(this.getString(R.string.enter_code_screen_help_label_german));
    		helpButton.setVisibility(View.GONE);
    	}
        
        nextButton = (SKButton) mainView.findViewById(R.id.enter_code_next_button);
        // Every tappable view shares clickListener, which branches on the identity of the view
        // that was tapped.
        nextButton.setOnClickListener(this.clickListener);
        errorText = (TextView) mainView.findViewById(R.id.enter_code_error_text);

        optInView = (LinearLayout) mainView.findViewById(R.id.opt_in_view);
        optInButon = (SKButton) mainView.findViewById(R.id.opt_in_button);
        optInButon.setOnClickListener(this.clickListener);
        noThanksButton = (SKButton) mainView.findViewById(R.id.no_thanks_button);
        noThanksButton.setOnClickListener(this.clickListener);
        noConsentText = (TextView)mainView.findViewById(R.id.no_consent_text);
        noConsentText.setOnClickListener(this.clickListener);

        // The session is opened and closed around a single screen-viewed event tagged with this
        // screen's name.
        logger.onStartSession(this.getContext());
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("ScreenName", "EnterCode");
        logger.onEvent("Registration|ScreenViewed", args);
        logger.onEndSession(this.getContext());

        // A code supplied through params goes straight to verifyCode without the formIsValid check
        // that the Next button applies.
        if (this.code != null) {
            verifyCode();
        }

        return mainView;
    }


    /**
     * Cancels every pending request so no callback arrives after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (validateCodeReq != null) {
            apiManager.cancel(this.validateCodeReq, this);
        }
        if (verifyPhoneReq != null) {
            apiManager.cancel(this.verifyPhoneReq, this);
        }
        if (phoneCallReq != null) {
            apiManager.cancel(this.phoneCallReq, this);
        }
        if (resubscribePhoneCallsRequest != null) {
            apiManager.cancel(this.resubscribePhoneCallsRequest, this);
        }

        // Cleared after cancelling so that none of the fields still refers to a cancelled request.
        validateCodeReq = null;
        verifyPhoneReq = null;
        phoneCallReq = null;
        resubscribePhoneCallsRequest = null;
    }
    
    /**
     * Starts a resubscribe request only if none is in flight, so repeated taps on the opt-in
     * button do nothing until completedResponse clears the field.
     */
    private void resubscribe() {
    	if(this.resubscribePhoneCallsRequest == null) {
    		this.progressDialog = ProgressDialog.show(getContext(), "", getResourceString(R.string.common_updating));
    		ResubscribePhoneCallsRequest req = new ResubscribePhoneCallsRequest();
    		this.resubscribePhoneCallsRequest = req;
    		this.apiManager.fetch(req, this);
    	}
    }
    
    /**
     * Only checks that the code is non-empty. On failure it shows the inline error, clears the
     * hint and sets codeTextErrorVisible so that afterTextChanged hides the error on the next
     * edit.
     */
    private boolean formIsValid() {
        boolean isValid = true;
        if (codeText.getText().length() == 0) {
            codeTextError.setVisibility(View.VISIBLE);
            codeText.setHint("");
            codeTextErrorVisible = true;
            isValid = false;
        }

        return isValid;
    }
    
    private void verifyCode() {
        
        // The dialog is indeterminate and cannot be cancelled, so the user cannot act until
        // completedResponse dismisses it.
        this.progressDialog = ProgressDialog.show(getContext(), "", getResourceString(R.string.enter_code_screen_verify_status), true, false);
        // An earlier validation still in flight is cancelled, so only the newest code's response
        // reaches the validateCodeReq branch.
        if (validateCodeReq != null) {
            apiManager.cancel(this.validateCodeReq, this);
        }
        validateCodeReq = new UserValidatePhoneVerificationRequest();
        validateCodeReq.verificationCode = codeText.getText().toString();
        this.apiManager.fetch(validateCodeReq, this);
    }

    @Override
    public void onScreenDidHide() {
        // The completion event fires every time the screen hides, whether or not validation
        // succeeded.
        this.notificationCenter.notifyEvent("VerifyPhoneCompleteEvent");
        super.onScreenDidHide();
    }

    @Override
    public void onScreenDidShow(Object arg) {
        // The incoming argument is dropped and null is passed up instead.
        super.onScreenDidShow(null);
    }

    /**
     * Hides the keyboard and the server error label; the empty-code label is left for
     * afterTextChanged to clear.
     */
    private void dismissKeyboardClearErrorsAndBlockInput() {
        hideKeyboard();
        if(errorVisible) {
            errorText.setVisibility(View.GONE);
            errorVisible = false;
        }
    }


    android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissKeyboardClearErrorsAndBlockInput();
            if(view == haventReceivedSMSButton) {
            	// The resend dialog is built on the first tap and reused on later taps.
            	if(resendCodeDialog == null) {
            		String[] strings = { 
            				getResourceString(R.string.enter_code_screen_resend_sms),
            				getResourceString(R.string.enter_code_screen_automated_message_text),
            				getResourceString(R.string.common_alert_cancel) 
            			};
            		
            		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            		builder.setItems(strings, dialogClickListener);
                    resendCodeDialog = builder.create();
            	}
            	
            	resendCodeDialog.show();
            }
            else if(view == nextButton) {
                if (formIsValid()) {
                    verifyCode();
                }
            } else if(view == helpButton) {
            	skDeskIntegrationController.showSKDeskWebview();
            } else if(view == optInButon) {
            	resubscribe();
            } else if(view == noThanksButton) {
            	optInView.setVisibility(View.GONE);
            } else if(view == noConsentText) {
                alertFactory.showCustomAlert("", getResourceString(R.string.verify_phone_screen_no_consent_copy), true, getResourceString(R.string.verify_phone_screen_no_consent_button_text), null, null, null, null, null);            
            }
        }
    };

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clicks from any other dialog are ignored, and choosing cancel only dismisses this
			// one.
			if(dialog == resendCodeDialog) {
				resendCodeDialog.dismiss();
				
                if (which == SMS_ME_INDEX) {
            		// A client log record with these action and element values is sent before the
            		// SMS request starts.
            		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
            		logRecord.action = 27;
            		logRecord.element = 64;
            		eventLogger.detectedEvent(logRecord);	
            		
                	progressDialog = ProgressDialog.show(getContext(), "", getResourceString(R.string.verify_phone_screen_sending_text), true, false);
                    // An SMS request still pending is cancelled before being replaced, so
                    // completedResponse only sees the new one.
                    if (verifyPhoneReq != null)
                        apiManager.cancel(verifyPhoneReq, EnterCodeScreen.this);
                    verifyPhoneReq = new UserSendPhoneVerificationRequest();
                    apiManager.fetch(verifyPhoneReq, EnterCodeScreen.this);
                }
                else if (which == AUTOMATED_CALL_ME_INDEX) {                    
              		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
            		logRecord.action = 27;
            		logRecord.element = 65;
            		eventLogger.detectedEvent(logRecord);	
            		
                	progressDialog = ProgressDialog.show(getContext(), "", getResourceString(R.string.enter_code_screen_sending_phone_status), true, false);
                    // As with SMS, a pending call request is cancelled before a new one takes its
                    // field.
                    if (phoneCallReq != null)
                        apiManager.cancel(phoneCallReq, EnterCodeScreen.this);
                    phoneCallReq = new UserPlacePhoneVerificationCallRequest();
                    apiManager.fetch(phoneCallReq, EnterCodeScreen.this);
                } 
			}
		}
	};


    @Override
    public void receivedResponse(IAPIObject sender, DataResponse dataResponse) {
    }

    @Override
    public void completedResponse(IAPIObject sender, DataResponse dataResponse) {
        // Every request start overwrote progressDialog, so this closes the most recently shown
        // dialog before dispatching on the sender.
        progressDialog.dismiss();
        if (sender == verifyPhoneReq) {
            if (dataResponse.success && dataResponse.responseData != null) {
                UserSendPhoneVerificationResponse resp = (UserSendPhoneVerificationResponse) dataResponse.responseData;
                // A zero status leaves the screen as it is; any other status shows the server's
                // errorMsg inline until the next click or edit.
                if (resp.status.intValue() != 0) {
	                errorText.setText(resp.errorMsg);
	                errorText.setVisibility(View.VISIBLE);
	                errorVisible = true;
                }
            } else {
                alertFactory.showResponseErrorAlert(dataResponse);
            }
            verifyPhoneReq = null;
        }
        else if (sender == phoneCallReq) {
            if (dataResponse.success && dataResponse.responseData != null) {
                UserPlacePhoneVerificationCallResponse resp = (UserPlacePhoneVerificationCallResponse) dataResponse.responseData;
                // Status 5 reveals the opt-in view rather than an error, letting the user
                // resubscribe or dismiss it with no-thanks.
                if (resp.status.intValue() == 5) {
                    optInView.setVisibility(View.VISIBLE);
                } else if (resp.status.intValue() != 0) {
	                errorText.setText(resp.errorMsg);
	                errorText.setVisibility(View.VISIBLE);
	                errorVisible = true;
                }
            } 
            else {
                alertFactory.showResponseErrorAlert(dataResponse);
            }
            phoneCallReq = null;
        }
        else if (sender == validateCodeReq) {
            if (dataResponse.success && dataResponse.responseData != null) {
                UserValidatePhoneVerificationResponse resp = (UserValidatePhoneVerificationResponse) dataResponse.responseData;
                // Only a zero status marks the account verified and persists it before closing;
                // any other status keeps the user here with the server message.
                if (resp.status.intValue() == 0) {
                    this.acct.setPhoneVerified(true);
                    this.acct.save();
                    closeTopContext();
                } else {
	                errorText.setText(resp.errorMsg);
	                errorText.setVisibility(View.VISIBLE);
	                errorVisible = true;
                }
            } else {
                alertFactory.showResponseErrorAlert(dataResponse);
            }
            validateCodeReq = null;
        }
        else if (sender == this.resubscribePhoneCallsRequest) {
        	if(dataResponse.success && dataResponse.responseData != null) {
        		progressDialog.dismiss();
        		optInView.setVisibility(View.GONE);
        		alertFactory.showCustomAlert("", 
       				 getResourceString(R.string.enter_code_screen_resubscribe_success_message), 
       				 true, getResourceString(R.string.common_alert_ok), null, null, null, null, null);
        	}
        	this.resubscribePhoneCallsRequest = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable et) {
        // Any edit to the code hides both error labels.
        if(errorVisible) {
            errorText.setVisibility(View.GONE);
            errorVisible = false;
        }
        if(codeTextErrorVisible) {
            codeTextError.setVisibility(View.GONE);
            codeTextErrorVisible = false;
        }
    }
}
