package com.ixtaren.internal.pilgrim;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * The SDK's persisted state, in its own preferences: the session, whether the state must be reset,
 * the last check-in, failed-request bookkeeping and the geofence area. getInstance() is null until
 * init(context).
 */
public final class PilgrimStateStore {

    private static final String PREFS_NAME = "pilgrimsdk_state";
    private static final String KEY_SESSION_ID = "pilgrimsdk_session_id";
    private static final String KEY_NEEDS_RESET = "pilgrimsdk_needs_reset";
    private static final String KEY_LAST_CHECKIN = "pilgrimsdk_last_checkin";
    private static final String KEY_FAILED_RETRIES = "pilgrimsdk_failed_request_retries";
    private static final String KEY_FAILED_SUBMIT_TIME = "pilgrimsdk_failed_request_submit_time";
    private static final String KEY_STOPPED_EXIT_TIME = "pilgrimsdk_stopped_exit_time";
    private static final String KEY_GEOFENCE_AREA = "geofence_area";
    private static final String KEY_GEOFENCE_CHECKSUM = "geofence_checksum";

    @Nullable
    private static volatile PilgrimStateStore instance;

    public final SharedPreferences prefs;

    private PilgrimStateStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PilgrimStateStore(context);
        }
    }

    public static PilgrimStateStore getInstance() {
        return instance;
    }

    public SharedPreferences prefs() {
        return prefs;
    }

    public SharedPreferences sharedPreferences() {
        return prefs;
    }

    public void setSessionId(@Nullable String sessionId) {
        prefs.edit().putString(KEY_SESSION_ID, sessionId).apply();
    }

    public void setNeedsReset(boolean needsReset) {
        prefs.edit().putBoolean(KEY_NEEDS_RESET, needsReset).apply();
    }

    public void setLastCheckin(@Nullable String checkin) {
        prefs.edit().putString(KEY_LAST_CHECKIN, checkin).apply();
    }

    public void setFailedRetries(int retries) {
        prefs.edit().putInt(KEY_FAILED_RETRIES, retries).apply();
    }

    public void setFailedSubmitTime(long time) {
        prefs.edit().putLong(KEY_FAILED_SUBMIT_TIME, time).apply();
    }

    public void setStoppedExitTime(long time) {
        prefs.edit().putLong(KEY_STOPPED_EXIT_TIME, time).apply();
    }

    @Nullable
    public String getGeofenceArea() {
        return prefs.getString(KEY_GEOFENCE_AREA, null);
    }

    public void setGeofenceArea(@Nullable String geofenceArea) {
        prefs.edit().putString(KEY_GEOFENCE_AREA, geofenceArea).apply();
    }

    @Nullable
    public String getGeofenceChecksum() {
        return prefs.getString(KEY_GEOFENCE_CHECKSUM, null);
    }

    public void setGeofenceChecksum(@Nullable String checksum) {
        prefs.edit().putString(KEY_GEOFENCE_CHECKSUM, checksum).apply();
    }
}
