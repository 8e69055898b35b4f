/*
 * Lets a signed-out user request a password reset by email. createScreen inflates the layout,
 * fills in the email passed through init, and keeps the reset button enabled only while the input
 * passes EmailValidator. A click goes through a weakly held listener to submitReset. submitReset
 * shows a progress dialog and sends one UserResetPasswordRequest at a time, using resetRequest to
 * mark a call in flight. onResponse dismisses the progress dialog and clears that marker, then
 * either shows the server's message in a dialog or shows the error and re-checks the button. The
 * email is filled in only if init ran before createScreen.
 */
package com.melmetro.app.registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import analytics.EventData;
import app.api.FetchResultListener;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.application.dialog.SKDialogFragment;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordResponse;
import com.melmetro.app.launch.MoburstSignInScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.DialogUtils;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.widget.AuthV3EditText;
import com.melmetro.app.widget.SKButton;
import network.ApiResponse2;
import com.melmetro.app.validators.EmailValidator;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ForgotPasswordScreen extends AppScreen implements FetchResultListener, TextWatcher {
	
    /**
     * Key under which the email arrives in init's requestData, and under which it is passed on in
     * the params after a successful reset.
     */
    public static final String EMAIL_KEY = "email";
    public AuthV3EditText emailInput;
    public SKButton resetButton;
    public DialogsManager dialogManager;
    public String prefilledEmail;
    /**
     * Non-null only while a reset call is outstanding; submitReset uses it to refuse a second
     * request, and onResponse clears it.
     */
    public UserResetPasswordRequest resetRequest;
    public ProgressDialog progressDialog;

    /**
     * Holds the screen weakly so the button's listener does not keep a destroyed screen alive; a
     * click after the screen is collected does nothing.
     */
    public static class ResetClickListener implements View.OnClickListener {
        public WeakReference<ForgotPasswordScreen> screenRef;
        
        public ResetClickListener(ForgotPasswordScreen screen) {
            screenRef = new WeakReference<ForgotPasswordScreen>(screen);
        }
        
        @Override
        public void onClick(View v) {
            ForgotPasswordScreen screen = screenRef.get();
            if (screen == null) {
                return;
            }
            screen.submitReset();
        }
    }
    
    @Override
    public View createScreen(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.forgot_password_screen, container, false);
        
        emailInput = (AuthV3EditText)ret.findViewById(R.id.email);
        if (!TextUtils.isEmpty(prefilledEmail)) {
            emailInput.setText(prefilledEmail);
        }
        
        emailInput.addTextChangedListener(this);
        
        resetButton = (SKButton)ret.findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new ResetClickListener(this));
        // Attaches event data and the screen's event logger to the button.
        EventData eventData = new EventData(Integer.valueOf(171), Integer.valueOf(7));
        resetButton.bindElement(eventData, getEventLogger(), null);
        
        // Sets the starting state, so a valid prefilled email starts with the button enabled and
        // an empty field starts with it disabled.
        updateResetButton();
        
        return ret;
    }
    
    @Override
    public void init (ScreenGlobals globals, Map<String, String> requestData) {
        dialogManager = globals.dialogController;
        if (null != requestData) {
            prefilledEmail = requestData.get(EMAIL_KEY);
        }
        SKAssertion.assertTrue(!globals.userAccountDataSource.isLoggedInCheck(), "This screen should never be displayed to a registered user.");
    }
    
    public final void submitReset() {
        // The button is disabled before the in-flight check, so a repeat tap while a request is
        // pending leaves it disabled; on failure onResponse re-evaluates it through
        // updateResetButton.
        setResetEnabled(false);
        String email = emailInput.getTrimmedInput();
        
        if (resetRequest != null) {
            return;
        }
        
        // Indeterminate progress dialog with an empty title; onResponse or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(getActivity(),
                "",
                getString(R.string.forgot_password_screen_loading_text),
                true);
        
        resetRequest = new UserResetPasswordRequest();
        resetRequest.email = email;
        // The screen itself is the result listener, so the outcome arrives in onResponse.
        SKAPIRetrofit.userResetPassword(resetRequest, this);
    }

    public final void updateResetButton() {
        boolean shouldEnable = isEmailValid();
        setResetEnabled(shouldEnable);
    }

    public final void setResetEnabled(boolean shouldEnable) {
        resetButton.setButtonState(shouldEnable);
    }
    
    public final boolean isEmailValid() {
        String email = emailInput.getTrimmedInput();
        // An empty input is rejected before EmailValidator is consulted.
        return !TextUtils.isEmpty(email) && EmailValidator.isValid(email);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-checks validity after every edit so the button follows the current input.
        updateResetButton();
    }

    @Override
    public void onDestroy() {
        // Cancels any outstanding call tied to resetRequest and dismisses the progress dialog, so
        // neither outlives the screen.
        RetrofitUtils.cancelCallsFor(resetRequest);
        DialogUtils.dismissSafely(progressDialog);
        super.onDestroy();
    }

    @Override
    public void onResponse(IAPIObject retrofit, ApiResponse2 response) {
        DialogUtils.dismissSafely(progressDialog);
        // On success the response's message and dismiss label are shown in a dialog whose button
        // hands off to handleResetResponse.
        if (response.success) {
            final UserResetPasswordResponse resetPasswordResponse =
                    (UserResetPasswordResponse) response.data;

            dialogManager.createDialog(false, null, resetPasswordResponse.message,
                    resetPasswordResponse.dismissButtonLabel,
                    dialogRef -> handleResetResponse(resetPasswordResponse, dialogRef), null);
        } else {
            dialogManager.showError(response);
            updateResetButton();
        }
        // Cleared on both branches so a later submitReset can send a new request.
        resetRequest = null;
    }
    
    @Override
    public void onFailure(IAPIObject retrofit, ApiResponse2 response) {
    }

    private void handleResetResponse(
            UserResetPasswordResponse resetPasswordResponse,
            WeakReference dialogRef) {
        // Only status 0 moves on, carrying the current params plus the entered email; any other
        // status just closes the dialog and the user stays here.
        if (resetPasswordResponse.status.intValue() == 0) {
            // The email is put into a copy rather than into the map getParams returned.
            Map<String, String> map = new java.util.HashMap<String, String>(getParams());
            map.put(EMAIL_KEY, emailInput.getTrimmedInput());
            goToScreen(MoburstSignInScreen.class, map);
        }
        SKDialogFragment.dismissDialog(dialogRef);
    }
    
    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();
        refreshScreen();
        
        // Focuses the field and raises the keyboard only when no email was prefilled.
        if (TextUtils.isEmpty(prefilledEmail)) {
            emailInput.requestFocus();
            showKeyboard();
        }
    }
    
    public boolean isScreenLocked() {
        return false;
    }
}
