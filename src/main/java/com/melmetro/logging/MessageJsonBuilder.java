/*
 * Turns a LogMessage into a flat JSONObject whose colon-separated keys group message, user,
 * device, OS and app data. Device and advertising values are cached in static volatile fields
 * shared by all callers. The hashed device id is computed on first need, and advertising data is
 * fetched on a single-thread executor while the calling thread blocks on the result. Because of
 * that wait, toJsonPayload can take as long as the advertising lookup whenever the id is still
 * unknown.
 */
package com.melmetro.logging;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melmetro.app.util.Crypto;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper class that will transform the message into a JSON object.
 */
public final class MessageJsonBuilder {
    public static final String TAG = "m";
    /**
     * Prefix for message map keys; for example, the key screen becomes param:screen.
     */
    public static final String PARAM_KEY_PREFIX = "param";
    /**
     * Key handed to Crypto.hmac, so the payload carries a hash rather than the raw device id.
     */
    public static final String HMAC_KEY = "HMAC_KEY_PLACEHOLDER";

    /**
     * One worker thread, so advertising lookups run one at a time; a queued task checks the id
     * again and skips the lookup if an earlier task already set it.
     */
    public static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor();

    /**
     * Null or empty until a lookup or a setter fills them; volatile so that a value written on the
     * executor thread is seen by the callers.
     */
    public static volatile String advertisingId;
    public static volatile Boolean limitAdTracking;
    public static volatile String hashedDeviceId;

