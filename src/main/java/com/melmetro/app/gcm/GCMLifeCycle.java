/*
 * Manages this device's push registration for GCM, the app's API and Braze. register gets a GCM id
 * if there is none, gives it to Braze, and sends it to the server through GCMDataSource unless
 * GCMRegistrar already marks it as registered on the server. Broadcasts on the app's GCM intent
 * trigger server register or unregister calls. NotificationCenter events report the server result
 * and account changes: on success the token goes to Braze, on failure the GCM registration is
 * dropped, and a user change forces a fresh register. It also exposes GCMPreferences settings.
 */
package com.melmetro.app.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.braze.Braze;
import com.braze.enums.NotificationSubscriptionType;
import com.google.android.gcm.GCMRegistrar;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.util.StringUtils;

import java.util.HashMap;

public class GCMLifeCycle extends BroadcastReceiver implements GCMConstants, INotificationObserver  {

    private static final String LOG_TAG = GCMLifeCycle.class.getSimpleName();

    private Context context;
    private GCMPreferences gcmPreferences;
    private GCMDataSource gcmDataSource;
    private NotificationCenter notificationCenter;
    private final UserAccountDataSource userAccountDataSource;
    private AppPreferences appPreferences;

    public GCMLifeCycle(Context context, GCMDataSource gcmDataSource, NotificationCenter notificationCenter, AppPreferences appPreferences, UserAccountDataSource userAccountDataSource) {
        this.context = context;
        this.gcmDataSource = gcmDataSource;
        this.notificationCenter = notificationCenter;
        this.userAccountDataSource = userAccountDataSource;
        this.appPreferences = appPreferences;

        // Account changes are watched from construction onward, so a new user id always triggers
        // another register.
        this.notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and above the receiver is registered as not exported, so only
            // broadcasts from within the app reach it.
            this.context.registerReceiver(this, new IntentFilter("com.melmetro.app.gcm.intent"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, new IntentFilter("com.melmetro.app.gcm.intent"));
        }
        gcmPreferences = new GCMPreferences(context);
    }

    /**
     * Undoes everything the constructor set up and stops any pending server retries.
     */
    public void destroy() {
        gcmDataSource.onDestroy();
        notificationCenter.removeObserver(this);
        context.unregisterReceiver(this);
        GCMRegistrar.onDestroy(context);
    }

    public String getRegistrationId() {
        return GCMRegistrar.getRegistrationId(context);
    }

    public void register() {
        // Until first use is complete, the server flag is cleared so the token is always sent to
        // the server again.
        if (!appPreferences.isFirstUseCompleted()) {
            // If we haven't completed first use we should always reregister.
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
        if (appPreferences.arePushNotificationsEnabled()) {
            String regId = getRegistrationId();
            // With no local id, a GCM registration is requested and nothing is sent to the server
            // yet.
            if (regId.equals("")) {
                GCMRegistrar.register(context, GCMConstants.SENDER_IDS);
            } else {
                // Braze is only given the token here if it does not have one yet.
                if (StringUtils.isEmpty(Braze.getInstance(context).getRegisteredPushToken())) {
                    Braze.getInstance(context).setRegisteredPushToken(regId);
                    Braze.getInstance(context).requestImmediateDataFlush();
                }
                if (!GCMRegistrar.isRegisteredOnServer(context)) {
                    // Subscribes to both result events before the request, and onNotification
                    // removes both whichever one fires.
                    notificationCenter.addObserver(this, GCMDataSource.GCM_REGISTER_FAILED);
                    notificationCenter.addObserver(this, GCMDataSource.GCM_REGISTER_SUCCEEDED);
                    gcmDataSource.register(context, regId);
                }
            }
        }
    }

    public void unregister() {
        String regId = GCMRegistrar.getRegistrationId(context);
        // Without a local id there is nothing to unregister, and the server is not contacted.
        if(!regId.equals("")) {
            GCMRegistrar.unregister(context);
            gcmDataSource.unregister(context, regId);
        }
    }

    public void enablePush() {
        register();
        // Braze's subscription state is updated even when register does nothing, for example when
        // push is disabled in preferences.
        Braze.getInstance(context).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);
        Braze.getInstance(context).requestImmediateDataFlush();
    }

    public void disablePush() {
        unregister();
        Braze.getInstance(context).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.UNSUBSCRIBED);
        Braze.getInstance(context).requestImmediateDataFlush();
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        // The events are compared by reference, so they only match when the same constant string
        // objects are posted.
        if(event == GCMDataSource.GCM_REGISTER_FAILED) {
            notificationCenter.removeObserver(this, GCMDataSource.GCM_REGISTER_SUCCEEDED);
            notificationCenter.removeObserver(this, GCMDataSource.GCM_REGISTER_FAILED);
            // After a server failure the local GCM registration is dropped as well.
            GCMRegistrar.unregister(context);
        }
        else if(event == GCMDataSource.GCM_REGISTER_SUCCEEDED) {
            notificationCenter.removeObserver(this, GCMDataSource.GCM_REGISTER_SUCCEEDED);
            notificationCenter.removeObserver(this, GCMDataSource.GCM_REGISTER_FAILED);
            String regId = getRegistrationId();
            if (regId.equals("")) {
                // An empty id is reported as an assertion failure, but execution still continues
                // and passes it to Braze.
                SKAssertion.fail("Got empty GCM registration ID after GCMDataSource notifying registration success");
            }
            Braze.getInstance(context).setRegisteredPushToken(regId);
            if (!StringUtils.isEmpty(userAccountDataSource.getUserId())) {
                Braze.getInstance(context).changeUser(userAccountDataSource.getUserId());
            }
            Braze.getInstance(context).requestImmediateDataFlush();
        }
        else if(event == "UserAccountIdChangedEvent") {
            // Clearing the server flag makes register send the token again for the new account.
            GCMRegistrar.setRegisteredOnServer(context, false);
            Braze.getInstance(context).changeUser(userAccountDataSource.getUserId());
            register();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the action extra; actions other than Register and Unregister are ignored.
        GCMConstants.GCMAction action = (GCMAction) intent.getExtras().getSerializable("com.melmetro.app.gcm.action");
        switch(action) {

        case Register:
            notificationCenter.addObserver(this, GCMDataSource.GCM_REGISTER_FAILED);
            notificationCenter.addObserver(this, GCMDataSource.GCM_REGISTER_SUCCEEDED);
            String registration_id = intent.getExtras().getString("registration_id");
            gcmDataSource.register(context, registration_id);
            break;
        case Unregister:
            gcmDataSource.unregister(context, intent.getExtras().getString("registration_id"));
            // Braze's token is cleared at once, without waiting for the server unset to finish.
            Braze.getInstance(context).setRegisteredPushToken(null);
            break;
        }
    }

    /**
     * These accessors only pass through to GCMPreferences.
     */
    public void setVibrateEnabled(boolean enabled) {
        gcmPreferences.setVibrateEnabled(enabled);
    }

    public void setSoundEnabled(boolean enabled) {
        gcmPreferences.setSoundEnabled(enabled);
    }

    public String getLastPushMessageJSON() {
        return gcmPreferences.getLastPushMessageJSON();
    }

    public void setLastPushMessageJSON(String lastPushJSON) {
        gcmPreferences.setLastPushMessageJSON(lastPushJSON);
    }
}
