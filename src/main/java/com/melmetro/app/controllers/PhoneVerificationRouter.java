/*
 * Picks the first phone-verification screen from session state, whether a verification SMS was
 * sent or a token was given, and a feature flag. It then opens it inside PhoneVerificationActivity
 * on the foreground activity. A synchronous observer for the verify-phone-complete event clears
 * verificationPending.
 */
package com.melmetro.app.controllers;

import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberScreen;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.PhoneVerificationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.registration.EnterCodeScreen;
import com.melmetro.app.registration.VerifyPhoneScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

/*
 * Sends logged-in, non-guest users to the phone verification flow.
 */
public class PhoneVerificationRouter implements INotificationObserver {
    public static final String VERIFY_PHONE_COMPLETE_EVENT = "VerifyPhoneCompleteEvent";

    /**
     * Cleared when the complete event arrives.
     */
    public boolean verificationPending = false;
    public AppPreferences appPreferences;
    public AppActivityManager activityManager;
    public NotificationCenter notificationCenter;
    public UserAccountDataSource userAccountDataSource;

    public PhoneVerificationRouter(AppActivityManager activityManager,
                                   AppPreferences appPreferences,
                                   UserAccountDataSource userAccountDataSource,
                                   NotificationCenter notificationCenter) {
        this.appPreferences = appPreferences;
        this.activityManager = activityManager;
        this.notificationCenter = notificationCenter;
        this.userAccountDataSource = userAccountDataSource;
        // Registered in the constructor; unregister must be called to drop this router from the
        // notification center.
        notificationCenter.addSyncObserver(this, VERIFY_PHONE_COMPLETE_EVENT);
    }

    public void unregister() {
        this.notificationCenter.removeObserver(this);
    }

    public final Class<? extends AppScreen> verificationScreenFor(String verificationToken) {
        Class<? extends AppScreen> result;
        // Without a session key the user starts at phone number entry.
        if (!userAccountDataSource.hasSessionKey()) {
            result = PhoneVerificationEnterPhoneNumberScreen.class;
        } else if (((appPreferences.isVerificationSmsSent() || verificationToken != null))) {
            // With the new profile screens flag on, every branch returns
            // PhoneVerificationEnterPhoneNumberScreen. Only the flag-off paths tell code entry
            // apart from VerifyPhoneScreen.
            if (FeatureFlagHelper.isNewProfileScreensEnabled()) {
                result = PhoneVerificationEnterPhoneNumberScreen.class;
            } else {
                result = EnterCodeScreen.class;
            }
        } else {
            if (FeatureFlagHelper.isNewProfileScreensEnabled()) {
                result = PhoneVerificationEnterPhoneNumberScreen.class;
            } else {
                result = VerifyPhoneScreen.class;
            }
        }
        return result;
    }

    public void startVerificationIfNeeded(String verificationToken) {
        // Users who are not logged in, or who are logged in with the guest flag set, count as
        // guests and are not routed.
        boolean isUserGuest = !userAccountDataSource.isLoggedInCheck() || userAccountDataSource.isGuestFlagSet();
        if (!isUserGuest) {
            BaseActivity activity = activityManager.getForegroundActivity();
            // Nothing happens without a foreground activity, or when that activity is already
            // PhoneVerificationActivity, so the flow is not opened on top of itself.
            if (activity != null && !(activity instanceof PhoneVerificationActivity)) {
                ScreenLink link = new ScreenLink(PhoneVerificationActivity.class,
                        verificationScreenFor(verificationToken), null);
                activity.navigateTo(link);
            }
        }
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> args) {
        if (notificationName.equals(VERIFY_PHONE_COMPLETE_EVENT)) {
            this.verificationPending = false;
        }
    }
}
