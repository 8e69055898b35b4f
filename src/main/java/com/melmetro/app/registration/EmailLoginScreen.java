/*
 * Email-and-password login screen that builds its views from a data binding, checks the entered
 * email and password, and passes the credentials to the inherited authFlowController as an email
 * login. When the screen shows, it reads optional email, password and auth_code params. A
 * non-empty auth_code starts an auth-code login on a later turn of the message loop; otherwise the
 * params fill the fields and move focus. Clicks and the keyboard Done action reach the screen
 * through static listener classes that hold it only by WeakReference, so a callback that arrives
 * after the screen has been collected does nothing. A keyboard auto-scroll layout listener is
 * attached on create and on show, and removed on stop.
 */
package com.melmetro.app.registration;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import app.databinding.EmailLoginV3ScreenBinding;

import com.melmetro.app.R;
import com.melmetro.app.account.authenticator.model.AuthAction;
import com.melmetro.app.account.authenticator.model.AuthMedium;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.util.KeyboardUpAutoScrollListener;
import com.melmetro.app.viewmodel.EmailLoginViewModel;
import com.melmetro.app.widget.AuthV3EditText;
import com.melmetro.app.widget.SKButton;

import analytics.EventData;
import account.auth.AuthInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class EmailLoginScreen extends AuthScreen
{
    public AuthV3EditText _emailInput;
    public AuthV3EditText _passwordInput;
    public SKButton _loginButton;
    public SKButton _forgotPasswordButton;
    /**
     * Tapping this view hides the keyboard, and it takes focus after the Done action so that
     * neither input field stays focused.
     */
    public View _wrapperView;
    /**
     * Built in createScreen from the root, the login button and the screen density; the same
     * instance is removed and added again in onStop and onScreenDidShow.
     */
    public KeyboardUpAutoScrollListener keyboardAutoScrollListener;
    public EmailLoginV3ScreenBinding _screenBinding;

    @Override
    public boolean shouldHideBack()
    {
        return false;
    }

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params)
    {
        super.init(screenGlobals, params);
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.createScreen(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false because the root is returned from createScreen instead
        // of being added to the container here.
        _screenBinding = (EmailLoginV3ScreenBinding) DataBindingUtil.inflate(inflater, R.layout.email_login_v3_screen, container, false);
        _screenBinding.setVariable(28, new EmailLoginViewModel());
        // Applies the pending binding immediately rather than waiting for the next frame.
        _screenBinding.executePendingBindings();
        DisplayMetrics metrics = getScreenGlobals().displayMetrics;
        _emailInput = _screenBinding.email;
        _passwordInput = _screenBinding.password;
        _loginButton = _screenBinding.login;
        _forgotPasswordButton = _screenBinding.forgotPassword;
        // The wrapper is looked up by id on the root view rather than read from a binding field.
        _wrapperView = _screenBinding.getRoot().findViewById(R.id.wrapper);

        String underlinedText = getContext().getResources().getString(R.string.email_login_v3_screen_forgot_password);
        SpannableString spanString = new SpannableString(underlinedText);
        // The underline covers the whole string, from index 0 to its length, so the entire
        // forgot-password label appears underlined.
        spanString.setSpan(new UnderlineSpan(), 0, underlinedText.length(), 0);
        _forgotPasswordButton.setSpannableButtonText(spanString);
        // errorBox is an inherited field that both validation methods write into, so it has to be
        // set here before any validation can run.
        errorBox = _screenBinding.errorBox;

        // analytics ids for the two buttons
        EventData eventData = new EventData(43, 7);
        _loginButton.bindElement(eventData, getEventLogger(), null);

        eventData = new EventData(290, 7);
        _forgotPasswordButton.bindElement(eventData, getEventLogger(), null);

        // One listener instance serves all three views; its onClick picks the action by comparing
        // the clicked view with the screen's fields.
        EmailScreenClickListener _listener = new EmailScreenClickListener(this);
        _loginButton.setOnClickListener(_listener);
        _forgotPasswordButton.setOnClickListener(_listener);
        _wrapperView.setOnClickListener(_listener);

        // Only the password field reacts to Done, because it is the last field and Done there
        // means submit.
        _passwordInput.setOnEditorActionListener(new EmailEditorActionListener(this));
        keyboardAutoScrollListener = new KeyboardUpAutoScrollListener(_screenBinding.getRoot(), _loginButton, metrics.density);
        // Registered on the root's view tree observer; onStop removes it, so it is only active
        // while the screen is shown.
        _screenBinding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(keyboardAutoScrollListener);

        return _screenBinding.getRoot();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        KeyboardUpAutoScrollListener.removeLayoutListener(_screenBinding.getRoot(), keyboardAutoScrollListener);
    }

    public final void openForgotPassword()
    {
        // if there is an email entered, pass it as a param to the screen
        String email = _emailInput.getTrimmedInput();
        Map<String, String> screenParams = null;
        if(!TextUtils.isEmpty(email))
        {
            screenParams = new HashMap<>();
            screenParams.put("email", email);
        }
        goToScreen(ForgotPasswordScreen.class, screenParams);
    }

    /**
     * The email is trimmed but the password is passed exactly as typed, so spaces around a
     * password are kept. When validation fails, the error is already in errorBox and no auth
     * starts.
     */
    public final void attemptLogin()
    {
        if(!validateInput())
            return;

        String email = _emailInput.getTrimmedInput();
        String password = _passwordInput.getInput();

        AuthInfo credentials = new AuthInfo();
        credentials.setEmailAndPassword(email, password);
        authFlowController.startAuthWithInfo(AuthAction.LOGIN, AuthMedium.EMAIL, credentials);
    }

    /**
     * Uses the AUTH_CODE medium with only the code set on AuthInfo; no email or password is
     * involved.
     */
    public final void loginWithAuthCode(String authCode)
    {
        if(!validateAuthCode(authCode))
            return;

        AuthInfo credentials = new AuthInfo();
        credentials.updateAuthCode(authCode);
        authFlowController.startAuthWithInfo(AuthAction.LOGIN, AuthMedium.AUTH_CODE, credentials);
    }

    @Override
    public void onScreenDidShow()
    {
        super.onScreenDidShow();
        // Removing before adding means that repeated shows, or a show right after createScreen,
        // never leave two registrations of the same listener.
        KeyboardUpAutoScrollListener.removeLayoutListener(_screenBinding.getRoot(), keyboardAutoScrollListener);
        _screenBinding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(keyboardAutoScrollListener);
        String email = null;
        String password = null;
        String authCode = null;
        Map<String, String> params = getParams();
        if(params != null)
        {
            email = params.get("email");
            password = params.get("password");
            authCode = params.get("auth_code");
        }

        // auth_code takes precedence: if params carry both auth_code and email, only the auth-code
        // login runs and the fields are left untouched.
        if (!TextUtils.isEmpty(authCode)) {
            // authCode is reassigned above and so cannot be captured by the lambda; this final
            // copy can be. Posting delays the login until onScreenDidShow has returned.
            String code = authCode;
            new Handler().post(() -> runAuthCodeLogin(code));
        }
        else if (!TextUtils.isEmpty(email)) {
            _emailInput.setText(email);
            // With both values present the fields are only filled; no login is attempted until the
            // user submits.
            if (!TextUtils.isEmpty(password)) {
                _passwordInput.setText(password);
            }
            else {
                _passwordInput.requestFocus();
            }
        }
        else {
            _emailInput.requestFocus();
        }
    }

    private void runAuthCodeLogin(String authCode) {
        loginWithAuthCode(authCode);
    }

    /**
     * Clears earlier errors and backgrounds first so that stale messages never outlive a new
     * attempt. A code made only of spaces is rejected as missing.
     */
    public final boolean validateAuthCode(String authCode) {
        errorBox.setError(null);
        _emailInput.showDefaultBackground();
        _passwordInput.showDefaultBackground();

        if(TextUtils.isEmpty(authCode.trim())) {
            errorBox.setError(getString(R.string.email_login_screen_auth_code_missing_error));
            return false;
        }

        return true;
    }

    /**
     * Checks run in order: email empty, email format, password empty. Only the first failure is
     * reported. For example, an email of "bob" shows the bad-address error and the password is
     * never checked.
     */
    public final boolean validateInput()
    {
        errorBox.setError(null);
        _emailInput.showDefaultBackground();
        _passwordInput.showDefaultBackground();

        // make sure email is entered and email address is valid
        String email = _emailInput.getTrimmedInput();
        if(TextUtils.isEmpty(email))
        {
            errorBox.setError(R.string.email_login_v3_screen_error_email_missing);
            _emailInput.showErrorBackground();
            return false;
        }
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            errorBox.setError(R.string.common_alert_bad_email_address);
            _emailInput.showErrorBackground();
            return false;
        }

        // make sure password is entered
        if(TextUtils.isEmpty(_passwordInput.getInput()))
        {
            errorBox.setError(R.string.email_login_v3_screen_error_password_missing);
            _passwordInput.showErrorBackground();
            return false;
        }

        return true;
    }

    /**
     * Done triggers attemptLogin, then moves focus to the wrapper and hides the keyboard even when
     * validation fails. It always returns false, so the IME's default handling still runs.
     */
    public static class EmailEditorActionListener implements TextView.OnEditorActionListener
    {
        public WeakReference<EmailLoginScreen> screenRef;

        public EmailEditorActionListener(EmailLoginScreen screen)
        {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                EmailLoginScreen screen = screenRef.get();
                if(screen == null)
                    return false;

                screen.attemptLogin();
                screen._wrapperView.requestFocus();
                screen.hideKeyboard();
            }
            return false;
        }
    }


    public static class EmailScreenClickListener implements View.OnClickListener
    {
        public WeakReference<EmailLoginScreen> screenRef;

        public EmailScreenClickListener(EmailLoginScreen screen)
        {
            this.screenRef = new WeakReference<EmailLoginScreen>(screen);
        }

        @Override
        public void onClick(View v)
        {
            EmailLoginScreen screen = screenRef.get();
            if(screen == null)
                return;

            // Views are matched by identity against the screen's fields; a click on any other view
            // does nothing.
            if (v == screen._loginButton)
                screen.attemptLogin();
            else if (v == screen._forgotPasswordButton)
                screen.openForgotPassword();
            else if (v == screen._wrapperView)
                screen.hideKeyboard();
        }
    }
}
