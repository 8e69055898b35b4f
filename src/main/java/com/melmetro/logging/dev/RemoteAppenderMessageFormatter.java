/*
 * Turns a logging Message into a flat JSONObject for a remote appender, adding device, advertising
 * and app details to the message's own fields. formatMessage reads the message, then gets the
 * hashed telephony ID from getDeviceId and the advertising data from getAdvertisingId and
 * isLimitAdTrackingEnabled. Those three values are cached in static volatile fields shared by
 * every caller. The advertising pair is fetched on one background thread through
 * initializeAdvertisingIdData, and callers block on its Future. A failed lookup leaves its cache
 * empty, so the next call tries again.
 */
package com.melmetro.logging.dev;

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

final class RemoteAppenderMessageFormatter {
  /**
   * Holds the HMAC of the telephony ID once computed; stays null until a lookup and hash succeed.
   */
  private static volatile String DeviceId = null;
  /**
   * This and the flag below are written only by the task in initializeAdvertisingIdData and read
   * by callers on other threads, hence volatile.
   */
  private static volatile String AdvertisingId = null;
  private static volatile Boolean IsLimitAdTrackingEnabled = null;
  /**
   * A single thread runs every advertising lookup in submission order, so concurrent callers never
   * query the advertising service in parallel.
   */
  private static final ExecutorService AdvertisingIDExecutor = Executors.newSingleThreadExecutor();
  private static final String LogTag = RemoteAppenderMessageFormatter.class.getSimpleName();
  private static final String EncryptKey = "HMAC_KEY_PLACEHOLDER";
  static final String ParamKeyNamePrefix = "param";

  private RemoteAppenderMessageFormatter() {

  }

  public static JSONObject formatMessage(Context context, Message message) {
    if (context == null) {
      throw new IllegalArgumentException("'context' cannot be null");
    }
    if (message == null) {
      throw new IllegalArgumentException("'message' cannot be null");
    }
    JSONObject jsonMessage = new JSONObject();
    try {
      // Numbers are written as strings, so every value here is a string except message parameter
      // values, which are put as returned by getParams.
      jsonMessage.put("base:level", Integer.toString(message.getLevel().getValue()));
      jsonMessage.put("base:areas", Long.toString(message.getAreas()));
      jsonMessage.put("base:timestamp", Long.toString(message.getTimestamp()));
      jsonMessage.put("base:context:thread", Long.toString(message.getThreadId()));
      jsonMessage.put("base:context:class_name", message.getClassName());
      jsonMessage.put("base:context:line_no", Integer.toString(message.getLineNumber()));
      // Negative event numbers omit the key; 0 is still written.
      if (message.getEvent() >= 0) {
        jsonMessage.put("base:event", Integer.toString(message.getEvent()));
      }
      if (!TextUtils.isEmpty(message.getText())) {
        jsonMessage.put("base:message", message.getText());
      }
      if (message.getThrowable() != null) {
        jsonMessage.put("base:exception", Logger.getThrowableDump(message.getThrowable()));
      }
      if (message.getParams() != null) {
        for (String key : message.getParams().keySet()) {
          // Each parameter becomes a key of the form prefix:name, so a parameter named sku is
          // stored under param:sku; Locale.US keeps the formatting independent of the device
          // locale.
          jsonMessage.put(String.format(Locale.US, "%1$s:%2$s", ParamKeyNamePrefix, key),
              message.getParams().get(key));
        }
      }
      if (!TextUtils.isEmpty(message.getUserId())) {
        jsonMessage.put("user:id", message.getUserId());
      }
      String deviceId = getDeviceId(context);
      if (!TextUtils.isEmpty(deviceId)) {
        jsonMessage.put("device:id", deviceId);
      }
      jsonMessage.put("device:make", Build.MANUFACTURER);
      jsonMessage.put("device:model", Build.MODEL);
      // On first use, or after a failed lookup, this blocks the calling thread until the
      // background advertising lookup finishes.
      String advertisingId = getAdvertisingId(context);
      if (!TextUtils.isEmpty(advertisingId)) {
        jsonMessage.put("device:advertising:id", advertisingId);
      }
      Boolean limitTracking = isLimitAdTrackingEnabled(context);
      if (limitTracking != null) {
        // The flag is encoded as "1" or "0" and left out entirely while it is still unknown.
        jsonMessage.put("device:advertising:limit_tracking", limitTracking ? "1" : "0");
      }
      jsonMessage.put("os:name", "Android");
      jsonMessage.put("os:version", Build.VERSION.RELEASE);
      ApplicationInfo appInfo = null;
      PackageManager manager = null;
      String appPackageName = null;
      // Each of the three app blocks swallows its own exceptions, so a failure drops only its
      // keys; later blocks reuse appInfo, appPackageName and manager, which stay null if an
      // earlier block failed.
      try {
        appInfo = context.getApplicationInfo();
        appPackageName = appInfo.packageName;
        if (!TextUtils.isEmpty(appPackageName)) {
          jsonMessage.put("app:id", appPackageName);
        }
      } catch (Exception e) {
      }
      try {
        manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(appPackageName, 0);
        Integer versionCode = info.versionCode;
        String versionName = info.versionName;
        if (!TextUtils.isEmpty(versionName)) {
          jsonMessage.put("app:version", versionName);
        }
        if (versionCode != null) {
          jsonMessage.put("app:version_code", Integer.toString(versionCode));
        }
      } catch (Exception e) {
      }
      try {
        String appName = manager.getApplicationLabel(appInfo).toString();
        if (!TextUtils.isEmpty(appName)) {
          jsonMessage.put("app:name", appName);
        }
      } catch (Exception e) {
      }
    } catch (JSONException e) {
      // A JSONException is rethrown unchecked, so callers never receive a partially built object.
      throw new RuntimeException(e);
    }
    return jsonMessage;
  }

