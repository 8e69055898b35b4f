/*
 * Runs Facebook login through the SDK's LoginManager with public_profile and email read
 * permissions and reports the outcome to a ScreenActionListener. The constructor registers a
 * callback that maps cancel, error and success onto FBConnectStatus and hands the result to
 * deliverResult(). startLogin() stores weak references to the activity and listener, registers
 * this object for activity results so onActivityResult() can feed the CallbackManager, and marks a
 * pending session. deliverResult() or cancelLogin() then calls endLogin() to undo all of that.
 * loginInProgress allows only one login at a time.
 */
package com.melmetro.app.controllers;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melmetro.app.activities.ActivityResultListener;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class FBConnectController implements ActivityResultListener {

    public enum FBConnectStatus {
        SUCCESS, FAILURE, CANCELED
    }

    public static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email");

    public AppActivityManager appActivityManager;
    public com.facebook.CallbackManager callbackManager;
    public WeakReference<ScreenActionListener> callbackRef;
    public WeakReference<BaseActivity> activityRef;
    /**
     * Set by startLogin() and reset only by endLogin(); while it is true, further startLogin()
     * calls are ignored.
     */
    public boolean loginInProgress;

    public FBConnectController(AppActivityManager appActivityManager) {
        SKAssertion.assertTrue((appActivityManager != null), "App Activity Manager must not be null");
        this.appActivityManager = appActivityManager;

        callbackManager = com.facebook.CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    notifyResult(FBConnectController.this, FBConnectStatus.CANCELED, null);
                }

                @Override
                public void onError(FacebookException exception) {
                    notifyResult(FBConnectController.this, FBConnectStatus.FAILURE, null);
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken token = loginResult.getAccessToken();
                    // A success without an access token is reported as FAILURE, which the listener
                    // sees as onDismiss().
                    if (token != null) {
                        notifyResult(FBConnectController.this, FBConnectStatus.SUCCESS, token.getToken());
                    } else {
                        notifyResult(FBConnectController.this, FBConnectStatus.FAILURE, null);
                    }
                }
            });

    }

    public static void logOut() {
            LoginManager.getInstance().logOut();

    }

    /**
     * Forwarding here lets the Facebook SDK turn the login activity's result into one of the
     * callbacks registered in the constructor.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {

        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Clears the login state without notifying the listener.
     */
    public void cancelLogin() {
        if (!loginInProgress) {
            // Do nothing
            return;
        }

        endLogin();
    }

    /** Facebook login for the older screens, which wait for FBConnectControllerConnectedEvent (AccessToken). */
    public void show(Activity activity) {
        startLogin(activity, connectedEventPoster);
    }

    /** As show(); source names the asking screen. */
    public void showAndConnect(Activity activity, String source) {
        show(activity);
    }

    /**
     * Listener used by show(): only success does anything, posting
     * FBConnectControllerConnectedEvent with the token under the AccessToken key; cancel and
     * dismiss are dropped.
     */
    public final ScreenActionListener connectedEventPoster = new ScreenActionListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onSelected(String accessToken) {
            java.util.HashMap<String, Object> args = new java.util.HashMap<String, Object>();
            args.put("AccessToken", accessToken);
            appActivityManager.notificationCenter.notifyEvent("FBConnectControllerConnectedEvent", args);
        }
    };

    /**
     * activity must be a BaseActivity, since it is cast to register the result listener. A null
     * argument is logged and no login starts, and the same happens for any call while a login is
     * running. The weak references keep the controller from holding the screen or the listener
     * alive.
     */
    public void startLogin(Activity activity, ScreenActionListener callback) {
        SKAssertion.assertTrue((activity != null), "Activity must not be null");
        SKAssertion.assertTrue((callback != null), "Callback must not be null");

        if (activity == null) {
            LoggerManager.getInstance().getHelper().info(Area.CRASHLYTICS.getValue(), "activity is null when trying to login with facebook");
        } else if (callback == null) {
            LoggerManager.getInstance().getHelper().info(Area.CRASHLYTICS.getValue(), "callback is null when trying to login with facebook");
        }

        if (!loginInProgress && activity != null && callback != null) {
            loginInProgress = true;

            BaseActivity baseActivity = (BaseActivity) activity;
            activityRef = new WeakReference<BaseActivity>(baseActivity);
            callbackRef = new WeakReference<ScreenActionListener>(callback);
            baseActivity.addActivityResultListener(this);

            appActivityManager.setPendingSession();

            LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSIONS);

        }
    }

    /**
     * Expects the references set by startLogin(), because activityRef is dereferenced without a
     * null check. If the activity was already collected, only the references are dropped.
     */
    public final void endLogin() {
        appActivityManager.clearPendingSession();

        callbackRef = null;

        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.removeActivityResultListener(this);
        }
        activityRef = null;
        loginInProgress = false;
    }

    /**
     * Static bridge used by the anonymous SDK callback to reach deliverResult() on the given
     * controller.
     */
    public static void notifyResult(FBConnectController controller, FBConnectStatus status, String accessToken) {
        controller.deliverResult(status, accessToken);
    }

    /**
     * SUCCESS with a token calls onSelected(), CANCELED calls onCancel(), and FAILURE or SUCCESS
     * without a token call onDismiss(). If the listener was collected, nobody is told, but
     * endLogin() still resets the state for the next attempt.
     */
    public final void deliverResult(FBConnectStatus status, String accessToken) {

        ScreenActionListener callback = callbackRef.get();
        if (callback != null) {
            if (status == FBConnectStatus.SUCCESS && accessToken != null) {
                callback.onSelected(accessToken);
            } else if (status == FBConnectStatus.CANCELED){
                callback.onCancel();
            } else {
                // Failure or missing access token
                callback.onDismiss();
            }
        }

        endLogin();
    }
}
