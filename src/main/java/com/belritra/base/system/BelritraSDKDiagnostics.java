package com.belritra.base.system;

import android.util.Log;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Collects values and failures of the camera set-up, for diagnosis; each is also logged. */
public final class BelritraSDKDiagnostics {
    private static final String TAG = "BelritraSDK";
    private static final BelritraSDKDiagnostics INSTANCE = new BelritraSDKDiagnostics();

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    private BelritraSDKDiagnostics() {
    }

    public static BelritraSDKDiagnostics getInstance() {
        return INSTANCE;
    }

    public synchronized void addValue(String name, Object value) {
        mValues.put(name, value);
        Log.d(TAG, name + ": " + (value instanceof int[] ? Arrays.toString((int[]) value) : value));
    }

    public synchronized void addException(String message, Exception e) {
        mValues.put(message, e);
        Log.w(TAG, message, e);
    }

}
