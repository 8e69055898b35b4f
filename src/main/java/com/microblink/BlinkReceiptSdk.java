package com.microblink;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;
import com.microblink.core.internal.Processor;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.Camera;
import com.microblink.internal.Sdk;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Static entry point of the receipt recognizer: holds the process-wide native recognizer, its
 * licence state and the keys read from the application's manifest meta data.
 * Initialized by {@link BlinkRecognizerProvider} when the application starts.
 */
@Keep
public final class BlinkReceiptSdk {

    private static final String GOOGLE_API_KEY_PROPERTY = "com.microblink.GoogleApiKey";
    private static final String YELP_API_KEY_PROPERTY = "com.microblink.YelpApiKey";
    private static final String DAYS_TO_STORE_SCAN_PROPERTY = "com.microblink.DaysToStoreScan";

    private static final Object LOCK = new Object();

    @NonNull private static volatile Sdk sdk = Sdk.NONE;
    @NonNull private static volatile Camera camera = Camera.NONE;
    @NonNull private static volatile ScanType scanType = ScanType.DEFAULT;

    @Nullable private static String licenseKey;
    @Nullable private static String clientUserId;
    @Nullable private static String productIntelligenceKey;
    @Nullable private static String googleApiKey;
    @Nullable private static String yelpApiKey;

    private static boolean debug = false;
    private static boolean frameResults = false;
    private static boolean ocrCorrections = true;
    private static boolean reserveMemoryOnStart = false;
    private static boolean releaseMemoryOnTerminate = true;

    private BlinkReceiptSdk() {
        throw new InstantiationError("BlinkReceiptSdk constructor can't be called!");
    }

    /**
     * Reads the licence key and the other keys from the manifest meta data, creates the native
     * recognizer for this device and starts it with the licence key. The SDK counts as
     * initialized only when the recognizer accepted the licence.
     */
    public static void initialize(@NonNull Context context) {
        synchronized (LOCK) {
            final Context applicationContext = Objects.requireNonNull(context).getApplicationContext();
            BlinkReceiptCoreSdk.initialize(applicationContext);
            metaFromManifest(applicationContext);

            if (StringUtils.isNullOrEmpty(licenseKey)) {
                Timberland.e("licence key is missing from the manifest meta data (" + BlinkReceiptCoreSdk.LICENSE_KEY_PROPERTY + ")");
                return;
            }

            if (sdk.getInitialized()) {
                return;
            }

            final Sdk created = Sdk.Companion.create(Processor.DEVICE);
            final String message = created.initialize(applicationContext, licenseKey, null);
            if (message != null) {
                Timberland.d("recognizer initialize: " + message);
            }
            sdk = created;
            camera = Camera.Companion.create(Processor.DEVICE);
        }
    }

    public static boolean initialized() {
        return sdk.getInitialized();
    }

    @NonNull
    public static Sdk sdk() {
        return sdk;
    }

    @NonNull
    public static Camera camera() {
        return camera;
    }

    @NonNull
    public static ScanType scanType() {
        return scanType;
    }

    public static void scanType(@NonNull ScanType scanType) {
        BlinkReceiptSdk.scanType = Objects.requireNonNull(scanType);
    }

    /**
     * On-device OCR needs the native recognizer to have started with a valid licence.
     */
    public static boolean onDeviceOcr() {
        return sdk.getInitialized();
    }

    public static boolean networkOffline() {
        return BlinkReceiptCoreSdk.networkOffline();
    }

    public static boolean debug() {
        return debug;
    }

    public static boolean frameResults() {
        return frameResults;
    }

    public static boolean ocrCorrections() {
        return ocrCorrections;
    }

    public static boolean reserveMemoryOnStart() {
        return reserveMemoryOnStart;
    }

    public static boolean releaseMemoryOnTerminate() {
        return releaseMemoryOnTerminate;
    }

    @Nullable
    public static String clientUserId() {
        return clientUserId;
    }

    @Nullable
    public static String productIntelligenceKey() {
        return productIntelligenceKey;
    }

    @Nullable
    public static String googleApiKey() {
        return googleApiKey;
    }

    @Nullable
    public static String yelpApiKey() {
        return yelpApiKey;
    }

    /**
     * The licence key doubles as the key of the web API.
     */
    @Nullable
    public static String webApiKey() {
        return licenseKey;
    }

    @Nullable
    public static String versionName(@NonNull Context context) {
        return BlinkReceiptCoreSdk.versionName(context);
    }

    /**
     * Days a finished scan is kept on the device, from the manifest meta data; null when not set.
     */
    @Nullable
    public static Integer daysToStoreScan(@Nullable Context context) {
        final Bundle metaData = context != null ? metaData(context) : null;
        if (metaData == null) {
            return null;
        }
        final Object value = metaData.get(DAYS_TO_STORE_SCAN_PROPERTY);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                Timberland.e(e);
            }
        }
        return null;
    }

    @Nullable
    private static Bundle metaData(@NonNull Context context) {
        try {
            final ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo != null ? applicationInfo.metaData : null;
        } catch (Exception e) {
            Timberland.e(e);
            return null;
        }
    }

    private static void metaFromManifest(@NonNull Context context) {
        final Bundle metaData = metaData(context);
        if (metaData == null) {
            Timberland.w("unable to find application info or meta data");
            return;
        }
        if (licenseKey == null) licenseKey = string(metaData, BlinkReceiptCoreSdk.LICENSE_KEY_PROPERTY);
        if (clientUserId == null) clientUserId = string(metaData, BlinkReceiptCoreSdk.CLIENT_USER_ID_KEY_PROPERTY);
        if (productIntelligenceKey == null) productIntelligenceKey = string(metaData, BlinkReceiptCoreSdk.PRODUCT_INTEL_KEY_PROPERTY);
        if (googleApiKey == null) googleApiKey = string(metaData, GOOGLE_API_KEY_PROPERTY);
        if (yelpApiKey == null) yelpApiKey = string(metaData, YELP_API_KEY_PROPERTY);
    }

    @Nullable
    private static String string(@NonNull Bundle metaData, @NonNull String key) {
        final Object value = metaData.get(key);
        return value instanceof String ? (String) value : null;
    }
}
