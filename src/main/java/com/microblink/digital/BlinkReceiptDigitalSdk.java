/*
 * Holds process-wide SDK state in static fields and runs initialization, taking configuration from
 * the setters or, when a field is still null, from the app manifest's meta-data. Each initialize
 * overload takes LOCK and ends in the three-argument form. That form initializes the core SDK,
 * creates the device Sdk, loads any stored access token and then calls callLicenseService.
 * callLicenseService completes at once if a token is already held; otherwise it posts a license
 * request on the IO executor. The callback's onComplete is invoked right after the license call is
 * scheduled, without waiting for it, and license success or failure is only logged.
 */
package com.microblink.digital;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.microblink.core.AccessToken;
import com.microblink.core.AccessTokenManager;
import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.InitializeCallback;
import com.microblink.core.License;
import com.microblink.core.Logger;
import com.microblink.core.Timberland;
import com.microblink.core.internal.DeviceInformation;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.LicenseResponse;
import com.microblink.core.internal.Processor;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.LicenseServiceImpl;
import com.microblink.digital.internal.NativeLibraryLoader;
import com.microblink.digital.internal.Sdk;

import androidx.annotation.Nullable;

import java.util.Objects;

@Keep
@SuppressWarnings({"DeprecatedIsStillUsed", "unused"})
public final class BlinkReceiptDigitalSdk {

    static {
        // Runs once when the class is first loaded, so the native library is loaded before any
        // static method here is used.
        NativeLibraryLoader.loadNativeLibrary();
    }

    // Shared by all initialize overloads; the nested calls re-enter it on the same thread, which
    // Java monitors allow.
    private static final Object LOCK = new Object();

    // Starts as Sdk.NONE and is replaced by a device Sdk on every three-argument initialize call,
    // so sdk() never returns null.
    @NonNull private static Sdk sdk = Sdk.NONE;

    // Set true on the first initialize that has a license key and false when the key is missing;
    // volatile makes each write visible to other threads.
    private static volatile boolean sdkInitialized = false;

    // Lazily created cache, built on the first deviceInformation call.
    private static DeviceInformation deviceInformation = null;

    // sdk meta data keys
    private static final String CLIENT_USER_ID_KEY_PROPERTY = "com.microblink.ClientUserId";

    // Set through clientUserId(String) or, if still null when initialize runs, from the manifest
    // entry CLIENT_USER_ID_KEY_PROPERTY.
    @Nullable private static String clientUserId = null;

    private static boolean debug = false;
    @Nullable private static String productIntelligenceKey = null;
    // Filled by the three-argument initialize or, if still null, from manifest meta-data; sent as
    // the token of each license request.
    @Nullable private static String licenseKey = null;

    private BlinkReceiptDigitalSdk() {
        // Throwing here blocks instantiation even through reflection, keeping the class a static
        // holder.
        throw new InstantiationError("BlinkReceiptDigitalSdk constructor can't be called!");
    }

    @NonNull
    private static Task<Boolean> callLicenseService() {
        // The completion source lets this method return a Task immediately and complete it later
        // from the IO thread.
        TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();
        Context context = BlinkReceiptCoreSdk.applicationContext();

        // A stored access token short-circuits the network call and the task completes with true.
        // requireNonNull throws if the core SDK has no application context yet, so
        // BlinkReceiptCoreSdk.initialize must have run first.
        if (AccessTokenManager.getInstance(Objects.requireNonNull(context)).hasAccessToken()) {
            taskCompletionSource.setResult(true);
            return taskCompletionSource.getTask();
        }

        ExecutorSupplier.getInstance().io().execute(() -> {
            try {
                // Describes the app and device to the license service. The license key is the
                // token, and the SDK version comes from versionName, which yields an empty string
                // if the resource lookup fails.
                License license = License.newBuilder()
                    .name(BlinkReceiptCoreSdk.packageName(context))
                    .token(licenseKey)
                    .type(Build.MODEL)
                    .os("Android " + Build.VERSION.RELEASE)
                    .sdkVersion(versionName(context))
                    .deviceModel(Build.MODEL)
                    .deviceName(Build.DEVICE)
                    .manufacturer(Build.MANUFACTURER)
                    .androidRelease(Build.VERSION.RELEASE)
                    .apiLevel(Build.VERSION.SDK_INT)
                    .build();

                LicenseResponse response = new LicenseServiceImpl().checkLicense(license);

                boolean success = response.success();
                String token = response.token();

                // Success counts only when the flag is set and the token is non-empty. The token
                // is stored with the response id, so later calls take the early return above.
                if (success && !StringUtils.isNullOrEmpty(token)) {
                    AccessTokenManager.getInstance(context).currentAccessToken(new AccessToken(response.id(), token));
                    taskCompletionSource.setResult(true);
                } else {
                    taskCompletionSource.setException(new Exception("License call failed!"));
                }
            } catch (Exception e) {
                // Any throw from building the request or from the service call fails the task
                // instead of escaping the executor thread.
                taskCompletionSource.setException(e);
            }
        });

        return taskCompletionSource.getTask();
    }

