package com.amplitude.api;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Amplitude analytics client (see Amplitude): there is no analytics service to
 * upload to, so events are written to logcat under the current user id.
 */
public class AmplitudeClient {

    private static final String TAG = "Amplitude";

    private volatile String userId;

    public AmplitudeClient setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        Log.d(TAG, "event " + eventType + " user " + userId + ": " + eventProperties);
    }
}