    /**
     * Serializes the log message into appropriate json object using the supplied
     * context information.
     */
    public static JSONObject toJsonPayload(Context context, LogMessage message) {
        if (context == null) {
            throw new IllegalArgumentException("'context' cannot be null");
        }
        if (message == null) {
            throw new IllegalArgumentException("'message' cannot be null");
        }

        Level level = message.getTypedParam(LogMessage.LEVEL_KEY, Level.class);
        Long threadId = message.getTypedParam(LogMessage.THREAD_ID_KEY, Long.class);
        String className = message.getTypedParam(LogMessage.CLASS_NAME_KEY, String.class);
        Integer lineNumber = message.getTypedParam(LogMessage.LINE_NUMBER_KEY, Integer.class);
        Integer event = message.getTypedParam(LogMessage.EVENT_KEY, Integer.class);
        String text = message.getTypedParam(LogMessage.TEXT_KEY, String.class);
        Throwable throwable = message.getTypedParam(LogMessage.THROWABLE_KEY, Throwable.class);

        JSONObject payload = new JSONObject();
        String applicationName = null;
        ApplicationInfo applicationInfo = null;
        // Base message, user, device and OS data.
        try {
            // Numeric fields are stored as decimal strings rather than JSON numbers, so an area of
            // 4 becomes "4".
            payload.put("base:context:class_name", className);
            payload.put("base:areas", Long.toString(message.getArea()));
            payload.put("base:timestamp", Long.toString(message.getTimestamp()));
            if (level != null) {
                payload.put("base:level", Integer.toString(level.getValue()));
            }
            if (threadId != null) {
                payload.put("base:context:thread", Long.toString(threadId));
            }
            if (lineNumber != null) {
                payload.put("base:context:line_no", Integer.toString(lineNumber));
            }
            if (event != null) {
                payload.put("base:event", Integer.toString(event));
            }
            if (!TextUtils.isEmpty(text)) {
                payload.put("base:message", text);
            }
            if (throwable != null) {
                payload.put("base:exception", DiagnosticLogger.throwableToString(throwable));
            }
            // Every map entry is copied, including the reserved keys that LogMessage puts in the
            // map, so level, text and stack data also appear under param: keys.
            if (message.getParams() != null) {
                for (String paramName : message.getParams().keySet()) {
                    String fullParamName = String.format(Locale.US, "%1$s:%2$s", PARAM_KEY_PREFIX, paramName);
                    payload.put(fullParamName, message.getParams().get(paramName));
                }
            }
            if (!TextUtils.isEmpty(message.getUserId())) {
                payload.put("user:id", message.getUserId());
            }
            // The first call may query the telephony service on this thread; later calls return
            // the cached hash.
            String hashedDeviceId = loadDeviceId(context);
            if (!TextUtils.isEmpty(hashedDeviceId)) {
                payload.put("device:id", hashedDeviceId);
            }
            payload.put("device:make", Build.MANUFACTURER);
            payload.put("device:model", Build.MODEL);
            // Both calls can block until the background lookup finishes whenever the cached values
            // are missing.
            String adId = loadAdvertisingId(context);
            if (!TextUtils.isEmpty(adId)) {
                payload.put("device:advertising:id", adId);
            }
            Boolean limitAdTracking = loadLimitAdTracking(context);
            if (limitAdTracking != null) {
                payload.put("device:advertising:limit_tracking", limitAdTracking ? "1" : "0");
            }
            payload.put("os:name", "Android");
            payload.put("os:version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            // This should never happen; propagate it as an unchecked exception.
            throw new RuntimeException(e);
        }

        // Add application information if available.
        try {
            // Each app field has its own try block, so a failure in one lookup keeps the fields
            // already added and the later blocks still run; exceptions are dropped.
            applicationInfo = context.getApplicationInfo();
            applicationName = applicationInfo.packageName;
            if (!TextUtils.isEmpty(applicationName)) {
                payload.put("app:id", applicationName);
            }
        } catch (Exception e) {
        }

        PackageInfo packageInfo = null;
        String versionName = null;
        Integer versionCode = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(applicationName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;

            if (!TextUtils.isEmpty(versionName)) {
                payload.put("app:version", versionName);
            }
            // versionCode is boxed from an int, so it is non-null whenever this line is reached.
            if (versionCode != null) {
                payload.put("app:version_code", Integer.toString(versionCode));
            }
        } catch (Exception e) {
        }

        try {
            // Overwrites applicationName with the display label; if packageManager or
            // applicationInfo is still null after a failed block above, the exception is caught
            // and app:name is omitted.
            applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
            if (!TextUtils.isEmpty(applicationName)) {
                payload.put("app:name", applicationName);
            }
        } catch (Exception e) {
        }

        return payload;
    }

    public static String loadDeviceId(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' cannot be null");
        }
        // The hash is computed once and cached; while it stays empty, for example without
        // READ_PHONE_STATE, each call checks the permission again.
        if (TextUtils.isEmpty(hashedDeviceId)) {
            if (context.checkCallingOrSelfPermission(
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String result = tm.getDeviceId();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            // Only the HMAC result is cached; the raw id is not kept.
                            hashedDeviceId = Crypto.hmac(result, HMAC_KEY);
                        }
                    } catch (Exception e) {
                        // The device id stays unset; logs are sent without it.
                    }
                }
            }
        }
        return hashedDeviceId;
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Returns the value it was given; the background task also calls this with the id it looked
     * up.
     */
    public static String setAdvertisingId(String advertisingId) {
        MessageJsonBuilder.advertisingId = advertisingId;
        return advertisingId;
    }

    public static Boolean setLimitAdTracking(Boolean limitAdTracking) {
        MessageJsonBuilder.limitAdTracking = limitAdTracking;
        return limitAdTracking;
    }

    public static String loadAdvertisingId(Context context) {
        // A failed lookup leaves the id empty, so each later call submits a new task and waits
        // again. Exceptions from get, including interruption, are ignored, and the cached value is
        // returned as it is.
        if (TextUtils.isEmpty(MessageJsonBuilder.advertisingId)) {
            Future<?> futureTask = initAdvertisingIdAsync(context);
            try {
                futureTask.get();
            } catch (Exception e) {
            }
        }
        return MessageJsonBuilder.advertisingId;
    }

    public static Boolean loadLimitAdTracking(Context context) {
        // Checked separately because the flag can be missing while an id is set, for instance
        // after setAdvertisingId; the background task then skips the lookup, and the flag stays
        // null.
        if (MessageJsonBuilder.limitAdTracking == null) {
            Future<?> futureTask = initAdvertisingIdAsync(context);
            try {
                futureTask.get();
            } catch (Exception e) {
            }
        }
        return MessageJsonBuilder.limitAdTracking;
    }

    /**
     * Loads the advertising id and the limit-ad-tracking flag on the background
     * executor if the advertising id is not known yet.
     */
    public static Future<?> initAdvertisingIdAsync(final Context context) {
        return EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(MessageJsonBuilder.getAdvertisingId())) {
                    try {
                        // Runs on the executor thread; a failure is logged and leaves both cached
                        // values unchanged.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        MessageJsonBuilder.setAdvertisingId(adInfo.getId());
                        MessageJsonBuilder.setLimitAdTracking(adInfo.isLimitAdTrackingEnabled());
                    } catch (Exception e) {
                        Log.e(MessageJsonBuilder.getTag(), "initializeAdvertisingIdData failed", e);
                    }
                }
            }
        });
    }

    public static String getTag() {
        return TAG;
    }
}