    public static void clientUserId(@NonNull String clientUserId) {
        BlinkReceiptDigitalSdk.clientUserId = clientUserId;
    }

    public static boolean debug() {
        return debug;
    }

    /** @noinspection SameParameterValue*/
    @NonNull
    public static DeviceInformation deviceInformation(@NonNull Context context) {
        // Not guarded by LOCK; the context from the first call decides the cached instance, and
        // later contexts are ignored.
        if (deviceInformation == null) {
            deviceInformation = new DeviceInformation(context.getApplicationContext());
        }

        return deviceInformation;
    }

    public static void initialize(@NonNull final Context context) {
        synchronized (LOCK) {
            // Delegates to the manifest-reading overload with a callback that only logs; LOCK is
            // re-entered inside it.
            initialize(context, new InitializeCallback() {
                @Override
                public void onComplete() {
                    Timberland.d("sdk initialized from context!");
                }

                @Override
                public void onException(@NonNull Throwable throwable) {
                    Timberland.e(throwable);
                }
            });
        }
    }

    /**
     * Let you intercept calls to Timberland and forward them to you logging framework
     */
    public static void logger(@NonNull Logger logger) {
        // requireNonNull throws on null before anything is handed to Timberland.
        Timberland.logger(Objects.requireNonNull(logger));
    }

    private static void metaFromManifest(@NonNull Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            // Meta-data is present only when GET_META_DATA is requested; any failure here is
            // logged and leaves all fields unchanged.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Timberland.e(e);
            return;
        }

        if (applicationInfo == null || applicationInfo.metaData == null) {
            Timberland.w("unable to find application info or meta data");
            return;
        }

        // Each key is read only while its field is null, so values set earlier through setters
        // win; a non-string meta-data value, such as a number, is ignored.
        if (clientUserId == null) {
            Object appMetaDataObject = applicationInfo.metaData.get(CLIENT_USER_ID_KEY_PROPERTY);

            if (appMetaDataObject instanceof String) {
                clientUserId = (String) appMetaDataObject;
            }
        }

        if (productIntelligenceKey == null) {
            Object appMetaDataObject = applicationInfo.metaData.get("com.microblink.ProductIntelligence");

            if (appMetaDataObject instanceof String) {
                productIntelligenceKey = (String) appMetaDataObject;
            }
        }

