/*
 * Phone-verification screen: the user enters a code sent by SMS, or the SMS Retriever fills it in,
 * and the screen sends it to the server to be validated, marking the account's phone verified when
 * the status is 0. The user can also ask for another SMS or an automated call, and can opt in to
 * calls when a call request comes back with status 5. Every network call goes through
 * SKAPIRetrofit with this screen as listener; onResponse tells them apart by comparing the request
 * with the four request fields and nulls each field once it is handled. One shared progressDialog
 * is shown before each call and dismissed in onResponse.
 */
package com.melmetro.app.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.application.dialog.SKDialogFragment;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.SKDeskIntegrationController;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.ResubscribePhoneCallsRequest;
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallRequest;
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallResponse;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationResponse;
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationResponse;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.phoneNumber.PhoneNumberValidator;
import com.melmetro.app.util.phoneNumber.SKPhoneNumberUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;

import analytics.EventData;
import network.ApiResponse2;

import java.util.Map;

import app.api.FetchResultListener;

import org.jetbrains.annotations.NotNull;

public class EnterCodeScreen extends AppScreen implements FetchResultListener, TextWatcher
{
    /**
     * Param key whose value init copies into prefilledCode; typed Object because only Map.get,
     * which takes an Object, uses it.
     */
    public final static Object ENTERED_CODE_KEY = "entered_code";

    public DialogsManager dialogHost;
    /**
     * init assigns the same UserAccount to both accountState and sessionState.
     */
    public UserAccount accountState;

    /**
     * Each of these four fields holds the in-flight request of its kind and is null when none is
     * pending; onResponse uses them to identify which call answered.
     */
    public UserSendPhoneVerificationRequest sendCodeRequest;
    public UserPlacePhoneVerificationCallRequest placeCallRequest;
    public ResubscribePhoneCallsRequest resubscribeRequest;
    public UserValidatePhoneVerificationRequest validateCodeRequest;

    public SKDeskIntegrationController deskIntegrationController;

    /**
     * A single dialog shared by every request: each call replaces it, and onResponse dismisses
     * whichever one is current.
     */
    public ProgressDialog progressDialog;

    public SKButton nextButton;
    public SKButton resendSmsButton;
    public TextView helpButton;

    public SKEditText codeInput;
    /**
     * When non-null, createScreen puts this code in the field and validates it straight away.
     */
    public String prefilledCode;

    public SMSBroadcastReceiver smsReceiver;

    public LinearLayout optInView;
    public SKButton optInButton;
    public SKButton noThanksButton;
    public TextView noConsentText;

