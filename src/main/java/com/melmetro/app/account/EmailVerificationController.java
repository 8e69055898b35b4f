/*
 * Runs an in-app modal for email verification. Sending a verification email or validating a code
 * shows a loading state in an overlay on the foreground activity and calls the API through
 * SKAPIRetrofit. When onResponse matches the reply to the pending request, a handler turns the
 * response into an EmailVerifyStatus. showResultModal uses that status to pick the artwork, text
 * and button style, and records in modalButtonAction what the button will do.
 * ModalButtonClickListener consumes that action and either removes the overlay or sends the email
 * again with the stored userId and email.
 */
package com.melmetro.app.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.api.FetchResultListener;
import com.melmetro.app.R;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.EmailVerifySendRequest;
import com.melmetro.app.fetchers.api.skapi.EmailVerifySendResponse;
import com.melmetro.app.fetchers.api.skapi.EmailVerifyValidationRequest;
import com.melmetro.app.fetchers.api.skapi.EmailVerifyValidationResponse;
import network.ApiResponse2;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

public class EmailVerificationController implements FetchResultListener {

    /**
     * Captured once in the constructor. The overlay is attached to this activity even if another
     * activity comes to the foreground later.
     */
    public Activity          activity;
    /**
     * These hold the requests still in flight. onResponse matches replies to them by identity and
     * clears them once handled.
     */
    public EmailVerifySendRequest sendRequest;
    public EmailVerifyValidationRequest   validationRequest;

    /**
     * The last inputs given. userId and email are overwritten by a successful validation response,
     * and the resend button sends to those values.
     */
    public String        verificationCode;
    public Long          verificationId;
    public String        userId;
    public String        email;

    /**
     * Null means no overlay is attached. ensureModalView inflates one on demand and
     * removeModalView sets it back to null.
     */
    public View                                  modalView;
    /**
     * Set by the response handlers just before showResultModal, which reads and clears it.
     */
    public EmailVerifyStatus                      verifyStatus;
    /**
     * What the next click on the result button does. Only showResultModal sets it, and the click
     * listener clears it.
     */
    public EmailVerificationController.ModalButtonAction modalButtonAction;

    public EmailVerificationController(AppActivityManager activityManager) {
        activity = activityManager.getForegroundActivity();
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Requests are compared with ==, so a reply to an earlier request that a newer call has
        // since replaced matches neither field and is dropped. Example: after two quick calls to
        // sendVerificationEmail, only the second request's reply updates the modal.
        if (request == validationRequest) {
            handleValidationResponse(response);
            validationRequest = null;
        } else if (request == sendRequest) {
            handleSendResponse(response);
            sendRequest = null;
        }
    }

    @Override
    public void onFailure(IAPIObject request, @SuppressWarnings("unused") ApiResponse2 response) {}

    /**
     * The asserted parameters are stored so the controller's state reflects the latest attempt
     * before the request is sent.
     */
    public void validateVerificationCode(Long verificationId, String verificationCode) {
        SKAssertion.assertTrue(verificationId != null, "Param emailVerificationId should not be null");
        SKAssertion.assertTrue(verificationCode != null, "Param code should not be null");

        this.verificationId = verificationId;
        this.verificationCode = verificationCode;

        // The loading state is shown before the request goes out, so the button is already
        // disabled while the reply is pending.
        showLoadingModal(R.string.email_verification_dialog_loading_verifying_title);

        validationRequest = new EmailVerifyValidationRequest();
        validationRequest.emailVerificationId = verificationId;
        validationRequest.code = verificationCode;
        SKAPIRetrofit.emailVerifyValidation(validationRequest, this);
    }

    public void sendVerificationEmail(String userId, String email) {
        SKAssertion.assertTrue(userId != null, "Param userId should not be null");
        SKAssertion.assertTrue(email != null, "Param email should not be null");

        this.userId = userId;
        this.email = email;

        showLoadingModal(R.string.email_verification_dialog_loading_sending_title);

        sendRequest = new EmailVerifySendRequest();
        sendRequest.userId = userId;
        sendRequest.email = email;
        SKAPIRetrofit.emailVerifySend(sendRequest, this);
    }

