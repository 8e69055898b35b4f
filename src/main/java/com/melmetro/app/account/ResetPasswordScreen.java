package com.melmetro.app.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.api.FetchResultListener;
import com.google.android.material.textfield.TextInputLayout;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordFromClientRequest;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordFromClientResponse;
import com.melmetro.app.launch.MoburstSignInScreen;
import com.melmetro.app.registration.LoginPickerScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.DialogUtils;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import analytics.EventData;
import network.ApiResponse2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen that presents "forgot password" flow.
 * <p>
 * This screen encompasses the last part of the forgot password flow,
 * where the user sets a new password.
 *
 */
public class ResetPasswordScreen extends AppScreen
        implements FetchResultListener, TextWatcher {

    /**
     * Holds the screen only weakly, so a click that arrives after the screen is gone does nothing
     * instead of keeping the screen alive.
     */
    public static class ResetPasswordClickListener implements View.OnClickListener {

        public ResetPasswordClickListener(ResetPasswordScreen screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View v) {
            ResetPasswordScreen screen = screenRef.get();
            if (screen == null) {
                // Lost reference to screen; don't do anything.
                return;
            }
            // One listener type serves both buttons, and views are matched by identity: dismiss
            // goes to login, submit sends the reset.
            if (v == screen.dismissButton) {
                screen.navigateToRegistration();
            } else if (v == screen.submitButton) {
                screen.submitReset();
            }
        }

        public WeakReference<ResetPasswordScreen> screenRef;
    }

    //
    // Member Variables
    //

    /** Local reference to all dialogs used by Melmetro. */
    public DialogsManager dialogs;

    /** The dismiss <code>ImageView</code>. */
    public ImageView dismissButton;

    /** <code>TextInputLayout</code> for first <code>EditText</code> field. */
    public TextInputLayout passwordLayout;

    /** <code>TextInputLayout</code> for second <code>EditText</code> field. */
    public TextInputLayout confirmLayout;

    /** <code>EditText</code> field for user input. */
    public SKEditText passwordInput;

    /** <code>EditText</code> field for user input. */
    public SKEditText confirmInput;

    /** The user id passed in the screen parameters. */
    public String userId;

    /** The reset code passed in the screen parameters. */
    public String resetCode;

    /** The submit <code>SKButton</code>. */
    public SKButton submitButton;

    /** Dialog for indicating action in progress to user. */
    public ProgressDialog progressDialog;

    /** Reference to the request object for the reset password call. */
    public UserResetPasswordFromClientRequest resetRequest;

    //
    // AppScreen Overrides
    //

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> parameters) {
        this.dialogs = screenGlobals.dialogsManager;
        // Missing parameters leave userId and resetCode null; they are still sent as they are in
        // submitReset.
        if (parameters != null) {
            this.userId = parameters.get("user_id");
            this.resetCode = parameters.get("code");
        }

        // Runs only for signed-out users; the assertion reports a screen opened while the user is
        // logged in.
        SKAssertion.assertTrue(!screenGlobals.userAccountDataSource.isLoggedInCheck(),
                "This screen should never be displayed to a registered user.");
    }

    @Override
    public View createScreen(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(
                R.layout.reset_password_screen, container, false);

        // initialize the UI
        this.passwordLayout = resultView.findViewById(R.id.reset_password_input_layout1);
        this.confirmLayout = resultView.findViewById(R.id.reset_password_input_layout2);
        // Both inputs come from their TextInputLayouts; later code dereferences them without null
        // checks, so the assertion marks the layout requirement.
        this.passwordInput = (SKEditText) passwordLayout.getEditText();
        this.confirmInput = (SKEditText) confirmLayout.getEditText();
        SKAssertion.assertTrue(passwordInput != null && confirmInput != null,
                "EditText field inside TextInputLayout should not be null");

        this.passwordInput.addTextChangedListener(this);
        this.confirmInput.addTextChangedListener(this);

        this.dismissButton = (ImageView) resultView.findViewById(R.id.reset_password_dismiss_button);
        dismissButton.setOnClickListener(new ResetPasswordClickListener(this));
        this.submitButton = (SKButton) resultView.findViewById(R.id.reset_password_submit_button);
        submitButton.setOnClickListener(new ResetPasswordClickListener(this));

        // The analytics event is bound with userId, which onScreenInit has already read from the
        // parameters.
        EventData eventData = new EventData(290, 7);
        eventData.setUserId(userId);
        this.submitButton.bindElement(eventData, getEventLogger(), null);

        // the Submit button should be disabled until both EditText fields are
        // valid and have the same value
        setSubmitEnabled(false);

        // When the first field loses focus it gets a checkmark, and updateCheckmarks then removes
        // it if an error or empty text applies.
        this.passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
            onPasswordFocusChanged(v, hasFocus);
        });

        return resultView;
    }

    public boolean isFullScreen() {
        return true;
    }

    @Override
    public BackPressedState onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();

        // Hides any keyboard left open from the previous screen, then focuses the first field and
        // opens the keyboard for it.
        hideKeyboard();

        // enable error display on both input layouts
        passwordLayout.setErrorEnabled(true);
        confirmLayout.setErrorEnabled(true);

        // set the focus to the first EditText field so the user can start typing
        passwordInput.requestFocus();

        showKeyboard();
    }

    @Override
    public void onDestroy() {
        // Runs even when no request was made, so resetRequest may be null here.
        RetrofitUtils.cancelCallsFor(resetRequest);
        DialogUtils.dismissDialog(progressDialog);
        progressDialog = null;

        super.onDestroy();
    }

    //
    // FetchResultListener Overrides
    //

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // The reply is not matched against resetRequest; any reply delivered to this screen ends
        // the progress state.
        DialogUtils.dismissDialog(progressDialog);
        progressDialog = null;

        if (response.success) {
            UserResetPasswordFromClientResponse resetResponse = (UserResetPasswordFromClientResponse) response.data;
            // A status of 0 means the reset succeeded; any other value shows the server's
            // errorMessage under the first field.
            if (resetResponse.status == 0) {
                // password reset succeeded; send analytics
                EventData eventData = new EventData(450003);
                eventData.setUserId(userId);
                getEventLogger().logEvent(eventData);

                // navigate to Moburst Sign In screen with email and password prefilled
                String email = resetResponse.emailAddress;
                // The new password is read from the field before leaving, so the sign-in screen
                // can be prefilled with it and the returned email.
                String password = passwordInput.getInput();
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                goToScreen(MoburstSignInScreen.class, params);
            } else {
                // show the error returned by the server
                String error = resetResponse.errorMessage;
                // Sets the error before updateSubmitState and updateCheckmarks, which both read
                // passwordLayout's error; this keeps submit disabled and clears both checkmarks.
                setLayoutError(passwordLayout, true, error);
                submitButton.setButtonText(R.string.reset_password_screen_submit_button_text);
                updateSubmitState();
                updateCheckmarks();
            }
        } else {
            // request failed; restore the submit button.
            submitButton.setButtonText(R.string.reset_password_screen_submit_button_text);
            updateSubmitState();

            dialogs.showError(response);
            updateCheckmarks();
        }
        resetRequest = null;
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
        // No-op
    }

    //
    // TextWatcher Overrides
    //

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No-op
    }

    /**
     * One watcher serves both fields; s is compared by identity with the first field's Editable to
     * tell which field changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // clear any errors for the passwordLayout
        if (s == passwordInput.getText()
                && passwordLayout.getError() != null) {
            setEditTextCheckmark(passwordInput, true);
            setLayoutError(passwordLayout, false, null);
        }

        // clear any errors for the confirmLayout
        setLayoutError(confirmLayout, false, null);

        // check confirm password field
        Editable passwordEditable = passwordInput.getText();
        String password = "";
        if (passwordEditable != null) {
            password = passwordInput.getText().toString();
        }

        Editable confirmEditable = confirmInput.getText();
        String confirm = "";
        if (confirmEditable != null) {
            confirm = confirmInput.getText().toString();
        }

        // Shows a mismatch only once the confirm text is at least as long as the password, so no
        // error appears while the user is still typing. Example: password "abcd" and confirm "ab"
        // show no error, but confirm "abce" does.
        if (confirm.length() >= password.length()
                && password.length() > 0
                && !confirm.equals(password)) {
            setLayoutError(confirmLayout, true, getActivity().getString(R.string.reset_password_screen_passwords_do_not_match_error_text));
        }

        // check checkmarks for each EditText
        updateCheckmarks();

        // check submit button status
        updateSubmitState();
    }

    //
    // Helper Functions
    //

    public final void setSubmitEnabled(boolean enabled) {
        submitButton.setButtonState(enabled);
    }

    public final void navigateToRegistration() {
        goToScreen(LoginPickerScreen.class,
                getParams());
    }

    /**
     * Disables the button first so a second tap cannot send a duplicate request while this one is
     * running.
     */
    public final void submitReset() {
        // animate button to disabled state immediately
        setSubmitEnabled(false);
        submitButton.setButtonText(R.string.reset_password_screen_submit_button_pressed_text);

        // show a modal dialog letting the user know what is going on
        progressDialog = ProgressDialog.show(
                getActivity(),
                "",
                getString(R.string.reset_password_screen_loading_text),
                true);

        // assemble the reset password request with the field values and
        // send it to the server
        String password = passwordInput.getInput();
        String password2 = confirmInput.getInput();
        resetRequest = new UserResetPasswordFromClientRequest();
        resetRequest.userId = userId;
        resetRequest.code = resetCode;
        resetRequest.password = password;
        resetRequest.password2 = password2;
        SKAPIRetrofit.userResetPasswordFromClient(resetRequest, this);
    }

    /**
     * Sets the error text for a <code>TextInputLayout</code>.
     *
     * @param inputLayout the <code>TextInputLayout</code> to set the error text for
     * @param enable      boolean flag denoting whether the error should be enabled or disabled
     * @param error       the error message to show
     */
    public final void setLayoutError(
            TextInputLayout inputLayout, boolean enable, String error) {
        if (enable) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(error);
            if (inputLayout.getEditText() != null) {
                inputLayout.getEditText().setTextColor(getResourceColor(R.color.melmetroRed));
            }
        } else {
            inputLayout.setError(null);
            if (inputLayout.getEditText() != null) {
                inputLayout.getEditText().setTextColor(getResourceColor(R.color.gray_3_of_7));
            }
        }
    }

    /**
     * Sets a checkmark for the {@link SKEditText}
     *
     * @param editText the {@link SKEditText} to set the checkmark for
     * @param valid    boolean flag denoting whether the checkmark should be enabled or disabled
     */
    public final void setEditTextCheckmark(SKEditText editText, boolean valid) {
        if (valid) {
            // set a checkmark icon for a valid input
            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null,
                    getResources().getDrawable(R.drawable.checkmark_filled, null),
                    null);
        } else {
            // get rid of the checkmark icon
            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null,
                    null,
                    null);
        }
    }

    /**
     * Rules: an error on the first field or an empty first field clears both marks; otherwise both
     * fields get a mark only when they match exactly.
     */
    public final void updateCheckmarks() {
        if (passwordLayout.getError() != null) {
            // first password field is invalid, so clear the checkmarks for BOTH TextInputLayout fields
            // because the matching of field two to field one can't succeed due to field one not meeting criteria
            setEditTextCheckmark(passwordInput, false);
            setEditTextCheckmark(confirmInput, false);
            return;
        }
        // check whether the first password form field is empty
        if (passwordInput.getText() == null ||
                passwordInput.getText().length() == 0) {
            // clear checkmark icon from both password form fields
            setEditTextCheckmark(passwordInput, false);
            setEditTextCheckmark(confirmInput, false);
            return;
        } else {
            // check the error state of the confirm password form field
            if (confirmLayout.getError() != null) {
                // clear checkmark icon from confirm password form field
                setEditTextCheckmark(confirmInput, false);
            }

            // if there is no text entered into the confirm password form field, then
            // there can be no checkmark icon beside its field
            if (confirmInput.getText() == null || confirmInput.getText().length() == 0) {
                // clear checkmark icon from confirm password form field
                setEditTextCheckmark(confirmInput, false);
            }

            // An empty confirm field can match only an empty password, which the branch above has
            // already handled, so the empty-confirm case always ends here with the mark cleared.
            if (confirmInput.getText().toString().equals(passwordInput.getText().toString())) {
                // set checkmark icon in both password form fields
                setEditTextCheckmark(passwordInput, true);
                setEditTextCheckmark(confirmInput, true);
            } else {
                // clear checkmark icon from confirm password form field
                setEditTextCheckmark(confirmInput, false);
            }
        }
    }

    /**
     * Submit is enabled only when both fields are non-empty, neither layout shows an error, and
     * the two texts are exactly equal.
     */
    public final void updateSubmitState() {
        boolean enabled = true;
        if (passwordInput.getText() == null
                || passwordInput.getText().length() == 0
                || confirmInput.getText() == null
                || confirmInput.getText().length() == 0
                || passwordLayout.getError() != null
                || confirmLayout.getError() != null
                || !passwordInput.getText().toString().equals(confirmInput.getText().toString())
                ) {
            enabled = false;
        }
        setSubmitEnabled(enabled);
    }

    private void onPasswordFocusChanged(View v, boolean hasFocus){
        if (!hasFocus) {
            passwordInput.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null,
                    getResources().getDrawable(R.drawable.checkmark_filled, null),
                    null);
            updateCheckmarks();
        }
    }
}
