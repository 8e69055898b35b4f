/*
 * Base for the authentication screens. init copies the shared services from ScreenGlobals and
 * checks that the user is not logged in. createScreen subscribes to the authenticator's success
 * and failure notifications and returns null, so subclasses must inflate and return their own view
 * after calling super; onDestroy unsubscribes. Notifications are acted on only while this screen
 * is on top. A success finishes the hosting LoginRegistrationActivity, and a failure shows the
 * error text in errorBox.
 */
package com.melmetro.app.registration;

import android.os.Bundle;
import androidx.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.account.Authenticator;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.widget.AuthV3ErrorBox;

import java.util.HashMap;
import java.util.Map;

public abstract class AuthV3Screen extends AppScreen implements INotificationObserver {

    protected Authenticator authenticator;
    protected NotificationCenter notificationCenter;
    protected FirstUseController firstUseController;
    protected UserAccountDataSource userAccountDataSource;

    /**
     * Subclasses must assign this in their createScreen, because handleAuthenticatorFailure writes
     * the error text into it.
     */
    protected AuthV3ErrorBox errorBox;

    @CallSuper
    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> screenArgs) {
        super.init(screenGlobals, screenArgs);
        authenticator = screenGlobals.authenticator;
        notificationCenter = screenGlobals.notificationCenter;
        firstUseController = screenGlobals.firstUseController;
        userAccountDataSource = screenGlobals.userAccountDataSource;

        SKAssertion.assertTrue(!userAccountDataSource.isLoggedInCheck(),
                "This screen should never be displayed to a registered user.");
    }

    @CallSuper
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These subscriptions are matched by removeObserver in onDestroy, so a subclass that calls
        // super in both methods is registered only for the screen's lifetime.
        notificationCenter.addObserver(this, "AUTHENTICATOR_SUCCESS");
        notificationCenter.addObserver(this, "AUTHENTICATOR_FAILURE");
        return null;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationCenter.removeObserver(this);
    }

    @Override
    public void onNotification(String name, HashMap<String, Object> args) {
        // Several authentication screens can be on the stack and subscribed at the same time; this
        // check makes sure only the visible one handles each result.
        if (!isTopScreen()) {
            return;
        }
        switch (name) {
            case "AUTHENTICATOR_SUCCESS":
                handleAuthenticatorSuccess(args);
                break;
            case "AUTHENTICATOR_FAILURE":
                handleAuthenticatorFailure(args);
                break;
        }
    }

    private void handleAuthenticatorSuccess(HashMap<String, Object> args) {
        // The action arrives in the notification args, and the host activity is cast to
        // LoginRegistrationActivity, so this screen must run inside that activity.
        Authenticator.AuthAction authAction = (Authenticator.AuthAction) args.get("AUTHENTICATOR_ACTION_KEY");
        LoginRegistrationActivity activity = (LoginRegistrationActivity) getActivity();
        if (authAction == null) {
            SKAssertion.throwAssertionError("Authentication info missing");
            activity.finish();
        }
        if (authAction == Authenticator.AuthAction.LOGIN) {
            activity.finishWithSuccess();
        } else {
            activity.finishWithSuccess();
        }
    }

    private void handleAuthenticatorFailure(HashMap<String, Object> args) {
        // The error string from the notification args goes to the error box unchanged.
        String errString = (String) args.get("AUTHENTICATOR_ERROR_KEY");
        errorBox.setError(errString);
    }
}