  public static String getAdvertisingId(Context context) {
    // An empty string counts as missing, so an empty ID also triggers a fresh lookup.
    if (TextUtils.isEmpty(AdvertisingId)) {
      Future waitHandle = initializeAdvertisingIdData(context);
      try {
        // Waits for the lookup; interruption or a task failure is ignored and whatever is cached,
        // possibly null, is returned.
        waitHandle.get();
      } catch (Exception e) {
      }
    }
    return AdvertisingId;
  }

  public static Boolean isLimitAdTrackingEnabled(Context context) {
    // Shares the background lookup with getAdvertisingId; one successful lookup fills both values.
    if (IsLimitAdTrackingEnabled == null) {
      Future waitHandle = initializeAdvertisingIdData(context);
      try {
        waitHandle.get();
      } catch (Exception e) {
      }
    }
    return IsLimitAdTrackingEnabled;
  }

  /**
   * Returns an HMAC of the telephony device ID, not the raw value. Returns null when
   * READ_PHONE_STATE is not granted, there is no telephony service, or the lookup or hashing fails. After a miss
   * it tries again on the next call.
   */
  public static String getDeviceId(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("'context' cannot be null");
    }
    if (TextUtils.isEmpty(DeviceId)) {
      String permission = Manifest.permission.READ_PHONE_STATE;
      int res = context.checkCallingOrSelfPermission(permission);
      if (res == PackageManager.PERMISSION_GRANTED) {
        TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          String deviceId = null;
          try {
            // getDeviceId can still throw SecurityException after the permission check; that case
            // is treated like a missing ID.
            deviceId = telephonyManager.getDeviceId();
          } catch (SecurityException e) {
          }
          if (!TextUtils.isEmpty(deviceId)) {
            try {
              // Only the HMAC is cached; the raw identifier stays in a local variable.
              DeviceId = Crypto.hmac(deviceId, EncryptKey);
            } catch (Exception e) {
            }
          }
        }
      }
    }
    return DeviceId;
  }

  /**
   * Each call submits a new task even when one is pending; queued tasks re-check AdvertisingId, so
   * once one succeeds the rest return without querying.
   */
  static Future initializeAdvertisingIdData(final Context context) {
    return AdvertisingIDExecutor.submit(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(AdvertisingId)) {
          try {
            AdvertisingIdClient.Info advertisingIdClientInfo =
                AdvertisingIdClient.getAdvertisingIdInfo(context);
            AdvertisingId = advertisingIdClientInfo.getId();
            IsLimitAdTrackingEnabled = advertisingIdClientInfo.isLimitAdTrackingEnabled();
          } catch (Exception e) {
            // Failures are only logged, leaving both cached values unchanged so a later call
            // retries.
            Log.e(LogTag, "initializeAdvertisingIdData failed", e);
          }
        }
      }
    });
  }
}
