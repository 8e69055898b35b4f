package com.moat.analytics.mobile;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad-viewability SDK's display tracker: keeps the view and the keys it tracks
 * while tracking runs, and sends nothing.
 */
public class NativeDisplayTracker {
    private final View view;
    private final String partnerCode;
    private final Map<String, String> trackedKeys = new HashMap<>();
    private boolean tracking;

    NativeDisplayTracker(View view, String partnerCode) {
        this.view = view;
        this.partnerCode = partnerCode;
    }

    public void track(Map<String, String> keys) {
        trackedKeys.clear();
        if (keys != null) {
            trackedKeys.putAll(keys);
        }
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
        trackedKeys.clear();
    }
}
