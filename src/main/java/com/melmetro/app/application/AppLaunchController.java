package com.melmetro.app.application;

import android.content.Context;
import android.content.Intent;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.BadgeController;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.PushMessage;
import com.melmetro.app.fetchers.api.skapi.UserAppLaunchedRequest;
import com.melmetro.app.fetchers.api.skapi.UserAppLaunchedResponse;
import com.melmetro.app.gcm.PushEventDispatcher;
import com.melmetro.app.gcm.PushEventHandler;
import com.melmetro.app.util.badge.IBadgeProvider;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.network.SessionCredentials;

import app.device.ConnectivityChecker;
import app.gcm.GcmController;
import app.api.FetchResultListener;
import network.ApiResponse2;

import androidx.core.content.PermissionChecker;

/**
 * Coordinates one app launch: sends the UserAppLaunchedRequest, logs launch events and hands any
 * pending push message to the dispatcher. The two flags below keep the request and the 904 launch
 * event to once each until resetLaunchState().
 */
public class AppLaunchController implements FetchResultListener {

    public final PushEventDispatcher pushEventDispatcher;
    public final SessionCredentials appInfo;
    public final DeviceInfo deviceInfo;
    public final UserAccount userAccount;
    public final EventLogger logger;
    public final AppPreferences appPreferences;
    public final AppLaunchState launchState;
    public final Context context;
    public final IBadgeProvider badgeProvider;

    /** Whether the launch event has been logged since the last reset. */
    public boolean launchEventSent;

    /** Whether a UserAppLaunchedRequest has been sent since the last reset. */
    public boolean launchRequested;

    public final BadgeController badgeManager;

