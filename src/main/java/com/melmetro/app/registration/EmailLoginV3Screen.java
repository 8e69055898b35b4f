/*
 * Email and password login screen built on AuthV3Screen. createScreen inflates the layout,
 * underlines the forgot-password label, attaches event-log records to both buttons, and sends
 * every click through one listener that holds the screen weakly. It also installs a layout
 * listener that scrolls when the keyboard appears; that listener is removed on stop and added
 * again whenever the screen shows. A login tap validates the fields and then starts an EMAIL LOGIN
 * with the authenticator, and the result comes back as a notification handled by the base class.
 */
package com.melmetro.app.registration;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.Authenticator;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.KeyboardUpAutoScrollListener;
import com.melmetro.app.widget.AuthV3EditText;
import com.melmetro.app.widget.AuthV3ErrorBox;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;

public class EmailLoginV3Screen extends AuthV3Screen {
    private View mainView;
    private AuthV3EditText emailTextField;
    private AuthV3EditText passwordTextField;
    private SKButton loginButton;
    private SKButton forgotPasswordButton;
    private View wrapper;
    private KeyboardUpAutoScrollListener keyboardUpAutoScrollListener;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call subscribes this screen to authenticator notifications; its null return
        // value is ignored.
        super.createScreen(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.email_login_v3_screen, container, false);
        DisplayMetrics displayMetrics = screenGlobals.displayMetrics;

        emailTextField = (AuthV3EditText) mainView.findViewById(R.id.email);
        passwordTextField = (AuthV3EditText) mainView.findViewById(R.id.password);
        loginButton = (SKButton) mainView.findViewById(R.id.login);
        forgotPasswordButton = (SKButton) mainView.findViewById(R.id.forgot_password);
        wrapper = mainView.findViewById(R.id.wrapper);
        String forgotPasswordString = getContext().getResources().getString(R.string.email_login_v3_screen_forgot_password);
        SpannableString spannableForgotPwText = new SpannableString(forgotPasswordString);
        // The span runs from 0 to the full length, so the whole label is underlined.
        spannableForgotPwText.setSpan(new UnderlineSpan(), 0, forgotPasswordString.length(), 0);
        forgotPasswordButton.setSpannableButtonText(spannableForgotPwText);
        // This fills the inherited errorBox, which the base class's failure handler writes to.
        errorBox = (AuthV3ErrorBox) mainView.findViewById(R.id.error_box);

        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 43;
        logRecord.action = 7;
        loginButton.setupEventLog(logRecord, eventLogger, null);

        logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 171;
        logRecord.action = 7;
        forgotPasswordButton.setupEventLog(logRecord, eventLogger, null);

        // One listener serves all three views and picks the action by comparing view identity.
        // Because it reaches the screen through a WeakReference, it does nothing once the screen
        // has been collected.
        OnClickListener onClickListener = new OnClickListener(this);
        loginButton.setOnClickListener(onClickListener);
        forgotPasswordButton.setOnClickListener(onClickListener);
        wrapper.setOnClickListener(onClickListener);
        passwordTextField.setOnEditorActionListener(new OnEditorActionListener(this));
        keyboardUpAutoScrollListener = new KeyboardUpAutoScrollListener(this.mainView, loginButton, displayMetrics.density);
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardUpAutoScrollListener);
        return mainView;
    }

    @Override
    public boolean shouldHideBack() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The layout listener is detached while the screen is stopped; onScreenDidShow attaches it
        // again.
        KeyboardUpAutoScrollListener.removeLayoutListener(mainView, keyboardUpAutoScrollListener);
    }

    @Override
    protected void onScreenDidShow() {
        super.onScreenDidShow();
        // Removing the listener before adding it means repeated shows never leave the same
        // listener registered twice.
        KeyboardUpAutoScrollListener.removeLayoutListener(mainView, keyboardUpAutoScrollListener);
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardUpAutoScrollListener);
    }

    private boolean validateInputs() {
        // Earlier errors and red backgrounds are cleared first, so a message from a previous
        // attempt does not stay visible after the inputs become valid.
        errorBox.setError(null);
        emailTextField.showDefaultBackground();
        passwordTextField.showDefaultBackground();
        String email = emailTextField.getTrimmedInput();
        if (TextUtils.isEmpty(email)) {
            // Only the first problem is shown, and the email is checked before the password.
            errorBox.setError(R.string.email_login_v3_screen_error_email_missing);
            emailTextField.showErrorBackground();
            return false;
        }

        String password = passwordTextField.getInput();
        if (TextUtils.isEmpty(password)) {
            errorBox.setError(R.string.email_login_v3_screen_error_password_missing);
            passwordTextField.showErrorBackground();
            return false;
        }

        return true;
    }

    private void onClickLoginButton() {
        if (!validateInputs()) {
            return;
        }

        // The inputs are read again with the same trimming rules validateInputs used.
        String email = emailTextField.getTrimmedInput();
        String password = passwordTextField.getInput();

        Authenticator.AuthInfo authInfo = new Authenticator.AuthInfo().setEmail(email).setPassword(password);
        // Nothing is returned here; success or failure arrives later through the notifications
        // AuthV3Screen observes.
        authenticator.authenticate(Authenticator.AuthAction.LOGIN, Authenticator.AuthMedium.EMAIL, authInfo);
    }

    private void onClickForgotPasswordButton() {
        goToScreenInCurrentActivity(ResetPasswordV3Screen.class, null);
    }

    private static class OnClickListener implements View.OnClickListener {
        private WeakReference<EmailLoginV3Screen> screenWeakReference;

        public OnClickListener(EmailLoginV3Screen screen) {
            this.screenWeakReference = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View view) {
            EmailLoginV3Screen screen = screenWeakReference.get();
            if (screen != null) {
                if (view == screen.loginButton) {
                    screen.onClickLoginButton();
                } else if (view == screen.forgotPasswordButton) {
                    screen.onClickForgotPasswordButton();
                } else if (view == screen.wrapper) {
                    // A tap on the background wrapper only hides the keyboard.
                    screen.hideKeyboard();
                }
            }
        }
    }

    private static class OnEditorActionListener implements TextView.OnEditorActionListener {
        private WeakReference<EmailLoginV3Screen> screenWeakReference;

        public OnEditorActionListener(EmailLoginV3Screen screen) {
            this.screenWeakReference = new WeakReference<>(screen);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action triggers a login attempt. After the attempt, whether or not
            // validation passed, focus moves to the wrapper and the keyboard is hidden.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                EmailLoginV3Screen screen = screenWeakReference.get();
                if (screen != null) {
                    screen.onClickLoginButton();
                    screen.wrapper.requestFocus();
                    screen.hideKeyboard();
                }
            }
            // Returning false leaves the event unconsumed, so the input method's default handling
            // still runs.
            return false;
        }
    }
}
