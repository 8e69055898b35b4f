/*
 * Shows the user's phone number and lets them ask the server to send a verification SMS, then
 * moves them to a code-entry screen. init copies shared services from ScreenGlobals; createScreen
 * inflates the layout, wires the clickable views to one listener and builds the no-consent dialog;
 * onScreenDidShow fills in the formatted number. requestPhoneVerification shows a progress dialog
 * and starts a call that ends in onResponse, which records the sent SMS or shows an error. The
 * requestInFlight flag, shared by the click listener, the dialog dismiss listener and onResponse,
 * makes later clicks do nothing until it is cleared.
 */
package com.melmetro.app.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import analytics.EventData;

import com.melmetro.app.R;
import com.melmetro.app.account.ChangePhoneScreen;
import com.melmetro.app.account.VerifyCodeScreen;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationResponse;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.phoneNumber.PhoneNumberValidator;
import com.melmetro.app.util.phoneNumber.SKPhoneNumberUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.util.HashMap;
import java.util.Map;

import app.api.FetchResultListener;

import network.ApiResponse2;

public class VerifyPhoneScreen extends AppScreen implements FetchResultListener {

    public EventLogger analytics;
    public AppPreferences session;
    public UserAccount accountInfo;
    public DialogsManager errorHelper;
    public NotificationCenter notificationCenter;

    public View rootView;
    public SKButton verifyPhoneButton;
    public SKTextView editPhoneText;
    public TextView haveCodeLink;
    public TextView disclaimerClickHere;

    /**
     * Set after any click that passes the guard, and cleared by onScreenDidShow, a response, or
     * the no-consent dialog closing; while it is true every click is ignored.
     */
    public boolean requestInFlight = false;

    public UserSendPhoneVerificationRequest verificationRequest;
    public ProgressDialog progressDialog;
    public AlertDialog noConsentDialog;
    public AlertDialog errorDialog;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Blocks double taps, and taps made while the SMS request or the no-consent dialog is
            // pending.
            if(requestInFlight) {
                return;
            }

            if(view == verifyPhoneButton){
                // Once an SMS has been sent, the request is not repeated: the button goes straight
                // to code entry, with the feature flag choosing which of the two code screens.
                if (session.isVerificationSmsSent()) {
                    // Show the Verification Screen here if we have already sent sms
                    if (FeatureFlagHelper.isNewProfileScreensEnabled()) {
                        goToScreen(VerifyCodeScreen.class, null);
                    } else {
                        goToScreen(EnterCodeScreen.class, null);
                    }
                } else {
                    requestPhoneVerification();
                }
            } else if(view == editPhoneText){
                // Bring up the Change Screen here
                goToScreen(ChangePhoneScreen.class, null);
            } else if (view == disclaimerClickHere) {
                noConsentDialog.show();
            } else if (view == haveCodeLink) {
                if (FeatureFlagHelper.isNewProfileScreensEnabled()) {
                    goToScreen(VerifyCodeScreen.class, null);
                } else {
                    goToScreen(EnterCodeScreen.class, null);
                }
            }

