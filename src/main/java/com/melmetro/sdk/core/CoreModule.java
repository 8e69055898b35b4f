/*
 * Supplies the SDK's shared objects. A lazily created singleton hands out a new beacon-history,
 * account or device-info object on each call, plus one single-thread executor that every caller
 * shares. provideDeviceInfo collects the configuration, display metrics, system services and an
 * external-storage path from the given context and passes them all to DeviceInfo in one
 * construction. The only state the provide methods keep is the executor, which lives in a static
 * field so it outlives any one module instance.
 */
package com.melmetro.sdk.core;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.melmetro.app.application.Account;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.LibPreferences;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.sdk.zone.ble.BeaconHistory;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreModule {

    private static CoreModule instance;
    private static final String HISTORY_FILENAME = "previously_seen_beacons.obj";
    /**
     * Static, so the same executor is returned whichever CoreModule asks for it.
     * provideExecutorService sets it once and never replaces it.
     */
    private static ExecutorService executorService;

    /**
     * Get the core module singleton
     *
     * @return The module instance
     */
    public static CoreModule getInstance() {
        // Creates the instance on the first call and returns that same object afterwards. The
        // check is not guarded by a lock.
        if (instance != null) {
            return instance;
        }
        instance = new CoreModule();
        return instance;
    }

    private CoreModule() {
        // do nothing
    }

    /**
     * Each call builds a new BeaconHistory bound to the same fixed file name, so separate
     * instances work on the same stored history file.
     */
    public BeaconHistory provideBeaconHistory(Context appContext, ExecutorService executorService) {
        return new BeaconHistory(appContext, HISTORY_FILENAME, executorService);
    }

    /**
     * Returns a fresh SDKUser on every call, so callers that need one shared account must keep the
     * result.
     */
    public Account provideAccount() {
        return new SDKUser();
    }

    public DeviceInfo provideDeviceInfo(Context context,
                                        LibPreferences appPreferences,
                                        NotificationCenter notificationCenter) {
        final Configuration configuration = context.getResources().getConfiguration();
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        final ActivityManager endpointActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final AccountManager endpointAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        final TelephonyManager endpointTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final PackageManager packageManager = context.getPackageManager();
        final ContentResolver contentResolver = context.getContentResolver();
        final Resources resources = context.getResources();
        final WifiManager wiFiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        // Get a handle to a root directory in the external storage for the current application
        // Get the dir even if it doesn't exist
        final File externalDirectory = new File(Environment.getExternalStorageDirectory(), context.getPackageName());

        // The external directory goes in as an absolute path string. The directory is only named
        // above, not created, so the path may point at nothing.
        return new DeviceInfo(configuration,
                displayMetrics,
                endpointActivityManager,
                endpointAccountManager,
                endpointTelephonyManager,
                packageManager,
                contentResolver,
                resources,
                appPreferences,
                wiFiManager,
                externalDirectory.getAbsolutePath(),
                context,
                notificationCenter);
    }

    /**
     * Locks both the instance and the class, so calls through any instance run one at a time. The
     * first call creates a single-thread executor and later calls return it, so all submitted
     * tasks run in order on one thread.
     */
    public synchronized ExecutorService provideExecutorService() {
        synchronized (CoreModule.class) {
            if(null != executorService) {
                return executorService;
            }
            executorService = Executors.newSingleThreadExecutor();
            return executorService;
        }
    }

}
