/*
 * Controls Firebase Crashlytics collection. init creates the one shared instance and starts
 * collection if shouldReportCrashes allows it, and setPermission records the user's choice and may
 * start collection later. The static log helpers write straight to Crashlytics whether or not
 * collection has started. Build info passed to setBuildInfo is stored and applied again when
 * startReporting runs.
 */
package com.melmetro.app.application;

import com.melmetro.app.flags.SKFlags;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melmetro.app.account.UserAccountDataSource;

public class CrashlyticsLogger {
    public static final boolean ENABLE_TOASTS = false;
    public static final String ACTIVITY_LIFECYCLE_TAG = "Activity Lifecycle";
    public static final String NETWORK_STATUS_TAG = "Network status";
    public static final String OVERLAY_TAG = "Overlay";
    public static final String SCREEN_TRANSITION_TAG = "Screen Transition";
    public static final String TAG_SEPARATOR = "; ";
    public String authority;
    public UserAccountDataSource accountDataSource = null;
    public AppPreferences preferences = null;
    public String gitRevision = null;
    public boolean started = false;
    public Context context = null;
    public static CrashlyticsLogger instance = null;

    public static void init(UserAccountDataSource userAccountDataSource, AppPreferences appPreferences, Context context) {
        // Only the first call creates the instance; later calls are ignored along with their
        // arguments, and getInstance returns null until this has run.
        if (instance == null) {
            CrashlyticsLogger crashlyticsLogger = new CrashlyticsLogger(userAccountDataSource, appPreferences, context);
            instance = crashlyticsLogger;
            crashlyticsLogger.startIfPermitted();
        }
    }

    public CrashlyticsLogger(UserAccountDataSource userAccountDataSource, AppPreferences appPreferences, Context context) {
        this.accountDataSource = null;
        this.preferences = null;
        this.accountDataSource = userAccountDataSource;
        this.preferences = appPreferences;
        // Keeps the application context so the long-lived singleton does not hold on to whatever
        // context was passed in.
        this.context = context.getApplicationContext();
    }

    public static CrashlyticsLogger getInstance() {
        return instance;
    }

    public static void log(String str) {
        FirebaseCrashlytics.getInstance().log(str);
    }

    public static void logTagged(String str, String str2) {
        // Joins tag and message with "; ", so logTagged(OVERLAY_TAG, "shown") logs "Overlay;
        // shown".
        FirebaseCrashlytics.getInstance().log(str + TAG_SEPARATOR + str2);
    }

    public static void recordException(Throwable th) {
        FirebaseCrashlytics.getInstance().recordException(th);
    }

    public boolean shouldReportCrashes() {
        Integer countryId = this.accountDataSource.getCountryId();
        // Country id 1 always reports. Any other or missing id reports only if permission was
        // granted, or if first use is completed and no choice has been recorded yet. For example,
        // country 2 with first use done and no recorded choice gives true, and after
        // setPermission(false) it gives false.
        if (countryId == null || countryId != 1) {
            return this.preferences.getBoolean("crashlytics_permission") || (this.preferences.getBoolean("first_use_completed") && !this.preferences.getBoolean("crashlytics_permission_recorded"));
        }
        return true;
    }

    public final void showStartToast() {
        if (SKFlags.getInstance().isFlagEnabled(DebugFlags.CRASHLYTICS_TOAST_FLAG)) {
            Toast.makeText(this.context, "Starting crashlytics", 1).show();
        }
    }

    public void startIfPermitted() {
        // The started flag keeps collection from being enabled, and the keys from being set again,
        // more than once.
        if (shouldReportCrashes() && !this.started) {
            startReporting();
        }
    }

    public void setPermission(boolean z) {
        this.preferences.putBoolean("crashlytics_permission", z);
        // Marking the choice as recorded stops the first-use default in shouldReportCrashes from
        // applying. Passing false only records the choice and starts nothing.
        this.preferences.putBoolean("crashlytics_permission_recorded", true);
        if (z) {
            startIfPermitted();
        }
    }

    public void setBuildInfo(String str, String str2) {
        this.gitRevision = str;
        this.authority = str2;
        FirebaseCrashlytics.getInstance().setCustomKey("authority", this.authority);
        FirebaseCrashlytics.getInstance().setCustomKey("gitRevision", this.gitRevision);
    }

    public void setUserId2(String str) {
        FirebaseCrashlytics.getInstance().setUserId(str);
    }

    public final void startReporting() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().setCustomKey("authority", this.authority);
        FirebaseCrashlytics.getInstance().setCustomKey("gitRevision", this.gitRevision);
        showStartToast();
        this.started = true;
    }
}
