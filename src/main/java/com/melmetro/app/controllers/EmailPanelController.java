/*
 * Controller for the sign-up email panel: it inflates the email form and keeps the Next button in
 * step with local format checks and server-reported errors. On submit it either asks the server to
 * validate the address or, when the text has not been edited since an accepted check, stores it
 * directly. Edits flow through afterTextChanged into updateButtonState, and a click on Next goes
 * to submitEmail, whose request answers in onResponse. Both paths end in saveEmailAndContinue,
 * which writes the address under "email_address" and dismisses the flow.
 */
package com.melmetro.app.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import analytics.EventData;
import app.api.FetchResultListener;
import com.google.android.material.textfield.TextInputLayout;
import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.ValidateSignupEmailRequest;
import com.melmetro.app.fetchers.api.skapi.ValidateSignupEmailResponse;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import network.ApiResponse2;
import com.melmetro.app.validators.EmailValidator;

import java.util.Map;

public class EmailPanelController extends BaseFormPanelController implements View.OnClickListener, FetchResultListener, TextWatcher {
    public ProgressBar progressBar;
    public SKEditText emailInput;
    public TextInputLayout inputLayout;
    public SKButton nextButton;
    public ValidateSignupEmailRequest pendingRequest;
    /**
     * Set on every edit and cleared only when the server answers status 0, so it marks whether the
     * current text still needs a server check.
     */
    public boolean inputChanged = false;
    /**
     * Makes the edit event log only once per viewing; logViewed resets it.
     */
    public boolean eventLogged;
    public DialogsManager dialogManager;

    public EmailPanelController(ScreenGlobals screenGlobals,
                                ScreenLogger eventLogger,
                                Map<String, Object> params,
                                BaseActivity activity,
                                Context context,
                                PanelControllerCallback panelControllerCallback,
                                PreferenceStore preferenceStoreCallback) {
        super(screenGlobals, eventLogger, params, activity, context, panelControllerCallback, preferenceStoreCallback);
        dialogManager = screenGlobals.dialogsManager;
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // The spinner is hidden for every outcome before the result is examined.
        progressBar.setVisibility(View.INVISIBLE);
        if (response.success) {
            ValidateSignupEmailResponse obj = (ValidateSignupEmailResponse) response.data;
            // Status 0 means the server accepted the address. Any other status carries a message
            // that is shown on the field, which then keeps Next disabled until the user edits the
            // text.
            if (obj.status == 0) {
                inputChanged = false;
                saveEmailAndContinue();
            } else {
                String errorMessage = obj.message;
                setInputError(inputLayout, true, errorMessage);
                updateButtonState(inputLayout, nextButton);
            }
        } else {// Connectivity issues or server-side issues
            // The button is re-evaluated from the local checks so the user can retry. The failure
            // is reported through the dialog manager rather than on the field.
            updateButtonState(inputLayout, nextButton);
            dialogManager.showError(response);
        }
        // Cleared after every response, whether it succeeded or not.
        pendingRequest = null;
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
        //do-nothing, done inside onResponse()
    }

    @Override
    public boolean isInputValid() {
        String emailText = emailInput.getTrimmedInput();
        return !TextUtils.isEmpty(emailText) && EmailValidator.isValid(emailText);
    }

    public final void submitEmail() {
        // Next is disabled first so repeat taps cannot start a second request while one is
        // running. The response handler re-enables it only on its error paths.
        setButtonEnabled(nextButton, false);
        String emailText = emailInput.getTrimmedInput();

        // Only validate with the server when the email was edited since the last check
        if (inputChanged) {
            progressBar.setVisibility(View.VISIBLE);
            ValidateSignupEmailRequest request = new ValidateSignupEmailRequest();
            pendingRequest = request;
            request.email = emailText;
            // The result arrives in onResponse, since this controller is passed as the listener.
            SKAPIRetrofit.validateSignupEmail(request, this);
        } else {
            // The text already passed a server check and has not been edited since, so it is
            // stored without another request.
            saveEmailAndContinue();
        }
    }

    @Override
    public void logViewed() {
        super.logViewed();
        // Re-enabling errors and re-running updateButtonState on each viewing sets Next from the
        // current text; for example, it is disabled for an empty field.
        inputLayout.setErrorEnabled(true);
        updateButtonState(inputLayout, nextButton);
        emailInput.requestFocus();
        showKeyboard(emailInput);

        //reset state
        eventLogged = false;
    }

    @Override
    public void buildLayout(ViewGroup aParent) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflates into aParent; the panel's own views are then looked up under
        // email_panel_layout.
        View layout = inflater.inflate(R.layout.email_panel, aParent);
        View emailLayout = layout.findViewById(R.id.email_panel_layout);

        this.inputLayout = emailLayout.findViewById(R.id.email_input_layout);
        this.emailInput = (SKEditText)inputLayout.getEditText();
        inputLayout.setErrorEnabled(true);
        emailInput.addTextChangedListener(this);

        this.nextButton = emailLayout.findViewById(R.id.emailNextButton);
        // The button label comes from the panel params under "button_text".
        nextButton.setButtonText((String)params.get("button_text"));
        nextButton.setOnClickListener(this);
        logButtonClick(nextButton, 29);
        this.progressBar = emailLayout.findViewById(R.id.loadingSpinner);
        progressBar.setVisibility(View.INVISIBLE);

        // Taps on the panel background reach onClick, which ignores every view except nextButton.
        emailLayout.setOnClickListener(this);
        this.rootView = emailLayout;
        // Called last because logViewed reads inputLayout, nextButton and emailInput, which must
        // be assigned above.
        logViewed();
    }

    public final void saveEmailAndContinue() {
        // Stored under the key that PasswordPanelController later reads for the registration
        // request.
        storageCallback.put("email_address",
                emailInput.getTrimmedInput());
        panelCallback.onFlowDismissed();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton)
            submitEmail();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit invalidates an earlier server acceptance, so the next submit validates again.
        inputChanged = true;
        if (!eventLogged)  {
            EventData eventData = new EventData(318,
                    85);
            fillAndLog(eventData);
            eventLogged = true;
        }
        // Clearing the server error on edit is required for Next to come back, because
        // updateButtonState keeps the button off while any error is set.
        if (s == emailInput.getText() && inputLayout.getError() != null) {
            setInputError(inputLayout, false, null);
        }
        updateButtonState(inputLayout, nextButton);
    }
}