    /**
     * title is a string resource id. The existing overlay is reused when present. This method
     * shows the spinner, hides the envelope, clears the message and disables the dimmed button.
     */
    public final void showLoadingModal(int title) {
        ensureModalView();

        ProgressBar spinner = (ProgressBar) modalView.findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);

        View envelope = modalView.findViewById(R.id.envelope_image);
        envelope.setVisibility(View.INVISIBLE);

        SKTextView titleView = (SKTextView) modalView.findViewById(R.id.title);
        titleView.setText(title);

        SKTextView msgView = (SKTextView) modalView.findViewById(R.id.message);
        msgView.setText(null);

        SKTextView emailView = (SKTextView) modalView.findViewById(R.id.email);
        emailView.setText(this.email);

        SKButton continueButton = (SKButton) modalView.findViewById(R.id.button);
        continueButton.setButtonText(R.string.common_alert_continue);
        continueButton.setEnabled(false);
        continueButton.getBackground().setAlpha(77);  // 0xff * 30%
    }

    /**
     * Requires verifyStatus to be set. A null status makes the enum switch throw
     * NullPointerException. SUCCESS and DISMISS both map to the DISMISS action, while RESEND maps
     * to SEND_EMAIL.
     */
    public final void showResultModal(String message) {
        ensureModalView();

        ProgressBar spinner = (ProgressBar) modalView.findViewById(R.id.spinner);
        View envelope = modalView.findViewById(R.id.envelope_image);
        SKTextView titleView = (SKTextView) modalView.findViewById(R.id.title);
        SKTextView messageView = (SKTextView) modalView.findViewById(R.id.message);
        SKTextView emailView = (SKTextView) modalView.findViewById(R.id.email);
        SKButton continueButton = (SKButton) modalView.findViewById(R.id.button);

        int buttonTextResId = 0;

        switch (verifyStatus) {
            case SUCCESS:
                envelope.setBackgroundResource(R.drawable.envelope_success);
                titleView.setText(R.string.email_verification_dialog_success_title);
                buttonTextResId = R.string.email_verification_dialog_success_button_text;
                continueButton.setBackgroundResource(R.drawable.blue_button_default);
                continueButton.setButtonTextColor(activity.getResources().getColor(R.color.white));
                modalButtonAction = EmailVerificationController.ModalButtonAction.DISMISS;
                break;
            case DISMISS:
                envelope.setBackgroundResource(R.drawable.envelope_fail);
                titleView.setText(R.string.email_verification_dialog_failure_title);
                buttonTextResId = R.string.email_verification_dialog_failure_dismiss_button_text;
                continueButton.setBackgroundResource(R.drawable.grey_2_of_6_border_transparent_background_3dp_radius);
                continueButton.setButtonTextColor(activity.getResources().getColor(R.color.melmetroBlue));
                modalButtonAction = EmailVerificationController.ModalButtonAction.DISMISS;
                break;
            case RESEND:
                envelope.setBackgroundResource(R.drawable.envelope_fail);
                titleView.setText(R.string.email_verification_dialog_failure_title);
                buttonTextResId = R.string.email_verification_dialog_failure_resend_button_text;
                continueButton.setBackgroundResource(R.drawable.blue_button_default);
                continueButton.setButtonTextColor(activity.getResources().getColor(R.color.white));
                modalButtonAction = EmailVerificationController.ModalButtonAction.SEND_EMAIL;
                break;
        }
        // Cleared so that every result must set a fresh status rather than reuse the previous one.
        verifyStatus = null;

        spinner.setVisibility(View.INVISIBLE);
        envelope.setVisibility(View.VISIBLE);
        messageView.setText(message);
        emailView.setText(this.email);
        continueButton.setButtonText(buttonTextResId);
        continueButton.setEnabled(true);
        continueButton.getBackground().setAlpha(255);  // 0xff * 100%
        // A new listener replaces the previous one on each result, and it reads the action only
        // when clicked.
        continueButton.setOnClickListener(new EmailVerificationController.ModalButtonClickListener(this));
    }

    /**
     * Inflates the layout without a parent, then adds it over the activity content at full width
     * and height. Later calls reuse the same view until removeModalView clears it.
     */
    public final void ensureModalView() {
        if (modalView == null) {
            modalView = LayoutInflater.from(activity.getApplicationContext())
                    .inflate(R.layout.email_verification_modal, null);
            activity.addContentView(modalView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Assumes the overlay is attached. Clearing the field makes the next ensureModalView inflate a
     * new view.
     */
    public final void removeModalView() {
        ((ViewGroup) modalView.getParent()).removeView(modalView);
        modalView = null;
    }

    /**
     * On success, userId and email are replaced from the response so a resend targets them. Status
     * 0 or 2 gives SUCCESS, 1 or 3 gives DISMISS, and any other value gives RESEND. An
     * unsuccessful response shows the generic alert text with DISMISS.
     */
    public final void handleValidationResponse(ApiResponse2 response) {
        String msg;
        if (response.success) {
            EmailVerifyValidationResponse validationResponse = (EmailVerifyValidationResponse) response.data;
            userId = validationResponse.userId;
            email = validationResponse.email;
            msg = validationResponse.message;

            if (validationResponse.status == 0 || validationResponse.status == 2) {
                verifyStatus = EmailVerifyStatus.SUCCESS;
            } else if (validationResponse.status == 1 || validationResponse.status == 3) {
                verifyStatus = EmailVerifyStatus.DISMISS;
            } else {
                verifyStatus = EmailVerifyStatus.RESEND;
            }
        } else {
            msg = activity.getString(R.string.common_alert_generic);
            verifyStatus = EmailVerifyStatus.DISMISS;
        }

        showResultModal(msg);
    }

    /**
     * Status 0 or 1 gives SUCCESS and any other value gives DISMISS, so the send path never offers
     * a resend. An unsuccessful response shows the generic alert text.
     */
    public final void handleSendResponse(ApiResponse2 response) {
        String msg;
        if (response.success) {
            EmailVerifySendResponse data = (EmailVerifySendResponse) response.data;
            msg = data.message;

            if (data.status == 0 || data.status == 1) {
                verifyStatus = EmailVerifyStatus.SUCCESS;
            } else {
                verifyStatus = EmailVerifyStatus.DISMISS;
            }
        } else {
            msg = activity.getString(R.string.common_alert_generic);
            verifyStatus = EmailVerifyStatus.DISMISS;
        }

        showResultModal(msg);
    }

    public static class ModalButtonClickListener implements View.OnClickListener {

        public EmailVerificationController controller;

        public ModalButtonClickListener(EmailVerificationController controller) {
            SKAssertion.assertTrue(controller != null, "Controller should not be null");
            this.controller = controller;
        }

        @Override
        public void onClick(View v) {
            // The action is read and cleared before it runs, so each result's action is used once
            // and the next result modal supplies a new one.
            EmailVerificationController.ModalButtonAction action = controller.modalButtonAction;
            SKAssertion.assertTrue(action != null, "Action should not be null");
            controller.modalButtonAction = null;

            switch (action) {
                case DISMISS:
                    controller.removeModalView();
                    break;
                case SEND_EMAIL:
                    // Resending runs the full send flow again, which puts the modal back into its
                    // loading state with the button disabled.
                    controller.sendVerificationEmail(controller.userId,
                            controller.email);
                    break;
            }
        }
    }

    public enum ModalButtonAction {
        DISMISS, SEND_EMAIL
    }

    public enum EmailVerifyStatus {
        SUCCESS, DISMISS, RESEND
    }
}