        if (licenseKey == null) {
            Object appMetaDataObject = applicationInfo.metaData.get("com.microblink.LicenseKey");

            if (appMetaDataObject instanceof String) {
                licenseKey = (String) appMetaDataObject;
            }
        }
    }

    public static void productIntelligenceKey(@NonNull String productIntelligenceKey) {
        BlinkReceiptDigitalSdk.productIntelligenceKey = productIntelligenceKey;
    }

    @NonNull
    public static Sdk sdk() {
        return sdk;
    }

    @NonNull
    public static String versionCode(@NonNull Context context) {
        try {
            // Returns an empty string if the lookup throws, so callers always get a non-null
            // value.
            return context.getString(R.string.digital_app_version_code);
        } catch (Exception e) {
            Timberland.e(e);
            return "";
        }
    }

    @NonNull
    public static String versionName(@NonNull Context context) {
        try {
            return context.getString(R.string.digital_app_version_name);
        } catch (Exception e) {
            Timberland.e(e);
            return "";
        }
    }

    public static void debug(boolean debug) {
        BlinkReceiptDigitalSdk.debug = debug;
        // The flag is also passed to Timberland.enable.
        Timberland.enable(debug);
    }

    @Nullable
    public static String clientUserId() {
        return clientUserId;
    }

    @Nullable
    public static String productIntelligenceKey() {
        return productIntelligenceKey;
    }

    /**
     * Initializes the sdk with the license key read from the manifest meta data.
     *
     * @param context any android context
     * @param callback a callback container to receive error if it happens and to be notified
     *      when initialization is done
     */
    public static void initialize(@NonNull Context context, @NonNull InitializeCallback callback) {
        synchronized (LOCK) {
            // Manifest values are read first, so the manifest license key is used only when no
            // earlier three-argument call stored one.
            metaFromManifest(context);

            // A null or empty key is reported through the callback instead of thrown, and
            // sdkInitialized is reset, so a later call with a key takes the first-time path.
            if (StringUtils.isNullOrEmpty(licenseKey)) {
                sdkInitialized = false;
                callback.onException(new Exception("license key not found in your manifest!"));
            } else {
                initialize(context, licenseKey, callback);
            }
        }
    }

    /**
     * Initializes the sdk with the given license key.
     *
     * @param context any android context
     * @param licenseKey which is mandatory
     * @param callback a callback container to receive error if it happens and to be notified
     *      when initialization is done
     */
    public static void initialize(@NonNull Context context, @NonNull String licenseKey, @NonNull InitializeCallback callback) {
        synchronized (LOCK) {
            // The core SDK goes first because the token loading and callLicenseService below read
            // its application context.
            BlinkReceiptCoreSdk.initialize(Objects.requireNonNull(context).getApplicationContext());
            // A fresh device Sdk replaces the previous one on every call, including repeated ones.
            sdk = Sdk.Companion.create(Processor.DEVICE);

            // Stored before the empty check, so an empty key passed here overwrites a key stored
            // earlier.
            BlinkReceiptDigitalSdk.licenseKey = licenseKey;

            if (StringUtils.isNullOrEmpty(licenseKey)) {
                sdkInitialized = false;
                callback.onException(new Exception("license key not found in your manifest!"));
            } else {
                // Both branches load the token and call the license service, so a repeated
                // initialize also reloads the token and rechecks the license.
                if (sdkInitialized) {
                    Context appContext = Objects.requireNonNull(BlinkReceiptCoreSdk.applicationContext());

                    // Loading the stored token before callLicenseService lets hasAccessToken see
                    // it and skip the network request.
                    AccessTokenManager.getInstance(appContext).loadAccessToken();

                    // The listener only logs, so a failed license check never reaches the
                    // callback, and onComplete runs without waiting for this task.
                    callLicenseService().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Timberland.d("license call success!");
                        } else {
                            Exception exception = task.getException();
                            // getException can be null when the task was cancelled; the
                            // placeholder keeps the logged value non-null.
                            if (exception == null) exception = new Exception("sdk not initialized!");
                            Timberland.e(exception);
                        }
                    });
                    callback.onComplete();
                } else {
                    Context appContext = Objects.requireNonNull(BlinkReceiptCoreSdk.applicationContext());

                    AccessTokenManager.getInstance(appContext).loadAccessToken();

                    // call license check when SDK is initialized
                    sdkInitialized = true;

                    callLicenseService().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Timberland.d("license call success!");
                        } else {
                            Exception exception = task.getException();
                            if (exception == null) exception = new Exception("sdk not initialized!");
                            Timberland.e(exception);
                        }
                    });
                    callback.onComplete();
                }
            }
        }
    }
}
