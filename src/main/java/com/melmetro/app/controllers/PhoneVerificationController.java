/*
 * Starts the phone verification screens for a logged-in, non-guest user and picks the step to open
 * first. The constructor subscribes to the notification center for the completion event, so
 * destroy must be called to unsubscribe. launchVerifyPhoneFlow asks the current activity to go to
 * PhoneVerificationActivity with the screen chosen by getInitialScreen.
 */
package com.melmetro.app.controllers;

import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.activities.PhoneVerificationActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.registration.EnterCodeScreen;
import com.melmetro.app.registration.LinkPhoneNumberScreen;
import com.melmetro.app.registration.VerifyPhoneScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public class PhoneVerificationController implements INotificationObserver {
    
    public static final String VERIFY_PHONE_COMPLETE_EVENT = "VerifyPhoneCompleteEvent";
    
    private boolean inVerifyFlow = false;
    private AppActivityManager appActivityManager;
    private NotificationCenter notificationCenter;
    private AppPreferences appPreferences;
    private UserAccountDataSource userAccountDataSource;
    
    public PhoneVerificationController(AppActivityManager appActivityManager, AppPreferences appPreferences,
            UserAccountDataSource userAccountDataSource, NotificationCenter notificationCenter) {
        this.appPreferences = appPreferences;
        this.appActivityManager = appActivityManager;
        this.notificationCenter = notificationCenter;
        this.userAccountDataSource = userAccountDataSource;
        this.notificationCenter.addObserver(this, VERIFY_PHONE_COMPLETE_EVENT);
    }
    
    public void destroy() {
        this.notificationCenter.removeObserver(this);
    }
    
    public void launchVerifyPhoneFlow(String code) {
        // The flow is never started for a logged-out or guest user, nor again while the current
        // activity is already the verification activity.
        if(this.userAccountDataSource.isLoggedInCheck() &&
                !this.userAccountDataSource.isGuestFlagSet() &&
                !(this.appActivityManager.getCurrentActivity() instanceof PhoneVerificationActivity)) {

            PageIdentifierV2 pageIdentifierV2 = new PageIdentifierV2(PhoneVerificationActivity.class, getInitialScreen(code), null);
            this.appActivityManager.getCurrentActivity().goToScreenForPageIdentifierV2(pageIdentifierV2);
        }
    }
    
    //***************************************
    // Notification handlers
    //***************************************    
    @Override
    public void onNotification(String eventName, HashMap<String, Object> info) {
        // Other event names are ignored.
        if(eventName.equals(VERIFY_PHONE_COMPLETE_EVENT))
            this.inVerifyFlow = false;
    }
    
    /**
     * The order is fixed. Without a session key the user links a phone number first, whatever the
     * code; with one, a sent SMS or a supplied code opens code entry, and otherwise the verify
     * screen opens. For example, a session key, no SMS sent and code 1234 give EnterCodeScreen.
     */
    private Class<? extends AppScreen> getInitialScreen(String activationCode) {
        Class<? extends AppScreen> jumpScreenClass;
        if(!this.userAccountDataSource.hasSessionKey())
            jumpScreenClass = LinkPhoneNumberScreen.class;
        else if(this.appPreferences.isVerificationSmsSent() || activationCode != null)
            jumpScreenClass =  EnterCodeScreen.class;
        else
            jumpScreenClass =  VerifyPhoneScreen.class;
        
        return jumpScreenClass;
    }
    
}
