/*
 * Lets the user type a promo code in a full-screen dialog, sends it for redemption, and then shows
 * either success or an error from the response. While the dialog exists, other overlays are
 * paused: the constructor disables the OverlaysManager and dismiss re-enables it. Typing runs
 * through afterTextChanged, which keeps the code upper case and toggles the apply button. Pressing
 * apply calls submitCode, which locks the dialog and stores the request. onResponse matches that
 * request, updates the views, preferences and event log, and unlocks the dialog. On success the
 * dialog closes itself two seconds later.
 */
package app.overlay2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Preconditions;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeRequest;
import com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeResponse;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;
import app.api.FetchResultListener;
import analytics.EventData;
import androidx.core.content.ContextCompat;
import network.ApiResponse2;
import app.overlay6.OverlaysManager;
import app.screen.registry.ClientLogSink;

import java.util.Locale;

/**
 * An overlay to allow the user to apply a promo code to their account.
 */
public class RedeemPromoCodeOverlay extends Dialog
        implements TextWatcher, FetchResultListener, ClientLogSink {

    /**
     * Posted through the NotificationCenter after a code is redeemed with a zero redemption
     * status, so listeners for this name can react.
     */
    public static final String REFERRAL_PROMO_CODE_SUCCESS_EVENT = "referral_promo_code_success_event";
    public final UserAccountDataSource userAccountDataSource;
    public final OverlaysManager overlaysManager;
    public final ScreenLogger eventLogger;
    public final SKButton applyButton;
    public final EditText promoCodeEditText;
    public final TextInputLayout promoCodeLayout;
    public final ProgressBar progressSpinner;
    public final ImageView checkMark;
    public final SKButton cancelButton;
    public final AppPreferences appPrefs;
    public final NotificationCenter notificationCenter;
    /**
     * Holds the request returned by submitCode. onResponse compares replies to it by identity,
     * ignores replies for any other request, and clears it once a reply is handled.
     */
    public RedeemPromoCodeRequest pendingRequest;
    /**
     * True from submitCode until a matching response arrives; while it is set, afterTextChanged
     * reverts edits instead of validating them.
     */
    public boolean submitting;

    public RedeemPromoCodeOverlay(@NonNull Context context, final OverlaysManager overlaysManager,
            final ScreenLogger eventLogger,
            final UserAccountDataSource userAccountDataSource,
            final AppPreferences appPrefs,
            final NotificationCenter notificationCenter) {

        // The theme is passed to Dialog here. The window is read right after and checked below,
        // since setLayout and dismiss both need it.
        super(context, R.style.Theme_Overlay);
        Window window = getWindow();
        // Guava's checkNotNull throws NullPointerException with the given message, so construction
        // stops before any view is touched; appPrefs and notificationCenter are not checked.
        Preconditions.checkNotNull(userAccountDataSource,
                "userAccountDataSource is requried for RedeemPromoCodeOverlay");
        Preconditions.checkNotNull(window, "window object cannot be null when creating RedeemPromoCodeOverlay");
        Preconditions.checkNotNull(overlaysManager, "overlaysManager is required for RedeemPromoCodeOverlay");
        Preconditions.checkNotNull(eventLogger, "eventLogger is required for RedeemPromoCodeOverlay");
        this.overlaysManager = overlaysManager;
        // Pause any other overlay, if any.
        overlaysManager.setEnabled(false);
        this.eventLogger = eventLogger;
        this.userAccountDataSource = userAccountDataSource;
        this.appPrefs = appPrefs;
        this.notificationCenter = notificationCenter;
        submitting = false;

        // Must run before the findViewById calls below, which search this layout.
        setContentView(R.layout.redeem_code_overlay);
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Set the views and text
        cancelButton = ((SKButton) findViewById(com.melmetro.app.R.id.cancel_button));
        applyButton = ((SKButton) findViewById(R.id.apply_button));
        // Binds each button to an EventData built from the given element and action numbers,
        // through logViewImpression.
        logViewImpression(cancelButton, 325, 48);
        logViewImpression(applyButton, 324, 7);
        promoCodeEditText = ((EditText) findViewById(R.id.promo_code_edit_text));
        promoCodeLayout = ((TextInputLayout) findViewById(R.id.promo_code_text_input_layout));
        progressSpinner =
                ((ProgressBar) findViewById(R.id.apply_code_button_progress_spinner));
        checkMark = ((ImageView) findViewById(R.id.green_check_mark));
        checkMark.setVisibility(View.INVISIBLE);
        // Starts disabled because the field is empty; afterTextChanged enables it once text is
        // entered.
        applyButton.setButtonState(false);

        // Configure the views
        promoCodeEditText.addTextChangedListener(this);
        progressSpinner.setVisibility(View.INVISIBLE);

        // Add the button click handlers
        cancelButton.setOnClickListener((v) -> onCancelClick(v));
        applyButton.setOnClickListener((v) -> onApplyClick(v));
    }

    private void onCancelClick(View v) {
        cancel();
    }

    private void onApplyClick(View v) {
        submitCode();
    }

    /**
     * The isShowing check stops a dialog the user has already closed from running dismiss again,
     * which would re-enable the overlays manager a second time.
     */
    private void dismissAfterDelay() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    // Start FetchResultListener interface methods
    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // This is a reference comparison, so a response for a request that is no longer pending,
        // for instance one replaced by a later submission, falls through and changes nothing.
        if (request == pendingRequest) {
            submitting = false;
            progressSpinner.setVisibility(View.INVISIBLE);

            // There are three outcomes. A successful call with redemption status 0 means the code
            // was applied. Any other status means the server rejected the code, and its own
            // message is shown. A failed call shows a local string: the offline message when
            // httpStatusCode is 2, and a server-offline message otherwise.
            if (response.success) {
                // hit service
                RedeemPromoCodeResponse redeemPromoCodeResponse =
                        (RedeemPromoCodeResponse) response.data;

                if (redeemPromoCodeResponse.redemptionStatus.intValue() == 0) {
                    showAppliedState();
                    appPrefs.markPromoCodeRedeemed();
                    appPrefs.setRedeemedPromoCode(pendingRequest.promoCode);
                    appPrefs.resetAppLaunchTimes();
                    notificationCenter.postNotification(REFERRAL_PROMO_CODE_SUCCESS_EVENT);
                    logEvent(700001);
                } else {
                    logEvent(700002);
                    showError(redeemPromoCodeResponse.errorMessage);
                    logInviteError(redeemPromoCodeResponse.errorMessage);
                }
            } else {
                // Mobile service failed
                if (response.httpStatusCode == 2) {
                    showError(getContext().getString(R.string.redeem_promo_code_offline_message));
                    logEvent(700004);
                } else {
                    showError(getContext()
                            .getString(R.string.invite_promo_code_screen_server_offline_detail));
                    logEvent(700003);
                }

                // Only the failed-call branch re-enables apply here; after a rejected code, the
                // button comes back when the user edits the text and afterTextChanged runs.
                applyButton.setButtonState(true);
            }

            // Undoes the lock set in submitCode for every outcome of a matching response, so the
            // user can close the dialog or retry.
            setCancelable(true);
            promoCodeEditText.setEnabled(true);
            pendingRequest = null;
        }
    }

    /**
     * Does nothing; the outcome of a call is read in onResponse from response.success.
     */
    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
    }

    // End FetchResultListener interface methods

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // Start TextWatcher interface methods
    @Override
    public void afterTextChanged(Editable s) {
        // Calling setText from here triggers afterTextChanged again; the equality checks below
        // stop that loop after one extra pass.
        if (submitting) {
            // Force the text to be what the user typed
            if (!s.toString().equals(pendingRequest.promoCode)) {
                // setText moves the cursor to the start, so the selection is put back at the end.
                promoCodeEditText.setText(pendingRequest.promoCode);
                promoCodeEditText.setSelection(promoCodeEditText.getText().length());
            }
        } else {
            // In case, error message is showing, hide it and return point to pre-error position.
            promoCodeLayout.setErrorEnabled(false);

            // disable the apply button, when there's no string, make it uppercase and blue otherwise.
            if (s.length() <= 0) {
                applyButton.setButtonState(false);
            } else {
                applyButton.setButtonState(true);

                @ColorInt int intColor = ContextCompat.getColor(getContext(), R.color.melmetroBlue);

                // the promo code should always be entered upper case
                if (!s.toString().equals(s.toString().toUpperCase(Locale.getDefault()))) {
                    // Example: typing "ab" calls setText("AB"), which re-enters this method; "AB"
                    // equals its upper-case form, so the second pass only sets the colours.
                    promoCodeEditText.setText(s.toString().toUpperCase(Locale.getDefault()));
                    promoCodeEditText.setSelection(promoCodeEditText.getText().length());
                }

                promoCodeEditText.setTextColor(intColor);
                promoCodeEditText.getBackground().setColorFilter(intColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    // End TextWatcher interface methods

    @Override
    public void dismiss() {
        Window window = getWindow();
        Preconditions.checkNotNull(window, "window should not be null before dismiss the dialog.");
        // Hides the soft keyboard before the window goes away.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.dismiss();
        // resume the scheduling of any other overlays, however the overlay was closed.
        this.overlaysManager.setEnabled(true);
    }

    // promo code log event function
    public final void logEvent(int eventType) {

        // Goes to onElementDetected, while logInviteError sends its records to logRecord instead.
        EventData c = new EventData(eventType);
        eventLogger.onElementDetected(c);
    }

    /**
     * Matches the server message text exactly. Only these two messages produce an extra record,
     * with error type 1 or 2; any other text logs nothing more.
     */
    public final void logInviteError(String message) {
        // logs a separate element for known promo code error messages
        if (message.equals("Sorry, you can't add an invite code more than 7 days after you sign up.")) {
            EventData c = new EventData(434, 3);
            c.setRedeemPromoCodeErrorType(1);
            eventLogger.logRecord(c);
        } else if (message.equals("Sorry! You can't add a friend's invite code anymore!")) {
            EventData c = new EventData(434, 3);
            c.setRedeemPromoCodeErrorType(2);
            eventLogger.logRecord(c);
        }
    }

    @Override
    public void show() {
        // The logger is activated only after the dialog is on screen.
        super.show();
        eventLogger.activate();
    }

    /**
     * These ClientLogSink hooks leave the passed record unchanged.
     */
    @Override
    public void onScreenViewRecord(EventData clientLogRecord) {

    }

    @Override
    public void addOriginParams(EventData clientLogRecordToUpdate) {

    }

    @Override
    public void addScreenParams(EventData clientLogRecordToUpdate) {

    }

    @Override
    public void addCustomParams(EventData clientLogRecordToUpdate) {

    }

    /**
     * Show the progress spinner, disable the apply button and cancelling of the dialog, and make
     * a service call to apply the promo code.
     */
    public final void submitCode() {
        // Locks the dialog for the call: apply is disabled, and back or outside taps no longer
        // cancel it until onResponse runs.
        progressSpinner.setVisibility(View.VISIBLE);
        applyButton.setButtonState(false);
        setCancelable(false);
        submitting = true;
        // submitting is already true when this request is sent, so edits during the call are
        // reverted to its code. The code sent is the current field text, which afterTextChanged
        // has already upper-cased.
        pendingRequest = userAccountDataSource.redeemPromoCode(promoCodeEditText.getText()
                .toString(), this);
    }

    /**
     * Change the color of the edit field border and text to melmetroRed. Display the passed in
     * message in the promoCodeLayout view.
     */
    public final void showError(String errorMessage) {
        // update the colors and display error text
        @ColorInt int intColor = ContextCompat.getColor(getContext(), R.color.melmetroRed);
        promoCodeEditText.setTextColor(intColor);
        promoCodeEditText.getBackground().setColorFilter(intColor, PorterDuff.Mode.SRC_IN);
        promoCodeLayout.setError(errorMessage);
    }

    /**
     * Switch the apply button and the edit field to the applied state, show the check mark and
     * dismiss the overlay after a delay.
     */
    public final void showAppliedState() {
        // show the applied state on the apply button
        applyButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.green_3dp_radius_rounded_rect));
        // Disabled so the code cannot be sent again while the success state shows.
        applyButton.setButtonState(false);
        applyButton.setButtonText(R.string.redeem_promo_code_code_applied_button);

        // hide spinner and turn border and text green
        progressSpinner.setVisibility(View.GONE);
        @ColorInt int intColor = ContextCompat.getColor(getContext(), R.color.green);
        promoCodeEditText.clearFocus();
        promoCodeEditText.setTextColor(intColor);
        // Clears the blue filter set in afterTextChanged before the green one is applied.
        promoCodeEditText.getBackground().clearColorFilter();
        promoCodeEditText.getBackground().setColorFilter(intColor, PorterDuff.Mode.SRC_IN);

        // display the checkmark
        checkMark.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's looper; the dialog closes 2000 ms later
        // through dismissAfterDelay.
        Handler handler = new Handler();
        Runnable runnable = () -> dismissAfterDelay();
        handler.postDelayed(runnable, 2000);
    }

    public final void logViewImpression(ViewLoggable view,
            int element, int action) {

        view.bindElement(new EventData(element, action), eventLogger, null);
    }
}