            // Runs for every handled view, including ones that only navigate; onScreenDidShow
            // resets the flag when this screen shows again.
            requestInFlight = true;
        }
    };

    public DialogInterface.OnClickListener noConsentOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            noConsentDialog.dismiss();
        }
    };

    /**
     * Clearing the flag here re-enables clicks once the no-consent dialog, opened by the
     * disclaimer link, closes.
     */
    public DialogInterface.OnDismissListener dismissListener = dialog -> onNoConsentDismissed(dialog);

    private void onNoConsentDismissed(DialogInterface dialog) {
        requestInFlight = false;
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Only the pending verification call gets this handling; responses to any other request
        // just clear the flag and the progress dialog below.
        if (request == verificationRequest) {
            if (response.success) {
                UserSendPhoneVerificationResponse verificationResponse = (UserSendPhoneVerificationResponse) response.data;
                // A status of 0 counts as sent; any other status shows the response's errorMsg in
                // a plain dialog and leaves the user on this screen.
                if (verificationResponse.status == 0) {
                    // Save to our session that the verification sms was sent
                    session.setVerificationSmsSent(true);
                    progressDialog.dismiss();
                    // Take them to the next screen here
                    if (FeatureFlagHelper.isNewProfileScreensEnabled()) {
                        goToScreen(VerifyCodeScreen.class, null);
                    } else {
                        goToScreen(EnterCodeScreen.class, null);
                    }
                } else {
                    if(requestInFlight) {
                        requestInFlight = false;
                    }
                    progressDialog.dismiss();
                    showErrorDialog(verificationResponse.errorMsg);
                }
            } else {
                if(requestInFlight) {
                    requestInFlight = false;
                }
                progressDialog.dismiss();
                errorHelper.showError(response);
            }
            // Dropping the reference means onDestroy has nothing to cancel, and a later response
            // no longer matches.
            verificationRequest = null;
        }
        // Runs for every response, so the flag and the progress dialog are cleared even after the
        // navigation above; dismissing an already dismissed dialog does nothing.
        if(requestInFlight) {
            requestInFlight = false;
        }
        progressDialog.dismiss();
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setAppScreenTitle(R.string.verify_phone_screen_title);

        rootView = inflater.inflate(R.layout.verify_phone_screen, container, false);

        View verify_title_text_1 = rootView.findViewById(R.id.verify_title_text_1);
        ((SKTextView) verify_title_text_1).applyTypeface(4);

        View verify_title_text_2 = rootView.findViewById(R.id.verify_title_text_2);
        ((SKTextView) verify_title_text_2).applyTypeface(4);

        verifyPhoneButton = (SKButton) rootView.findViewById(R.id.verify_phone_button);
        verifyPhoneButton.setOnClickListener(clickListener);

        editPhoneText = (SKTextView) rootView.findViewById(R.id.verify_edit_phone_button);
        editPhoneText.applyTypeface(4);
        editPhoneText.setOnClickListener(clickListener);

        haveCodeLink = (TextView) rootView.findViewById(R.id.verify_have_code_link);
        // BufferType.SPANNABLE keeps the styling spans that getText returns from the string
        // resource.
        haveCodeLink.setText(getText(R.string.verify_phone_screen_have_a_verification_code_button_text),  TextView.BufferType.SPANNABLE);
        haveCodeLink.setOnClickListener(clickListener);

        // setupDisclaimer reads rootView and accountInfo, so it must follow inflation and init.
        setupDisclaimer();

        analytics.startSession(getContext());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ScreenName", "VerifyPhone");
        analytics.logEvent("Registration|ScreenViewed", params);
        analytics.endSession(getContext());

        buildNoConsentDialog();

        return rootView;
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {

    }

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        analytics = screenGlobals.eventLogger;
        session = screenGlobals.preferences;
        accountInfo = screenGlobals.userAccount;
        errorHelper = screenGlobals.dialogsManager;
        notificationCenter = screenGlobals.notificationCenter;
    }

    @Override
    public void onDestroy() {
        // Cancels a still-pending SMS request so its callback does not reach a destroyed screen.
        if (verificationRequest != null) {
            RetrofitUtils.cancelCallsFor(verificationRequest);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        verificationRequest = null;
        super.onDestroy();
    }

    public final void setupDisclaimer(){
        TextView disclaimerTextNoConsent = (TextView) rootView.findViewById(R.id.disclaimer_no_consent);
        disclaimerClickHere = (TextView) rootView.findViewById(R.id.disclaimer_click_here);

        Integer country = accountInfo.getCountry();
        // The disclaimer link is active only when the account's country value is 1; for any other
        // value both disclaimer views are hidden.
        if (country.intValue() == 1) {
            disclaimerClickHere.setOnClickListener(clickListener);
        } else {
            disclaimerTextNoConsent.setVisibility(View.GONE);
            disclaimerClickHere.setVisibility(View.GONE);
        }
    }

    public final void buildNoConsentDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // setCancelable(false) means back presses and outside taps do not close the dialog; only
        // the OK button, through noConsentOkListener, does.
        builder.setMessage(getString(R.string.verify_phone_screen_no_consent_copy)).setCancelable(false).setPositiveButton(R.string.verify_phone_screen_no_consent_button_text, noConsentOkListener);
        noConsentDialog = builder.create();
        noConsentDialog.setOnDismissListener(dismissListener);
    }

    public final void showErrorDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A null listener still lets the OK button close the dialog.
        builder.setMessage(error).setPositiveButton(R.string.common_alert_ok, null);
        errorDialog = builder.create();
        errorDialog.show();
    }

    public final void updatePhoneText(){

        // If this yields null, formatting and the regex are skipped, and setText shows empty text.
        String vatStrippedPhone = PhoneNumberValidator.stripPlusForCountry(accountInfo.getPhoneNumber(), accountInfo.getCountry());

        String formattedPhone = vatStrippedPhone;
        if (vatStrippedPhone != null) {
            formattedPhone = SKPhoneNumberUtils.formatForCountry(vatStrippedPhone, accountInfo.getCountry().intValue());
        }

        // Groups one digit, three, three and the rest: 15551234567 becomes 1 (555) 123-4567.
        // replaceFirst rewrites only the first run of eight or more digits and leaves text without
        // such a run unchanged.
        String reg = "(\\d{1})(\\d{3})(\\d{3})(\\d+)";
        if (formattedPhone != null) {
            formattedPhone = formattedPhone.replaceFirst(reg, "$1 ($2) $3-$4");
        }

        editPhoneText.setText(formattedPhone);
    }

    @Override
    public BackPressedState onBackPressed() {
        // The completion event is posted even when the user backs out without verifying, before
        // the default back handling runs.
        notificationCenter.postNotification("VerifyPhoneCompleteEvent");
        return super.onBackPressed();
    }

    public final void requestPhoneVerification(){

        EventData event = new EventData(Integer.valueOf(64), Integer.valueOf(27));
        getEventLogger().logEvent(event);
        // Not cancelable, so it stays until onResponse or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(getContext(), "",
                    getString(R.string.verify_phone_screen_sending_text), true,
                    false);
        verificationRequest = new UserSendPhoneVerificationRequest();
        verificationRequest.isDebugApp = Boolean.FALSE;
        // This screen is the callback listener; the result comes back through onResponse.
        SKAPIRetrofit.userSendPhoneVerification(verificationRequest, this);
    }

    @Override
    public void onScreenDidShow() {
        // Clears a flag left set by a navigating click, so the screen responds again when the user
        // returns.
        requestInFlight = false;
        // Runs on every show, so changes to the account's number appear each time the screen
        // reappears.
        updatePhoneText();
    }

}
