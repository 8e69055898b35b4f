/*
 * Controller for the sign-up password panel and the registration step. It checks the password
 * length as the user types. On submit it builds an AuthInfo from the name and email stored by the
 * earlier panels plus this password, and starts an email registration. The result comes back as
 * notifications: observers are registered just before the request and removed when any of the
 * three auth events arrives. A success or failure that arrives with no foreground activity is
 * stored in pendingArgs with a flag and replayed from onStart, and success reaches the container
 * through onAuthenticated.
 */
package com.melmetro.app.controllers;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import analytics.EventData;
import account.auth.AuthFlowController;
import account.auth.AuthInfo;
import com.google.android.material.textfield.TextInputLayout;
import com.melmetro.app.R;
import com.melmetro.app.account.authenticator.model.AuthAction;
import com.melmetro.app.account.authenticator.model.AuthMedium;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;

import java.util.HashMap;
import java.util.Map;

public class PasswordPanelController extends BaseFormPanelController
        implements View.OnClickListener, INotificationObserver, TextWatcher  {

    public SKEditText passwordInput;
    public SKButton nextButton;
    public TextInputLayout inputLayout;

    public AuthFlowController authService;
    public NotificationCenter notificationCenter;

    public DialogsManager dialogManager;

    /**
     * Holds the arguments of a result that arrived while no activity was in the foreground.
     * pendingSuccess or pendingFailure tells onStart which handler to replay it to.
     */
    public HashMap<String, Object> pendingArgs;
    public boolean pendingSuccess;
    public boolean pendingFailure;
    public boolean eventLogged;

    //region life cycle

    public PasswordPanelController(ScreenGlobals screenGlobals,
                                   ScreenLogger eventLogger,
                                   Map<String, Object> params,
                                   BaseActivity activity,
                                   Context context,
                                   PanelControllerCallback panelControllerCallback,
                                   PreferenceStore preferenceStoreCallback) {
        super(screenGlobals, eventLogger, params, activity, context, panelControllerCallback, preferenceStoreCallback);
        this.authService = screenGlobals.authFlowController;
        this.notificationCenter = screenGlobals.notificationCenter;
        dialogManager = screenGlobals.dialogsManager;
    }

    @Override
    public void onStart() {
        // Deliver an auth result that arrived while no activity was in the foreground
        if (pendingSuccess && pendingArgs != null) {
            // The stored result and its flag are cleared before the handler runs, so it is
            // delivered once even if onStart is called again.
            HashMap<String, Object> args = pendingArgs;
            pendingArgs = null;
            pendingSuccess = false;
            onAuthSuccess(args);
        } else if (pendingFailure && pendingArgs != null) {
            HashMap<String, Object> args = pendingArgs;
            pendingArgs = null;
            pendingFailure = false;
            onAuthFailure(args);
        }
    }

    @Override
    public void logViewed() {
        super.logViewed();
        // Enables error display before updateButtonState. For a short or empty password, that call
        // immediately shows the length error through isPasswordValid.
        inputLayout.setErrorEnabled(true);
        updateButtonState(inputLayout, nextButton);
        passwordInput.requestFocus();
        showKeyboard(passwordInput);

        //reset state
        eventLogged = false;
    }

    @Override
    public void buildLayout(ViewGroup aParent) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View layout = inflater.inflate(R.layout.password_panel, aParent);
        View passwordLayout = layout.findViewById(R.id.password_panel_layout);

        this.inputLayout = passwordLayout.findViewById(R.id.password_input_layout);
        this.passwordInput = (SKEditText)inputLayout.getEditText();
        passwordInput.addTextChangedListener(this);

        this.nextButton = passwordLayout.findViewById(R.id.passwordNextButton);
        nextButton.setButtonText((String)params.get("button_text"));
        nextButton.setOnClickListener(this);
        logButtonClick(nextButton, 29);

        passwordLayout.setOnClickListener(this);
        this.rootView = passwordLayout;
        // Runs last since it uses inputLayout, nextButton and passwordInput assigned above.
        logViewed();
    }

    @Override
    public boolean isInputValid() {
        return isPasswordValid();
    }

    public final boolean isPasswordValid() {
        // The raw, untrimmed text is measured, so spaces count toward the length.
        String passwordText = passwordInput.getInput();
        int errorRes;
        // Fewer than 6 characters fails and also sets the error on the field as a side effect. For
        // example, "abc12" (5) shows the short-password message and disables Next, while "abc123"
        // (6) passes.
        if (TextUtils.isEmpty(passwordText) || passwordText.length() < 6) {
            errorRes = R.string.registration_v3_screen_error_password_short;
            setInputError(inputLayout, true, context.getString(errorRes));
            return false;
        } else {
            return true;
        }
    }

    public final void submitPassword() {
        // Next stays disabled while the request runs; onAuthFailure re-evaluates it.
        setButtonEnabled(nextButton, false);

        // These values were stored by FirstNamePanelController and EmailPanelController under the
        // same keys.
        String firstName = storageCallback.get("first_name");
        String inputEmail = storageCallback.get("email_address");
        String inputPassword = passwordInput.getInput();
        // Observers are registered before the request starts, so a result notified at any point
        // after startAuthWithInfo begins reaches onNotification.
        registerObservers();

        AuthInfo authInfo = new AuthInfo();
        authInfo.setNameEmailAndPassword(firstName, inputEmail, inputPassword);

        this.authService.startAuthWithInfo(AuthAction.REGISTER,
                AuthMedium.EMAIL,
                authInfo);
    }

    //endregion

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> args) {
        // Each auth event first removes all three observers, so a registration attempt is handled
        // once and the next submit registers again.
        switch (notificationName) {
            case "AUTHENTICATOR_SUCCESS":
                unregisterObservers();
                AppActivityManager appState = screenGlobals.appActivityManager;
                // A result that arrives with no foreground activity is kept for onStart instead of
                // being handled now; a later result overwrites pendingArgs.
                if (appState.getForegroundActivity() != null) {
                    onAuthSuccess(args);
                } else {
                    this.pendingArgs = args;
                    this.pendingSuccess = true;
                }
                break;
            case "AUTHENTICATOR_FAILURE":
                unregisterObservers();
                AppActivityManager appState2 = screenGlobals.appActivityManager;
                if (appState2.getForegroundActivity() != null) {
                    onAuthFailure(args);
                } else {
                    this.pendingArgs = args;
                    this.pendingFailure = true;
                }
                break;
            // Cancellation is handled at once, whatever activity is in the foreground.
            case "AUTHENTICATOR_CANCEL":
                unregisterObservers();
                onAuthCancel(args);
                break;
        }
    }

    public final void registerObservers() {
        this.notificationCenter.addObserver(this, "AUTHENTICATOR_SUCCESS", false);
        this.notificationCenter.addObserver(this, "AUTHENTICATOR_FAILURE", false);
        this.notificationCenter.addObserver(this, "AUTHENTICATOR_CANCEL", false);
    }

    public final void unregisterObservers() {
        this.notificationCenter.removeObserverForEvent(this, "AUTHENTICATOR_SUCCESS");
        this.notificationCenter.removeObserverForEvent(this, "AUTHENTICATOR_FAILURE");
        this.notificationCenter.removeObserverForEvent(this, "AUTHENTICATOR_CANCEL");
    }

    public final void onAuthFailure(HashMap<String, Object> args) {
        // Status and message are read from the args map; a missing message falls back to the
        // generic alert string.
        Integer statusCode = (Integer)args.get("AUTHENTICATOR_ERROR_STATUS_KEY");
        String message = (String)args.get("AUTHENTICATOR_ERROR_MESSAGE_KEY");
        if (message == null) {
            message = context.getString(R.string.common_alert_generic);
        }
        if (statusCode != null) {
            // Status 1 is shown on the password field, which leaves Next disabled until the user
            // edits it. Any other status, or none, goes to an OK dialog, and Next is re-enabled if
            // the password still passes the length check.
            if (statusCode == 1) {
                setInputError(inputLayout, true, message);
                updateButtonState(inputLayout, nextButton);
            } else {
                updateButtonState(inputLayout, nextButton);
                dialogManager.createOkDialog(null, message);
            }
        } else {
            updateButtonState(inputLayout, nextButton);
            dialogManager.createOkDialog(null, message);
        }
    }

    public final void onAuthSuccess(HashMap<String, Object> args) {
        // The Handler binds to the calling thread's looper, so onAuthenticated runs as a later
        // message after onNotification or onStart has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                panelCallback.onAuthenticated();
            }
        });
    }

    public final void onAuthCancel(HashMap<String, Object> args) {
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton)
            submitPassword();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Logs only the first edit after each viewing.
        if (!eventLogged)   {
            EventData eventData = new EventData(319,
                    85);
            fillAndLog(eventData);
            eventLogged = true;
        }
        // The previous error, whether from the length check or from the server, is cleared first
        // so updateButtonState re-checks the new text. A still-short password sets the length
        // error again.
        if (s == passwordInput.getText() && inputLayout.getError() != null) {
            setInputError(inputLayout, false, null);
        }
        updateButtonState(inputLayout, nextButton);
    }
}
