/*
 * First step of account deletion: the screen asks the user to prove their identity through the
 * login method the account uses. It then forwards that proof to DeleteAccountScreen as a one-entry
 * parameter map. init takes the Facebook controller, the Google controller and the account from
 * the screen globals, so it must run before createScreen, which reads the account to pick the
 * visible controls. Password accounts type into a watched field; Facebook and Google accounts use
 * buttons whose callbacks, onSelected and onCredentialsReady, carry the token onward. Once
 * clickPending is set, clicks are ignored until onScreenDidShow clears it.
 */
package com.melmetro.app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.ScreenActionListener;
import com.melmetro.app.registration.GoogleSignInController;
import com.melmetro.app.registration.RegistrationCallbacks;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;

public class DeleteAccountScreen2 extends AppScreen
        implements TextWatcher, View.OnClickListener, ScreenActionListener, RegistrationCallbacks {

    public EditText passwordInput;
    public TextView passwordErrorText;
    public SKButton nextButton;
    public SKButton facebookButton;
    public SKButton googleButton;
    public RelativeLayout nearbyStoreLayout;

    /**
     * Set at the end of onClick, which only the next button with a non-empty password reaches; the
     * Facebook, Google and invalid-password paths return before it.
     */
    public boolean clickPending = false;
    public boolean passwordErrorShown = false;
    /**
     * Cleared by onCredentialsReady and onCancelled, so only the first Google attempt can pass the
     * email.
     */
    public boolean googleSignInPending = true; // 首次 Google 登录可使用账户邮箱

    public FBConnectController facebookController;
    public GoogleSignInController googleSignInController;
    public UserAccount accountSettings;

    @Override
    public View createScreen(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout v =
                (RelativeLayout) inflater.inflate(R.layout.delete_account_screen, container, false);
        setAppScreenTitle(R.string.delete_account_screen_title);

        passwordErrorText =
                (TextView) v.findViewById(R.id.delete_acct_password_error_text);
        nearbyStoreLayout = (RelativeLayout) v.findViewById(R.id.tile_store_nearby_layout);
        passwordInput = (EditText) v.findViewById(R.id.delete_acct_password);
        facebookButton = (SKButton) v.findViewById(R.id.delete_acct_fb_button);
        googleButton = (SKButton) v.findViewById(R.id.delete_acct_google_button);
        nextButton = (SKButton) v.findViewById(R.id.delete_acct_next_button);

        attachListeners();
        applyLoginMethodVisibility();
        return v;
    }

    @Override
    public void onCancel() {}

    @Override
    public void afterTextChanged(Editable s) {
        // The identity check limits this logic to the password field's own buffer.
        if (s == passwordInput.getText()) {
            if (passwordErrorShown) {
                passwordErrorText.setVisibility(View.GONE);
                passwordErrorShown = false;
            }
            // An empty field disables next; typing a single character enables it.
            nextButton.setEnabled(s.length() != 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onComplete() {}

    /**
     * Returns false and shows the error only for empty text; any non-empty text passes, including
     * spaces alone.
     */
    public final boolean isPasswordValid() {
        String passwordStr = passwordInput.getText().toString();
        boolean invalid;
        if (passwordStr != null && passwordStr.length() != 0) {
            invalid = false;
        } else {
            this.passwordErrorText.setVisibility(View.VISIBLE);
            this.passwordErrorShown = true;
            invalid = true;
        }
        return !invalid;
    }

    @Override
    public void onCredentialsReady(String idToken, String email) {
        // Cleared even when no token arrives, so a later tap goes through plain sign-in.
        googleSignInPending = false;
        // With a null token nothing is forwarded, and the user stays on this screen.
        if (idToken != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("google_id_token_key", idToken);
            goToScreen(DeleteAccountScreen.class, params);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores every click while a forward from an earlier click is pending.
        if (clickPending) return;

        if (v == facebookButton) {
            facebookController.startLogin(getActivity(), this);
            return;
        } else if (v == googleButton) {
            // The stored email is offered only on the first attempt and only when the account has
            // one; otherwise a plain sign-in starts.
            if (this.accountSettings.getEmail() == null || !googleSignInPending) {
                googleSignInController.signIn(getBaseActivity(), this, false);
            } else {
                googleSignInController.signInWithEmail(getBaseActivity(), this, false, this.accountSettings.getEmail());
            }
            return;
        } else if (v == nextButton) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is dismissed on every next tap, before validation, whether or not the
            // password passes.
            imm.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 0);

            // Clears any earlier error first, so isPasswordValid shows it again only if the field
            // is still empty.
            if (passwordErrorShown) {
                this.passwordErrorText.setVisibility(View.GONE);
                this.passwordErrorShown = false;
            }
            if (!isPasswordValid()) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            // Only the raw, untrimmed password is passed on.
            params.put("password_key", passwordInput.getText().toString());
            goToScreen(DeleteAccountScreen.class, params);
        }
        clickPending = true;
    }

    @Override
    public void onCancelled() {
        // If the user cancels the attempt that offered the email, sign-in is retried once without
        // it; a second cancel does nothing because the flag is now false.
        if (googleSignInPending) {
            googleSignInPending = false;
            googleSignInController.signIn(getBaseActivity(), this, false);
        }
    }

    @Override
    public void onDestroy() {
        // Stops any Facebook or Google login still in flight before the fragment tears down.
        facebookController.cancelLogin();
        googleSignInController.reset();
        super.onDestroy();
    }

    @Override
    public void onDismiss() {}

    @Override
    public void onSelected(@NonNull String accessToken) {
        // Facebook success forwards its access token the same way the other paths forward a
        // password or Google token.
        HashMap<String, String> params = new HashMap<>();
        params.put("fb_access_token_key", accessToken);
        goToScreen(DeleteAccountScreen.class, params);
    }

    @Override
    public void onScreenDidShow() {
        // When the screen is shown again, clicks are re-enabled and the next button is matched to
        // the field's current text.
        if (clickPending) {
            clickPending = false;
        }
        String passwordStr = passwordInput.getText().toString();
        if (passwordStr != null && passwordStr.length() != 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
        facebookController = globals.fbConnectController;
        googleSignInController = globals.googleSignInController;
        // The accountController from globals serves as the UserAccount that is read for the email
        // and for the connection checks.
        accountSettings = globals.accountController;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public final void attachListeners() {
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Registering the screen as a watcher lets afterTextChanged keep the next button in step
        // with typing.
        passwordInput.addTextChangedListener(this);
    }

    public final void applyLoginMethodVisibility() {
        // Facebook wins: an account linked to both Facebook and Google sees only the Facebook
        // button, and the password controls with nearbyStoreLayout appear only when neither is
        // linked.
        if (this.accountSettings.isFacebookConnected()) {
            facebookButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            nearbyStoreLayout.setVisibility(View.GONE);
            googleButton.setVisibility(View.GONE);
        } else if (this.accountSettings.isGoogleConnected()) {
            facebookButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            nearbyStoreLayout.setVisibility(View.GONE);
            googleButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            nearbyStoreLayout.setVisibility(View.VISIBLE);
            googleButton.setVisibility(View.GONE);
        }
    }
}