    /**
     * These values are compared with which, the position of the tapped item in the resend dialog:
     * 0 resends the SMS, 1 places the automated call, and 2 is cancel.
     */
    public static final int REQUEST_NONE = 0;
    public static final int REQUEST_FIRST = 1;
    public static final int REQUEST_SECOND = 2;
    /**
     * Built lazily on the first resend tap and reused afterwards.
     */
    public AlertDialog resendDialog;
    public UserAccount sessionState;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params)
    {
        dialogHost = screenGlobals.dialogsManager;
        accountState = sessionState = screenGlobals.userAccount;
        deskIntegrationController = screenGlobals.deskIntegrationController;

        if (params != null) {
            prefilledCode = params.get(ENTERED_CODE_KEY);
        }
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setAppScreenTitle(R.string.verify_phone_screen_title);
        View view = inflater.inflate(R.layout.enter_code_screen, container, false);

        ((SKTextView) view.findViewById(R.id.enter_code_title_text)).applyTypeface(4);

        String phoneNumber = accountState.getPhoneNumber();

        // The phone line is filled only when a number exists: the plus is stripped for the
        // account's country and the number is then formatted for that same country.
        if(phoneNumber != null)
        {
            SKTextView phoneText = (SKTextView) view.findViewById(R.id.enter_code_phone_text);
            phoneText.applyTypeface(4);
            phoneText.setText(SKPhoneNumberUtils.formatForCountry(PhoneNumberValidator.stripPlusForCountry(phoneNumber, sessionState.getCountry()), sessionState.getCountry()));
        }

        nextButton = (SKButton) view.findViewById(R.id.enter_code_next_button);
        nextButton.setOnClickListener(clickListener);

        codeInput = (SKEditText) view.findViewById(R.id.enter_code_text);
        codeInput.applyTypefaceStyle(4);
        codeInput.addTextChangedListener(this);
        codeInput.setOnEditorActionListener(this::handleEditorAction);
        // setText fires afterTextChanged, so the Next button's enabled state matches the field
        // from the start.
        codeInput.setText(prefilledCode);

        resendSmsButton = (SKButton) view.findViewById(R.id.enter_code_have_not_received_sms_button);
        resendSmsButton.setOnClickListener(clickListener);

        helpButton = (TextView) view.findViewById(R.id.help_button);
        helpButton.setOnClickListener(clickListener);

        optInView = (LinearLayout) view.findViewById(R.id.opt_in_view);

        optInButton = (SKButton) view.findViewById(R.id.opt_in_button);
        optInButton.setOnClickListener(clickListener);

        noThanksButton = (SKButton) view.findViewById(R.id.no_thanks_button);
        noThanksButton.setOnClickListener(clickListener);

        noConsentText = (TextView) view.findViewById(R.id.no_consent_text);
        noConsentText.setOnClickListener(clickListener);

        if(prefilledCode != null) {
            validateCode();
        }

        // The receiver is registered before the retriever starts, so the retrieved-SMS broadcast
        // has a listener when it arrives.
        registerSmsReceiver();
        SmsRetriever.getClient(getContext()).startSmsRetriever();
        return view;
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
            verifyCodeIfEntered();
        }

        return false;
    }

    /**
     * Next and the keyboard's Done action both go through this method, so an empty field never
     * sends a validation request.
     */
    public final void verifyCodeIfEntered()
    {
        if(hasCodeEntered())
            validateCode();
    }

    public final void registerSmsReceiver() {

        smsReceiver = new SMSBroadcastReceiver();
        // A retrieved code is written into the field and validated at once; onFailure does
        // nothing, which leaves manual entry as the only path.
        smsReceiver.setListener(new SMSBroadcastReceiver.SmsCodeListener() {
            @Override
            public void onSuccess(@NotNull String verificationCode) {
                codeInput.setText(verificationCode);
                validateCode();
            }

            @Override
            public void onFailure() {

            }
        });
        getActivity().registerReceiver(smsReceiver,new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
    }

    /** Empties the code field so that the user can type a new code. */
    private void clearCodeInput() {
        codeInput.setText("");
    }

    public final boolean hasCodeEntered()
    {
        return codeInput.getText().length() != 0;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Runs on every edit, so Next is enabled exactly while the field is non-empty.
        setNextButtonEnabled(hasCodeEntered());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Logs the event, shows an indeterminate progress dialog that cannot be cancelled, and cancels
     * any earlier send so that only the newest request matches sendCodeRequest in onResponse.
     */
    public final void sendVerificationCode()
    {
        EventData eventData = new EventData(64, 27);
        getEventLogger().logEvent(eventData);

        progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.verify_phone_screen_sending_text), true, false);

        if(sendCodeRequest != null)
            RetrofitUtils.cancelCallsFor(sendCodeRequest);

        sendCodeRequest = new UserSendPhoneVerificationRequest();
        sendCodeRequest.isDebugApp = false;
        SKAPIRetrofit.userSendPhoneVerification(sendCodeRequest, this);
    }

    /**
     * While a resubscribe is pending, resubscribeRequest is non-null and further taps are ignored;
     * onResponse resets it so the user can try again.
     */
    public final void resubscribePhoneCalls()
    {
        if(resubscribeRequest == null) {
            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.common_updating));
            resubscribeRequest = new ResubscribePhoneCallsRequest();
            SKAPIRetrofit.resubscribePhoneCalls(resubscribeRequest, this);
        }
    }

    public final void setNextButtonEnabled(boolean isEnabled)
    {
        nextButton.setButtonState(isEnabled);
    }

    /**
     * Cancels any earlier validation so that only the newest request can match
     * validateCodeRequest. The code is sent exactly as typed, without trimming.
     */
    public final void validateCode()
    {
        // A code arriving by SMS while another call's dialog shows closes that dialog first.
        if(progressDialog != null)
            progressDialog.dismiss();
        progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.enter_code_screen_verify_status), true, false);

        if(validateCodeRequest != null)
            RetrofitUtils.cancelCallsFor(validateCodeRequest);

        validateCodeRequest = new UserValidatePhoneVerificationRequest();
        validateCodeRequest.verificationCode = codeInput.getText().toString();
        SKAPIRetrofit.userValidatePhoneVerification(validateCodeRequest, this);
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 apiResponse) {

        // Dismissed first, whichever request answered, because every call shares this one dialog.
        progressDialog.dismiss();

        if (request == sendCodeRequest) {
            UserSendPhoneVerificationResponse response = null;
            if (apiResponse.success && apiResponse.data != null) {
                response = (UserSendPhoneVerificationResponse) apiResponse.data;
                // Status 0 means the SMS was sent and nothing more is shown; any other status
                // shows the server's errorMsg.
                if (response.status.intValue() != 0)
                    dialogHost.createSorryDialog(response.errorMsg);
            } else {
                dialogHost.showError(apiResponse);
            }

            // Nulling the field after handling means a repeated response for the same request no
            // longer matches any branch.
            sendCodeRequest = null;
        } else if (request == placeCallRequest) {
            UserPlacePhoneVerificationCallResponse response = null;
            if (apiResponse.success && apiResponse.data != null) {
                response = (UserPlacePhoneVerificationCallResponse) apiResponse.data;

                // status 5 asks the user to opt in to calls
                if (response.status.intValue() == 5) {
                    optInView.setVisibility(View.VISIBLE);
                } else if (response.status.intValue() != 0) {
                    dialogHost.createSorryDialog(response.errorMsg);
                }
            } else {
                dialogHost.showError(apiResponse);
            }

            placeCallRequest = null;
        } else if (request == validateCodeRequest) {
            UserValidatePhoneVerificationResponse validationResponse = null;
            if (apiResponse.success && apiResponse.data != null) {
                validationResponse = (UserValidatePhoneVerificationResponse) apiResponse.data;
                // Status 0 marks the phone as verified and ends the verification flow. Any other
                // status clears the entered code so the user can type a new one.
                if (validationResponse.status.intValue() == 0) {
                    accountState.setPhoneVerified(true);
                    accountState.applyChanges();
                    // Other screens learn that verification is complete only through this
                    // notification; the screen itself does not navigate.
                    getScreenGlobals().notificationCenter.postNotification("VerifyPhoneCompleteEvent");
                } else {
                    clearCodeInput();
                    dialogHost.createSorryDialog(validationResponse.errorMsg);
                }
            } else {
                dialogHost.showError(apiResponse);
            }

            validateCodeRequest = null;
        } else if(request == resubscribeRequest) {
            // On success the opt-in panel is hidden and a one-button confirmation dialog is shown.
            if (apiResponse.success && apiResponse.data != null) {
                progressDialog.dismiss();
                optInView.setVisibility(View.GONE);
                dialogHost.createDialog(true,
                        "",
                        getString(R.string.enter_code_screen_resubscribe_success_message),
                        getString(R.string.common_alert_ok), SKDialogFragment::dismissDialog, null);
            } else {
                dialogHost.showError(apiResponse);
            }
            resubscribeRequest = null;
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {

    }

    @Override
    public void onScreenDidShow()
    {
        // Each time the screen shows, the code field is emptied and focused, unless the opt-in
        // panel is visible and the user is choosing about calls.
        if(optInView.getVisibility() != View.VISIBLE) {
            codeInput.requestFocus();
            clearCodeInput();
        }

        super.onScreenDidShow();
    }

    @Override
    public void onDetach()
    {
        // Cancels all four request kinds so that no response reaches this screen after it
        // detaches.
        RetrofitUtils.cancelCallsFor(validateCodeRequest);
        RetrofitUtils.cancelCallsFor(sendCodeRequest);
        RetrofitUtils.cancelCallsFor(placeCallRequest);
        RetrofitUtils.cancelCallsFor(resubscribeRequest);
        resubscribeRequest = null;

        // Pairs with registerSmsReceiver in createScreen.
        getActivity().unregisterReceiver(smsReceiver);
        super.onDetach();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            // The keyboard is hidden before any click is handled, so dialogs and panels open
            // without it.
            hideKeyboard();

            if(view == resendSmsButton)
            {
                // Only a country value of 1 gets the choice dialog; every other country resends
                // the SMS directly.
                if(sessionState.getCountry().intValue() == 1)
                {
                    // offer a choice between another SMS and an automated call
                    if(resendDialog == null)
                    {
                        String[] options = {
                                getString(R.string.enter_code_screen_resend_sms),
                                getString(R.string.enter_code_screen_automated_message_text),
                                getString(R.string.common_alert_cancel)
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setItems(options, resendDialogListener);
                        resendDialog = builder.create();
                    }
                    resendDialog.show();
                }
                // otherwise just resend the SMS
                else
                {
                    sendVerificationCode();
                }
            }
            else if(view == nextButton)
                verifyCodeIfEntered();
            else if(view == helpButton)
                deskIntegrationController.openSupport(EnterCodeScreen.this);
            else if(view == optInButton)
                resubscribePhoneCalls();
            else if(view == noThanksButton)
                optInView.setVisibility(View.GONE);
            else if(view == noConsentText) {
                dialogHost.createDialog(
                        true,
                        "",
                        getString(R.string.verify_phone_screen_no_consent_copy),
                        getString(R.string.verify_phone_screen_no_consent_button_text),
                        SKDialogFragment::dismissDialog,
                        null
                );
            }
        }
    };

    public DialogInterface.OnClickListener resendDialogListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Items are handled only when the event comes from resendDialog itself; the dialog is
            // dismissed before the chosen action runs.
            if(dialog == resendDialog)
            {
                resendDialog.dismiss();

                switch(which)
                {
                    case REQUEST_NONE:
                        sendVerificationCode();
                        break;
                    // Logs the event, shows a progress dialog, cancels any earlier call request
                    // and places the automated verification call; status 5 in its response reveals
                    // the opt-in panel.
                    case REQUEST_FIRST:
                        EventData eventData = new EventData(65, 27);
                        getEventLogger().logEvent(eventData);

                        progressDialog =
                                ProgressDialog.show(getContext(), "", getString(R.string.enter_code_screen_sending_phone_status), true, false);

                        if(placeCallRequest != null)
                            RetrofitUtils.cancelCallsFor(placeCallRequest);

                        placeCallRequest = new UserPlacePhoneVerificationCallRequest();
                        SKAPIRetrofit.userPlacePhoneVerificationCall(placeCallRequest, EnterCodeScreen.this);
                    // The cancel item does nothing beyond the dismissal above.
                    case REQUEST_SECOND: break;
                }
            }
        }
    };
}