    /**
     * @param pushEventDispatcher Dispatcher for routing parsed push payloads
     * @param appInfo Cached app/session info
     * @param deviceInfo Device identifiers and capabilities
     * @param userAccount User account state
     * @param logger Application-level event logger
     * @param appPreferences App-level preferences
     * @param gcmLifeCycle GCM lifecycle controller
     */
    public AppLaunchController(Context context, PushEventDispatcher pushEventDispatcher,
                               SessionCredentials appInfo, DeviceInfo deviceInfo,
                               UserAccount userAccount, EventLogger logger,
                               AppPreferences appPreferences, GcmController gcmLifeCycle,
                               IBadgeProvider badgeProvider, BadgeController badgeManager) {
        this.context = context;
        this.pushEventDispatcher = pushEventDispatcher;
        this.appInfo = appInfo;
        this.deviceInfo = deviceInfo;
        this.userAccount = userAccount;
        this.logger = logger;
        this.appPreferences = appPreferences;
        this.badgeProvider = badgeProvider;
        this.badgeManager = badgeManager;
        // Only AppLaunchState keeps gcmLifeCycle; this controller holds no reference of its own.
        launchState = new AppLaunchState(appPreferences, gcmLifeCycle);
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // On failure nothing here runs. The fresh-install flag stays set, so the next request
        // after a reset still reports isFreshInstall.
        if (response.success) {
            // Clear the fresh-install flag
            appPreferences.clearFirstLaunch();

            // Apply the in-app badge values returned by the server
            UserAppLaunchedResponse launchResponse = (UserAppLaunchedResponse) response.data;
            // The marshaled data may be absent or have no badge values; either case skips the
            // badge update and still logs the event.
            if (launchResponse != null && launchResponse.inAppBadgeValues != null) {
                badgeManager.applyServerBadgeValues(launchResponse.inAppBadgeValues);
            }

            LoggerManager.getInstance().getEventLogger()
                    .logEventTypeAsync(Area.APP_LAUNCH.getValue(), userAccount.getUserId(), 600006, null);
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {

    }

    // -----------------------------------------------------------------------
    // Public state access
    // -----------------------------------------------------------------------

    /** Returns the local notification ID of the launch state. */
    public String getLocalNotificationId() {
        return launchState.localNotifId;
    }

    /** Returns the mutable launch state for building app-launched requests. */
    public AppLaunchState getLaunchState() {
        return launchState;
    }

    // -----------------------------------------------------------------------
    // Push event processing
    // -----------------------------------------------------------------------

    /**
     * Dispatches any pending push message through the shared
     * {@link PushEventDispatcher}.
     *
     * @return {@code true} if a pending push message was handed to the dispatcher
     */
    public boolean dispatchPendingPush() {
        if (!hasPendingPush()) {
            return false;
        }
        // If the dispatcher is still busy, the message stays in launchState so a later call can
        // dispatch it.
        if (pushEventDispatcher.hasPending()) {
            return false;
        }
        PushMessage pushMessage = launchState.pushMessage;
        pushEventDispatcher.start(pushMessage);
        PushEventHandler.Progress progress = pushEventDispatcher.run();
        // The launch state is cleared only when handling finishes; otherwise the message stays.
        // The call still returns true because the message was handed over. This reset leaves
        // launchRequested and launchEventSent unchanged.
        if (progress == PushEventHandler.Progress.Done) {
            launchState.reset();
        }
        return true;
    }

    /** Returns {@code true} if a push message is ready for processing. */
    public final boolean hasPendingPush() {
        return launchState.pushMessage != null;
    }

    // -----------------------------------------------------------------------
    // Launch event logging
    // -----------------------------------------------------------------------

    /** Logs the launch event once until the next reset. */
    public final void logPushLaunchEvent() {
        // Later calls do nothing until resetLaunchState() clears the flag.
        if (launchEventSent) {
            return;
        }
        launchEventSent = true;
        EventData data = new EventData(904);
        fillLaunchSourceRecord(data);
        logger.logRecord(data.values);
    }

    /**
     * Parses the new intent into the launch state and logs a launch event for it.
     *
     * @param intent The new intent.
     */
    public void onNewIntent(Intent intent) {
        // Parse before logging so the 903 record describes the new intent's source. Unlike the 904
        // event, this one is logged on every call.
        launchState.parseIntent(intent);

        EventData data = new EventData(903);
        fillLaunchSourceRecord(data);
        logger.logRecord(data.values);
    }

    // -----------------------------------------------------------------------
    // Session state
    // -----------------------------------------------------------------------

    /**
     * Records the current time as the last active timestamp.
     */
    public void recordLastActiveTime() {
        appInfo.setTimestamp(System.currentTimeMillis());
    }

    /**
     * Resets the launch state so that the next launch is requested and logged again.
     */
    public void resetLaunchState() {
        launchState.reset();
        launchRequested = false;
        launchEventSent = false;
    }

    // -----------------------------------------------------------------------
    // Launch request
    // -----------------------------------------------------------------------

    /**
     * Sends the App Launched request to the API if an account exists and
     * no request has been sent since the last reset.
     */
    public void sendUserAppLaunchedRequest() {
        // The flag is set before the request goes out and is never cleared on failure. A failed
        // request is not retried until resetLaunchState(). With no account, nothing is sent and
        // the flag stays false.
        if (!launchRequested && userAccount.accountExists()) {
            launchRequested = true;
            UserAppLaunchedRequest request = new UserAppLaunchedRequest();
            // pnsParam and pnsSource are sent for every source, not only for push launches.
            request.pnsInitiated = launchState.source == AppLaunchState.Source.PUSH_NOTIFICATION;
            request.pnsParam = launchState.getMessageId();
            request.pnsSource = launchState.getSourceCode();
            request.pnsEnabled = !ConnectivityChecker.arePushNotificationsDisabled(SKApp.instance);
            request.btEnabled = deviceInfo.btEnabled();
            request.androidId = deviceInfo.getAndroidId();
            request.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs);
            request.add = deviceInfo.getAdd();
            request.currentBadgeValue = launchState.getBadgeValue();
            request.androidBadgeDisplayType = launchState.getBadgeDisplayType();
            request.supportsAppIconBadging = badgeProvider.isSupported();
            request.gpsPermissionStatus = PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");

            // Only ever set to true here; it is cleared in onResponse after a successful reply.
            if (appPreferences.isFirstLaunch()) {
                request.isFreshInstall = true;
            }

            LoggerManager.getInstance().getHelper().log(
                    Area.ANALYTIC.getValue(), "AppLaunchController: FIRED APP LAUNCHED REQUEST");

            SKAPIRetrofit.userAppLaunched(request, this);
        }
    }

    // -----------------------------------------------------------------------
    // Launch entry point
    // -----------------------------------------------------------------------

    /**
     * Records the active time, clears the provider badge, sends the
     * App Launched request and logs the launch event.
     */
    public void onAppLaunch() {
        // The timestamp is recorded first. The request and the 904 event then read the same
        // launchState, so both report the same launch source.
        recordLastActiveTime();
        badgeManager.clearProviderBadge();
        sendUserAppLaunchedRequest();
        logPushLaunchEvent();
    }

    // -----------------------------------------------------------------------
    // Private helpers
    // -----------------------------------------------------------------------

    /** Populates the launch-source portion of an {@link EventData} record. */
    public final void fillLaunchSourceRecord(EventData data) {
        // Maps the launch source to a code: phone verification 1, web registration 2, push 4,
        // local notification 5, anything else 0. Only push and local notification launches add a
        // launch parameter.
        if (launchState.source == AppLaunchState.Source.PHONE_VERIFICATION) {
            data.setLaunchSource(1);
        } else if (launchState.source == AppLaunchState.Source.WEB_REG) {
            data.setLaunchSource(2);
        } else if (launchState.source == AppLaunchState.Source.PUSH_NOTIFICATION) {
            data.setLaunchSource(4);
            data.setLaunchParam(launchState.getMessageId());
        } else if (launchState.source == AppLaunchState.Source.LOCAL_NOTIFICATION) {
            data.setLaunchSource(5);
            data.setLaunchParam(launchState.localNotifId);
        } else {
            data.setLaunchSource(0);
        }
    }
}
