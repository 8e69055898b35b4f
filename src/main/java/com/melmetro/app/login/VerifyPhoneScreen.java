/*
 * Shows the phone verification prompt and runs the request that sends the SMS code. init copies
 * shared services from ScreenGlobals. createScreen wires every tappable view to one click
 * listener, logs a screen view and builds the call-me dialog, and onScreenDidShow refreshes the
 * shown number. Tapping verify either jumps straight to EnterCodeScreen, when an SMS is already
 * recorded as sent, or sends UserSendPhoneVerificationRequest through APIManager with this screen
 * as the callback. completedResponse then records the send and moves on, or shows an error. The
 * listeners and the response handler share the buttonTapped flag, which makes the screen ignore
 * taps until the current action ends.
 */
package com.melmetro.app.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.UserAccount;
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

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.ClientFlags;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationResponse;

public class VerifyPhoneScreen extends AppScreen implements IAPICallback {
    /*
     * Components
     */
    APIManager apiManager;
    AppPreferences appPrefs;
    UserAccount userAccount;
    ClientFlags clientFlags;
    AlertViewFactory alertFactory;
    SKLogger logger;
    ButtonDrawableFactory buttonFactory;
    NotificationCenter notificationCenter;

    /*
     * State
     */
    boolean buttonTapped = false;
    /**
     * Holds the request that is in flight. completedResponse matches replies against it by
     * reference and then clears it, and onDestroy cancels it if it is still set.
     */
    UserSendPhoneVerificationRequest verifyPhoneReq;
    ProgressDialog progressDialog;
    AlertDialog errorDialog;
    AlertDialog callMeDialog;

    /*
     * Views
     */
    View mainView;
    TextView verifyButton;
    TextView notNowButton;
    Button phoneNumButton;
    View disclaimerText;
    TextView haveCodeLink;
    TextView errorText;

