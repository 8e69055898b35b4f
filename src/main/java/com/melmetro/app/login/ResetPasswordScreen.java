/*
 * Collects an email address and asks the server to send a password reset for it. afterTextChanged
 * enables the Next button only while the trimmed text passes the email validator. On a tap,
 * formIsValid checks the address again and shows an inline error for empty or invalid input; a
 * valid address is sent in a reset request. completedResponse shows the server's message or an
 * error alert and clears the request, and onDestroy cancels any pending request and closes the
 * progress dialog.
 */
package com.melmetro.app.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.logging.EmailValidationLogHelper;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.validators.EmailValidator;
import com.melmetro.app.widget.SKButton;

import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordResponse;

public class ResetPasswordScreen extends AppScreen implements TextWatcher, IAPICallback {

    /**
     * The shared app screen header is hidden on this screen.
     */
    @Override
    public boolean shouldDisplayAppScreenHeader() {
        return false;
    }

    EditText email;
    TextView emailError;
    SKButton resetPwdButton;
    APIManager apiManager;
    DeviceInfo deviceInfo;
    ProgressDialog progressDialog;
    boolean emailErrorVisible = false;
    UserResetPasswordRequest resetReq;
    AlertViewFactory alertFactory;
    ButtonDrawableFactory buttonFactory;
    EmailValidationLogHelper emailLogHelper;

    /**
     * params are ignored here, and emailLogHelper is created in createScreen rather than in this
     * method.
     */
    public void init(ScreenGlobals globals, Map<String, String> params) {
        this.apiManager = globals.apiManager;
        this.deviceInfo = globals.deviceInfo;
        this.alertFactory = globals.alertFactory;
        this.buttonFactory = globals.buttonDrawableFactory;

    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.reset_password_screen, container, false);

        email = (EditText) mainView.findViewById(R.id.reset_pwd_email_text);
        email.addTextChangedListener(this);
        emailError = (TextView)mainView.findViewById(R.id.reset_pwd_email_error_text);

        resetPwdButton = (SKButton) mainView.findViewById(R.id.reset_pwd_next_button);
        resetPwdButton.setOnClickListener(this.viewClickListener);
        
        // Created only here, so formIsValid, which uses it, depends on createScreen having run.
        emailLogHelper = new EmailValidationLogHelper(this.eventLogger, this.screenGlobals.clientFlagsManager);

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resetReq != null) {
            apiManager.cancel(resetReq, this);
        }
        // Dismissed here so the non-cancellable dialog is not left showing once the screen is
        // destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        resetReq = null;
    }


    @Override
    public void onScreenDidShow(Object arg) {
        email.requestFocus();
        showKeyboard();
    }


    android.view.View.OnClickListener viewClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap hides the soft keyboard and clears any earlier email error before
            // validating again.
            InputMethodManager m = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(email.getWindowToken(), 0);

            if(emailErrorVisible) { 
                emailError.setVisibility(View.GONE);
                emailErrorVisible = false;
            }

            // The progress dialog cannot be cancelled, so further taps are blocked until
            // completedResponse dismisses it.
            if (formIsValid()) { 
                progressDialog = ProgressDialog.show(getContext(), "", getResourceString(R.string.reset_password_screen_loading_text), true, false);
                resetReq = new UserResetPasswordRequest();
                // Sends the same trimmed text that formIsValid just accepted.
                resetReq.email = email.getText().toString().trim();
                apiManager.fetch(resetReq, ResetPasswordScreen.this);           
            }
        }
    };

    @Override
    public void receivedResponse(IAPIObject sender, DataResponse dataResponse) {
    }

    @Override
    public void completedResponse(IAPIObject sender, DataResponse dataResponse) {
        // Responses whose sender is not the current resetReq are ignored.
        if (sender == resetReq) {
            progressDialog.dismiss();
            if (dataResponse.success) {
                UserResetPasswordResponse resp = (UserResetPasswordResponse)dataResponse.responseData;
                // Both the message and the dismiss button label come from the server response.
                alertFactory.showCustomAlert(null, resp.message, false, resp.dismissButtonLabel, null, null, null, null, null);
            } else {
                alertFactory.showResponseErrorAlert(dataResponse);
            }
            resetReq = null;
        }
    }


    private boolean formIsValid() {
        boolean isValid = true;
        boolean errorFound = false;

        String trimmedEmail = this.email.getText().toString().trim();
        // Empty input gets the empty-field text. Non-empty input that fails the validator is
        // passed to the log helper and gets the invalid-email text.
        if (trimmedEmail == null || trimmedEmail.length() == 0) {
            emailError.setText(R.string.common_empty_field_error_text);
            emailError.setVisibility(View.VISIBLE);
            emailErrorVisible = true;
            errorFound = true;
        }
        else if(!EmailValidator.isValid(trimmedEmail)) {
        	this.emailLogHelper.maybeLogInvalidEmail(email.getText().toString().trim());
            emailError.setText(R.string.reset_password_screen_invalid_email_text);
            emailError.setVisibility(View.VISIBLE);
            emailErrorVisible = true;
            errorFound = true;
        }

        if (errorFound) {
            isValid = false;
        }

        return isValid;
    }


    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable et) {
        // The error is cleared only for edits to the email field, while the button state below is
        // recomputed on every edit.
        if(et == email.getText()) {
            if(emailErrorVisible) {
                emailError.setVisibility(View.GONE);
                emailErrorVisible = false;
            }
        }
        // Enabling depends on the trimmed text, so leading or trailing spaces alone never disable
        // the button.
        if(EmailValidator.isValid(email.getText().toString().trim())) {
            this.resetPwdButton.setButtonResource(R.drawable.round_white_button);
            this.resetPwdButton.setClickable(true);
        } else {
            this.resetPwdButton.setButtonResource(R.drawable.round_gray_button);
            this.resetPwdButton.setClickable(false);
        }
    }
}
