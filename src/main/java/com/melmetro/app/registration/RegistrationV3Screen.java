/*
 * Collects name, email and password for email sign-up, or hands off to Facebook sign-up, both
 * through the inherited authenticator. createScreen prefills the email from the device, attaches
 * click-log records, and, only when the country id equals 1, turns two phrases of the legal
 * statement into links that open legal web views; for any other id the statement is hidden.
 * onClickCreateAccountButton runs validateInputs, which checks the fields in a fixed order and
 * reports only the first problem in the error box. A global layout listener built from the main
 * view, the create account button and the display density is registered in createScreen and
 * removed in onStop.
 */
package com.melmetro.app.registration;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.Authenticator;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.KeyboardUpAutoScrollListener;
import com.melmetro.app.validators.EmailValidator;
import com.melmetro.app.widget.AuthV3EditText;
import com.melmetro.app.widget.AuthV3ErrorBox;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class RegistrationV3Screen extends AuthV3Screen implements INotificationObserver {
    /**
     * Shared by both buttons and the wrapper view; a tap on the wrapper only hides the keyboard.
     */
    private static class OnClickListener implements View.OnClickListener {
        private WeakReference<RegistrationV3Screen> screenWeakReference;

        public OnClickListener(RegistrationV3Screen screen) {
            screenWeakReference = new WeakReference<RegistrationV3Screen>(screen);
        }

        @Override
        public void onClick(View v) {
            RegistrationV3Screen registrationV3Screen = screenWeakReference.get();
            if (null != registrationV3Screen) {
                if (v == registrationV3Screen.createAccountButton) {
                    registrationV3Screen.onClickCreateAccountButton();
                } else if (v == registrationV3Screen.facebookButton) {
                    registrationV3Screen.onClickFacebookButton();
                } else if (v == registrationV3Screen.wrapper) {
                    registrationV3Screen.hideKeyboard();
                }
            }
        }
    }

    /**
     * Set only on the password field: done submits the form, then moves focus to the wrapper and
     * hides the keyboard.
     */
    private static class OnEditorActionListener implements TextView.OnEditorActionListener {
        private WeakReference<RegistrationV3Screen> screenWeakReference;

        public OnEditorActionListener(RegistrationV3Screen screen) {
            screenWeakReference = new WeakReference<RegistrationV3Screen>(screen);
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                RegistrationV3Screen registrationV3Screen = screenWeakReference.get();
                if (null != registrationV3Screen) {
                    registrationV3Screen.onClickCreateAccountButton();
                    registrationV3Screen.wrapper.requestFocus();
                    registrationV3Screen.hideKeyboard();
                }
            }
            // Returning false leaves the default handling of the action in place.
            return false;
        }
    }

    private View mainView;
    private View wrapper;
    private AuthV3EditText nameTextField;
    private AuthV3EditText emailTextField;
    private AuthV3EditText passwordTextField;
    private SKButton createAccountButton;
    private SKButton facebookButton;
    private SKTextView legalStatementTextView;
    private KeyboardUpAutoScrollListener keyboardUpAutoScrollListener;

    private DeviceInfo deviceInfo;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        super.init(screenGlobals, params);
        this.deviceInfo = screenGlobals.deviceInfo;
        // Also sets the inherited userAccountDataSource; createScreen reads the country through
        // screenGlobals directly.
        this.userAccountDataSource = screenGlobals.userAccountDataSource;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.createScreen(inflater, container, savedInstanceState);
        DisplayMetrics displayMetrics = screenGlobals.displayMetrics;

        mainView = inflater.inflate(R.layout.registration_v3_screen, container, false);
        nameTextField = (AuthV3EditText) mainView.findViewById(R.id.name);
        emailTextField = (AuthV3EditText) mainView.findViewById(R.id.email);
        passwordTextField = (AuthV3EditText) mainView.findViewById(R.id.password);
        createAccountButton = (SKButton) mainView.findViewById(R.id.create_account);
        facebookButton = (SKButton) mainView.findViewById(R.id.facebook);
        errorBox = (AuthV3ErrorBox) mainView.findViewById(R.id.error_box);
        wrapper = mainView.findViewById(R.id.wrapper);
        legalStatementTextView = (SKTextView)mainView.findViewById(R.id.legal_statement);

        // prefill email from device
        emailTextField.setText(deviceInfo.getDeviceEmail());

        // setup event logging
        SKAPI.ClientLogRecord useFBClickRecord = new SKAPI.ClientLogRecord();
        useFBClickRecord.element = 30;
        useFBClickRecord.action = 7;
        facebookButton.setupEventLog(useFBClickRecord, eventLogger, null);

        SKAPI.ClientLogRecord signUpClickRecord = new SKAPI.ClientLogRecord();
        signUpClickRecord.element = 42;
        signUpClickRecord.action = 7;
        createAccountButton.setupEventLog(signUpClickRecord, eventLogger, null);

        // setup listeners
        OnClickListener onClickListener = new OnClickListener(this);
        createAccountButton.setOnClickListener(onClickListener);
        facebookButton.setOnClickListener(onClickListener);


        // Only a country id equal to 1 keeps the statement and builds its links; any other id
        // hides it.
        if(!screenGlobals.userAccountDataSource.getCountryId().equals(1))
            legalStatementTextView.setVisibility(View.GONE);
        else{
            // link the terms of service and privacy policy phrases in the legal statement
            SpannableString spannableText = new SpannableString(getString(R.string.registration_v3_screen_legal_statement) );

            // The third argument tells LegalDetailsWebViewLauncher which legal page to open; both
            // links share one link color.
            WebviewClickableSpan tosClickableSpan  = new WebviewClickableSpan(getBaseActivity(), getResourceColor(R.color.melmetroBlue), 3);
            WebviewClickableSpan privacyClickableSpan  = new WebviewClickableSpan(getBaseActivity(), getResourceColor(R.color.melmetroBlue), 2);

            String tosTextToHyperLink = getString(R.string.registration_v3_screen_legal_statement_phrase_terms_of_service),
                    privavyTermTextToHyperLink = getString(R.string.registration_v3_screen_legal_statement_phrase_privacy_policy);

            // Span bounds come from indexOf of each phrase in the full statement, so each phrase
            // must occur in it and its first occurrence is linked; for example, a phrase of length
            // 16 found at index 40 spans 40 to 56.
            int tosStart = getString(R.string.registration_v3_screen_legal_statement).indexOf(tosTextToHyperLink),
                    ppStart = getString(R.string.registration_v3_screen_legal_statement).indexOf(privavyTermTextToHyperLink);

            spannableText.setSpan(tosClickableSpan, tosStart, tosStart + tosTextToHyperLink.length(), 0);

            spannableText.setSpan(privacyClickableSpan, ppStart, ppStart + privavyTermTextToHyperLink.length(), 0);

            // LinkMovementMethod routes taps on the text to the spans' onClick; without it the
            // phrases would only be colored.
            legalStatementTextView.setMovementMethod(LinkMovementMethod.getInstance());
            legalStatementTextView.setText(spannableText, TextView.BufferType.SPANNABLE);
        }
        wrapper.setOnClickListener(onClickListener);

        // keep create account button visible when keyboard pushes up
        keyboardUpAutoScrollListener = new KeyboardUpAutoScrollListener(mainView,
                createAccountButton, displayMetrics.density);
        // Registered on the view tree, so it runs on each layout pass, such as when the keyboard
        // resizes the window.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardUpAutoScrollListener);

        passwordTextField.setOnEditorActionListener(new OnEditorActionListener(this));

        return mainView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener added in createScreen so it stops reacting once the screen is
        // stopped.
        KeyboardUpAutoScrollListener.removeLayoutListener(
                mainView, keyboardUpAutoScrollListener);
    }

    @Override
    public boolean shouldHideBack() {
        return false;
    }

    private boolean validateInputs() {
        // Clears the error box and every field highlight first so only the current problem shows;
        // checks run name, email, password and stop at the first failure, so an empty name with a
        // bad email reports only the name.
        boolean isValid = false;
        errorBox.setError(null);
        nameTextField.showDefaultBackground();
        emailTextField.showDefaultBackground();
        passwordTextField.showDefaultBackground();

        String name = nameTextField.getTrimmedInput();
        if (TextUtils.isEmpty(name)) {
            errorBox.setError(R.string.registration_v3_screen_error_name_missing);
            nameTextField.showErrorBackground();
        } else {
            // Check to see if email is valid
            String email = emailTextField.getTrimmedInput();

            if (TextUtils.isEmpty(email)) {
                errorBox.setError(R.string.registration_v3_screen_error_email_missing);
                emailTextField.showErrorBackground();
            } else if (!EmailValidator.isValid(email)) {
                errorBox.setError(R.string.registration_v3_screen_error_email_invalid);
                emailTextField.showErrorBackground();
            } else {
                // The password is read with getInput rather than getTrimmedInput; lengths under 6
                // fail, so 5 characters are rejected and 6 pass.
                String password = passwordTextField.getInput();
                if (TextUtils.isEmpty(password)) {
                    errorBox.setError(R.string.registration_v3_screen_error_password_missing);
                    passwordTextField.showErrorBackground();
                } else if (password.length() < 6) {
                    errorBox.setError(R.string.registration_v3_screen_error_password_short);
                    passwordTextField.showErrorBackground();
                } else {
                    isValid = true;
                }
            }
        }

        return isValid;

    }

    private void onClickCreateAccountButton() {
        if (validateInputs()) {
            // Values are read again with the same methods validateInputs used and sent as a
            // REGISTER with the EMAIL medium.
            String email = emailTextField.getTrimmedInput();
            String password = passwordTextField.getInput();
            String name = nameTextField.getTrimmedInput();

            Authenticator.AuthInfo authInfo = new Authenticator.AuthInfo()
                    .setEmail(email)
                    .setPassword(password)
                    .setName(name);
            authenticator.authenticate(Authenticator.AuthAction.REGISTER, Authenticator.AuthMedium.EMAIL, authInfo);
        } else {
            // getDrawingRect includes the scroll offset, so scrollBounds.top is the current scroll
            // position; scrolled to 300 with the error box at y 40, the keyboard is hidden.
            Rect scrollBounds = new Rect();
            mainView.getDrawingRect(scrollBounds);
            float top = errorBox.getY();
            if (scrollBounds.top > top) {
                // error box lies above the visible area
                hideKeyboard();
            }
        }
    }

    private void onClickFacebookButton() {
        authenticator.authenticate(Authenticator.AuthAction.REGISTER, Authenticator.AuthMedium.FACEBOOK);
    }
    
    /**
     * Inner, not static, so it can reach screenGlobals and getBaseActivity; the stored activity
     * reference is used only to check that the activity still exists.
     */
    private class WebviewClickableSpan extends ClickableSpan {

        WeakReference<BaseActivity> baseActivityWeakReference;

        // Text color of the link
        private int mNormalTextColor;
        private int mWebviewIdentifier;

        public WebviewClickableSpan(BaseActivity baseActivity, int normalTextColor, int webviewIdentifier) {
            this.baseActivityWeakReference = new WeakReference<BaseActivity>(baseActivity);
            this.mNormalTextColor = normalTextColor;
            this.mWebviewIdentifier = webviewIdentifier;
        }

        @Override
        public void onClick(View widget) {
            if (baseActivityWeakReference.get() != null) {
                // Each tap builds a new launcher from the span's identifier and the client flags
                // manager and passes the click on to it.
                LegalDetailsWebViewLauncher WVLauncher = new LegalDetailsWebViewLauncher(getBaseActivity(),this.mWebviewIdentifier,screenGlobals.clientFlagsManager);
                WVLauncher.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            // Applies the default link paint first, then replaces its color with the one given at
            // construction.
            super.updateDrawState(ds);
            ds.setColor(this.mNormalTextColor);
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }
}