    /**
     * Listener
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the first tap counts. buttonTapped stays true until onScreenDidShow, the
            // call-me dialog's dismissal or completedResponse clears it, so taps made during a
            // transition or a pending request are dropped.
            if (!buttonTapped) {
                if(v==verifyButton){
                    // When an SMS was already recorded as sent, no new request is made and
                    // EnterCodeScreen becomes the root of the top context instead.
                    if(appPrefs.getVerificationSMSSent()){
                        setRootScreenForTopContext(EnterCodeScreen.class, null);
                    } else {
                        userTappedSmsOption();
                    }
                } else if (v == notNowButton) {
                    // Not Now and the back key both post VerifyPhoneCompleteEvent, so observers
                    // learn the flow has ended whichever way the user leaves.
                    VerifyPhoneScreen.this.back();
                    notificationCenter.notifyEvent("VerifyPhoneCompleteEvent");

                } else if (v == phoneNumButton) {
                    goToScreen(ChangePhoneScreen.class, null);
                } else if (v == disclaimerText) {
                    // The dialog is built non-cancelable with a single button. Closing it clears
                    // buttonTapped through callMeDialogDimissListener.
                    callMeDialog.show();
                } else if (v == haveCodeLink) {
                    goToScreen(EnterCodeScreen.class, null);
                }
                buttonTapped = true;
            }
        }
    };

    private DialogInterface.OnClickListener callMeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            callMeDialog.dismiss();
        }
    };

    private DialogInterface.OnDismissListener callMeDialogDimissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Showing the call-me dialog set buttonTapped, so closing it must re-enable the
            // screen's buttons.
            buttonTapped = false;
        }
    };

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> initialScreenData) {
        logger = screenGlobals.logger;
        apiManager = screenGlobals.apiManager;
        appPrefs = screenGlobals.appPrefs;
        userAccount = screenGlobals.userAccount;
        clientFlags = screenGlobals.clientFlagsManager.clientFlags;
        alertFactory = screenGlobals.alertFactory;
        buttonFactory = screenGlobals.buttonDrawableFactory;
        notificationCenter = screenGlobals.notificationCenter;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setup appScreenHeader
        mainView = inflater.inflate(R.layout.verify_phone_screen, container, false);
        appScreenHeader.setText(R.string.verify_phone_screen_title);

        // verifyButton
        verifyButton = (TextView)mainView.findViewById(R.id.verify_phone_button);
        verifyButton.setOnClickListener(clickListener);

        // Not Now button
        notNowButton = (TextView)mainView.findViewById(R.id.verify_not_now_button);
        notNowButton.setOnClickListener(clickListener);

        phoneNumButton = (Button)mainView.findViewById(R.id.verify_edit_phone_button);
        phoneNumButton.setOnClickListener(clickListener);

        haveCodeLink = (TextView) mainView.findViewById(R.id.verify_have_code_link);
        haveCodeLink.setText(getText(R.string.verify_phone_screen_have_a_verification_code_button_text), TextView.BufferType.SPANNABLE);
        haveCodeLink.setOnClickListener(clickListener);

        errorText = (TextView)mainView.findViewById(R.id.verify_error_text);

        setupLegalText();

        // A logger session is opened and closed around the single Registration|ScreenViewed event.
        logger.onStartSession(getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("ScreenName", "VerifyPhone");
        logger.onEvent("Registration|ScreenViewed", params);
        logger.onEndSession(getContext());

        // The dialog is built once here, so the disclaimer tap only has to show it.
        setupVerificationDialogOptions();

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending request is cancelled with this screen as its callback. The reference is then
        // cleared so a late reply no longer matches it.
        if(verifyPhoneReq !=null){
            apiManager.cancel(verifyPhoneReq, this);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        verifyPhoneReq = null;
    }

    @Override
    public BackPressedState onBackPressed() {
        notificationCenter.notifyEvent("VerifyPhoneCompleteEvent");
        return super.onBackPressed();
    }

    @Override
    public void onScreenDidShow(Object transitionSource) {
        // Each time the screen appears, taps are re-enabled and the number is redrawn from
        // userAccount, so a number changed while another screen was on top is shown.
        buttonTapped = false;
        updatePhoneNumber();
    }

    private void setupLegalText(){
        disclaimerText = mainView.findViewById(R.id.verify_tap_for_disclaimer);
        // The call-me disclaimer is only offered for country 1
        if(userAccount.getCountry() == 1) {
            disclaimerText.setOnClickListener(clickListener);
        } else {
            disclaimerText.setVisibility(View.GONE);
        }
        // For country 58 the first disclaimer part gets the alternate legal string and the second
        // part is hidden.
        if(userAccount.getCountry() == 58){
            ((TextView)mainView.findViewById(R.id.disclaimer_part_1))
                    .setText(getString(R.string.verify_phone_screen_legalese_germany));
            mainView.findViewById(R.id.disclaimer_part_2).setVisibility(View.GONE);
        }
    }

    private void updatePhoneNumber(){
        // Converts the stored network-format number into display form for the account's country. A
        // null result skips the formatting steps below.
        String displayNum = PhoneNumberValidator.numberFromNetworkFormattedForDisplay(userAccount.getPhoneNumber(),userAccount.getCountry());
        if(displayNum!=null) {
            displayNum = SKPhoneNumberUtils.formatNumber(displayNum, userAccount.getCountry());
            // If the text still holds a run of at least eight digits, the first such run is
            // regrouped; for example, 15551234567 becomes 1 (555) 123-4567. Otherwise the text is
            // left as it is.
            displayNum = displayNum.replaceFirst("(\\d{1})(\\d{3})(\\d{3})(\\d+)","$1 ($2) $3-$4");
        }
        phoneNumButton.setText(displayNum);
    }

    @Override
    public void receivedResponse(IAPIObject originalRequest, DataResponse response) {
    }

    @Override
    public void completedResponse(IAPIObject originalRequest, DataResponse dataResponse) {
        // Only the reply to this screen's own request is handled here. Any other reply goes
        // straight to the shared cleanup below.
        if(originalRequest == verifyPhoneReq) {
            if(dataResponse.success){
                UserSendPhoneVerificationResponse response = (UserSendPhoneVerificationResponse)dataResponse.responseData;
                // Status 0 counts as sent. The flag saved here makes every later verify tap go
                // straight to code entry.
                if(response.status == 0) {
                    appPrefs.setVerificationSMSSent(true);
                    progressDialog.dismiss();
                    setRootScreenForTopContext(EnterCodeScreen.class, null);
                } else {
                    if(buttonTapped) {
                        buttonTapped = false;
                    }
                    progressDialog.dismiss();
                    showErrorDialog(response.errorMsg);
                }
            } else {
                if(buttonTapped) {
                    buttonTapped = false;
                }
                progressDialog.dismiss();
                alertFactory.showResponseErrorAlert(dataResponse);
            }
            // Cleared so onDestroy does not cancel a finished request and later replies are not
            // mistaken for this one.
            verifyPhoneReq = null;
        }
        // Runs for every completed response, matched or not, re-enabling taps and closing the
        // progress dialog.
        if (buttonTapped) {
            buttonTapped = false;
        }
        progressDialog.dismiss();
    }

    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg)
            .setPositiveButton(R.string.common_alert_ok, null);
        errorDialog = builder.create();
        errorDialog.show();
    }

    private void setupVerificationDialogOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResourceString(R.string.verify_phone_screen_no_consent_copy))
                .setCancelable(false)
                     .setPositiveButton(R.string.verify_phone_screen_no_consent_button_text, callMeClickListener);
        callMeDialog = builder.create();
        callMeDialog.setOnDismissListener(callMeDialogDimissListener);
    }

    private void userTappedSmsOption() {
        SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
        rec.action = 27;
        rec.element = 64;
        eventLogger.detectedEvent(rec);
        // The progress dialog is indeterminate and not cancelable, and stays up until
        // completedResponse or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(getContext(), "", getResourceString(R.string.verify_phone_screen_sending_text), true, false);
        verifyPhoneReq = new UserSendPhoneVerificationRequest();
        // The request is kept in verifyPhoneReq so that completedResponse can recognise its reply.
        apiManager.fetch(verifyPhoneReq, this);
    }

}
