/*
 * A multi-screen activity for sign-in and registration that opens on the sign-in screen, reports
 * acceptance or decline to its caller and picks the next destination. On create it reads whether
 * it was launched from the splash activity and whether phone verification should follow,
 * subscribes to the first-use finished notification and builds a deep-link router. Each resume
 * routes any URI still held in the app launch state. Screens end the flow through
 * finishWithSuccess or finishWithDecline. These defer to the first-use controller while first use
 * is in progress; otherwise they open home and finish, except a decline outside splash, which only
 * finishes.
 */
package com.melmetro.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.AppLaunchState;
import com.melmetro.app.launch.MoburstSignInScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.TypeUtils;

import java.util.HashMap;

import androidx.core.content.ContextCompat;

/**
 * Login/Registration activity.
 */
public class LoginRegistrationActivity extends MultiScreenActivity implements INotificationObserver {

    /**
     * These codes go in the result intent under EXTRA_RESULT_KEY. The activity result is RESULT_OK
     * in both cases, so callers must read the extra to tell acceptance from decline.
     */
    public static final int RESULT_ACCEPTED = 1;
    public static final int RESULT_DECLINED = 0;

    public static final String EXTRA_FROM_SPLASH_ACTIVITY = "IS_FROM_SPLASH_ACTIVITY";
    public static final String AUTH_FROM_SPLASH_COMPLETED_SUCCESS_KEY = "AUTH_FROM_SPLASH_COMPLETED_SUCCESS";
    public static final String EXTRA_RESULT_KEY = "RESULT_KEY";

    public static final String LAUNCH_PHONE_VERIFICATION_KEY = "LaunchPhoneVerificationPostRegistration";

    public boolean completed = false;
    public boolean fromSplash;
    public boolean launchPhoneVerification;

    public boolean uriHandled;
    public DeepLinkRouter urlHandler;

    @Override
    public Class<? extends AppScreen> getDefaultScreenClass() {
        return MoburstSignInScreen.class;
    }

    @Override
    public void handleOnCreate() {
        super.handleOnCreate();

        fromSplash = getIntent().getBooleanExtra(EXTRA_FROM_SPLASH_ACTIVITY, false);
        // This flag comes from the top screen's params, not from the intent extras.
        launchPhoneVerification = TypeUtils.parseBoolean(getTopScreen().getParams().get(LAUNCH_PHONE_VERIFICATION_KEY));

        screenGlobals.notificationCenter.addObserver(this, "firstUseScreensFinished");

        urlHandler = screenGlobals.urlHandler.createRouter();
    }

    @Override
    public void handleOnDestroy() {
        super.handleOnDestroy();
        screenGlobals.notificationCenter.removeObserver(this);
        // Only a run that launched phone verification clears the stored verification code on
        // destroy.
        if (launchPhoneVerification) {
            screenGlobals.appLaunchController.getLaunchState().phoneVerificationCode = null;
        }
    }

    @Override
    public void handleOnResume() {
        super.handleOnResume();
        handlePendingUri();
    }

    public void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_KEY, RESULT_ACCEPTED);
        setResult(Activity.RESULT_OK, intent);

        // First use takes priority: while it is in progress the first-use controller decides what
        // follows, and this method does not finish the activity.
        if (screenGlobals.firstUseControllerV2.getFirstUseInProgress()) {
            screenGlobals.firstUseControllerV2.onRegistrationCompleted(true);
        } else if (fromSplash) {
            // Observers learn that authentication started from splash is complete; home then opens
            // without clearing the back stack.
            screenGlobals.notificationCenter.postNotification(AUTH_FROM_SPLASH_COMPLETED_SUCCESS_KEY);

            Intent homeActivityIntent = new Intent(this, HomeActivity.class);
            ContextCompat.startActivity(this, homeActivityIntent, null);

            finish();
        } else {
            Intent homeActivityIntent = new Intent(this, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing home in the task,
            // this one included, instead of stacking a second home.
            homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ContextCompat.startActivity(this, homeActivityIntent, null);

            finish();
        }
    }

    public void finishWithDecline() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_KEY, RESULT_DECLINED);
        setResult(Activity.RESULT_OK, intent);

        if (screenGlobals.firstUseControllerV2.getFirstUseInProgress()) {
            screenGlobals.firstUseControllerV2.onRegistrationDeclined();
        } else if (fromSplash) {
            // A decline from splash posts the same success notification as finishWithSuccess, so
            // observers cannot tell the two apart by it.
            screenGlobals.notificationCenter.postNotification(AUTH_FROM_SPLASH_COMPLETED_SUCCESS_KEY);

            Intent homeActivityIntent = new Intent(this, HomeActivity.class);
            ContextCompat.startActivity(this, homeActivityIntent, null);

            finish();
        } else {
            // Outside first use and splash, a decline only closes this activity and returns to
            // whatever started it.
            finish();
        }
    }

    @Nullable
    public final Uri getPendingUri() {
        // Returns null when there is no launch controller, no launch state or no matching URI.
        if (screenGlobals.appLaunchController != null) {
            AppLaunchState launchState = screenGlobals.appLaunchController.getLaunchState();
            if (launchState != null) {
                return launchState.getMatchingUri();
            }
        }
        return null;
    }

    public boolean isUriHandled() {
        return uriHandled;
    }

    public final void handlePendingUri () {
        // If there is a URI to handle, do it now.
        Uri uri = getPendingUri();
        if (uri != null) {
            AppLaunchState launchState = screenGlobals.appLaunchController.getLaunchState();
            // The URI is marked handled and routed. It is then removed from the launch state and
            // the state is reset, so a later resume does not route it again.
            uriHandled = true;
            urlHandler.handleUrl(Uri.decode(uri.toString()));

            launchState.uris.remove(uri);
            launchState.reset();
        }
    }

    public boolean shouldShowPhoneVerification() {
        if (!fromSplash) {
            return false;
        }
        // Phone verification is offered only after a splash launch with no pending deep link; for
        // example, a splash launch with a pending URI returns false.
        return getPendingUri() == null;
    }

    public final boolean needsPhoneStatePermission() {
        // True only on API level 28 (P) or lower when READ_PHONE_STATE is not yet granted; on
        // newer releases it is always false.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> params) {
        if (notificationName.equals("firstUseScreensFinished")) {
            screenGlobals.notificationCenter.removeObserver(this);
            finish();
        }
    }
}
