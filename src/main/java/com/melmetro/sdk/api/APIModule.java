/*
 * Builds the SDK's networking, logging, API and image-loading objects for one target environment,
 * chosen by the Env given to getInstance. getInstance keeps one static module and replaces it
 * whenever a different Env is requested, so managers cached in the old module are dropped with it.
 * provideNetworkManager and provideImageManager build their object once per module under
 * instanceLock and return that same object afterwards. provideSKLogger, provideNetworkManagerV2
 * and provideAPIManager build or initialize anew on every call. The Env's authority goes to the
 * logger, the API registrations and the bundle cache, and its disableHttps flag goes to
 * APIManager.initialize.
 */
package com.melmetro.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import androidx.annotation.NonNull;

import com.melmetro.app.application.Account;
import com.melmetro.app.application.AppInfo;
import com.melmetro.app.application.DeveloperInfo;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.LibPreferences;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.controllers.NetworkStatsCounter;
import com.melmetro.app.fetchers.image.BundleCache;
import com.melmetro.app.fetchers.image.ImageCache;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.fetchers.image.PinnedImageStore;
import com.melmetro.app.fetchers.image.SKDiskCache;
import com.melmetro.app.fetchers.network.NetworkManager;
import com.melmetro.fetchers.network.SKConnectivityManager;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.sdk.R;

import java.util.Arrays;

public class APIModule {

    /**
     * Each constant pairs a host authority with whether HTTPS is turned off; of the four, only
     * DEV, which points at localhost:21000, sets disableHttps to true.
     */
    public enum Env {
        PROD("sdk.retail-api.example", false),
        BETA("beta.retail-api.example", false),
        ALPHA("alpha.retail-api.example", false),
        DEV("localhost:21000", true)
        ;

        public final String authority;
        public final boolean disableHttps;

        Env(String authority, boolean disableHttps) {
            this.authority = authority;
            this.disableHttps = disableHttps;
        }
    }

    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes, passed to the ImageCache constructor in
     * provideImageManager.
     */
    private static final int DEFAULT_IMAGE_CACHE_SIZE = 1024 * 1024 * 2; // 2Mb in memory
    /**
     * Same 2,097,152 bytes, passed as the size of the SKDiskCache built in provideImageManager.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 2; // 2Mb on disk

    /**
     * Guards the lazy creation of netManager and imgManager, so concurrent first calls on one
     * module build only one of each.
     */
    final private Object instanceLock = new Object();
    private Env env;
    private NetworkManager netManager;
    private ImageManager imgManager;

    private static APIModule inst;
    /**
     * Creates a module when none exists or when env differs from the stored one; for example,
     * asking for BETA after PROD replaces the module, so its cached network and image managers are
     * built again on the next provide call.
     */
    public static APIModule getInstance(Env env) {
        if (inst == null || env != inst.env) {
            inst = new APIModule(env);
        }
        return inst;
    }

    private APIModule(@NonNull Env env) {
        this.env = env;
    }

    /**
     * The first call wraps the Android connectivity service in SKConnectivityManager and builds
     * the NetworkManager; later calls return the cached manager and ignore their arguments, even a
     * different context or account.
     */
    public NetworkManager provideNetworkManager(Context context, Account account, DeviceInfo deviceInfo, AppInfo appInfo) {
        synchronized (instanceLock) {
            if (netManager != null) {
                return netManager;
            }
            ConnectivityManager androidConnMngr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkStatsCounter networkStatsCounter = new NetworkStatsCounter();

            SKConnectivityManager connectivityManager = new SKConnectivityManager(androidConnMngr);
            netManager = new NetworkManager(context, connectivityManager, account, deviceInfo, appInfo, networkStatsCounter, true, false);
            return netManager;
        }
    }

    public SKLogger provideSKLogger(Context context, NetworkManager netMngr, AppInfo appInfo,
                                    LibPreferences appPreferences, Account appAccount)
    {
        // Builds a new logger on each call, reporting against the current env.authority.
        return new SKLogger(context, true, netMngr, appInfo, appPreferences, env.authority, appAccount, false);
    }

    /**
     * Builds the fetchers.network NetworkManager that provideAPIManager takes; unlike
     * provideNetworkManager, nothing is cached, so each call creates a new connectivity wrapper,
     * stats counter and manager.
     */
    public com.melmetro.fetchers.network.NetworkManager provideNetworkManagerV2(Context context, Account account,
                                                                                DeviceInfo deviceInfo, AppInfo appInfo)
    {
        ConnectivityManager androidConnMngr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkStatsCounter networkStatsCounter = new NetworkStatsCounter();

        com.melmetro.fetchers.network.SKConnectivityManager connectivityManager =
                new com.melmetro.fetchers.network.SKConnectivityManager(androidConnMngr);
        return new com.melmetro.fetchers.network.NetworkManager(context, connectivityManager, account,
                deviceInfo, appInfo, networkStatsCounter, false);
    }

    public APIManager provideAPIManager(Context context, com.melmetro.fetchers.network.NetworkManager netManager,
                                        Account account, AppInfo appInfo, DeveloperInfo developerInfo,
                                        LibPreferences preferences, NotificationCenter notificationCenter,
                                        SKLogger skLogger)
    {
        // Configures the static APIManager first, then registers the two raw API definition
        // resources against env.authority and returns the shared instance; calling this method
        // again repeats both the initialization and the registrations.
        APIManager.initialize(netManager, appInfo, developerInfo, account, env.disableHttps, context,  notificationCenter,
                preferences, skLogger);
        APIManager.addApis(env.authority, Arrays.asList(
                R.raw.shop_beacon_sdk_api
        ));
        APIManager.addApis(env.authority, Arrays.asList(
                R.raw.skauthapi
        ));
        return APIManager.getInstance();
    }

    /**
     * Cached the same way as provideNetworkManager: the first call assembles the disk cache,
     * memory cache, bundle cache read from R.raw.bundle_cache, bitmap factory and pinned store,
     * and later calls return that manager unchanged.
     */
    public ImageManager provideImageManager(Context context, DeviceInfo deviceInfo, SKLogger appLogger) {
        synchronized (instanceLock) {
            if (imgManager != null) {
                return imgManager;
            }

            SKDiskCache imageDiskCache = new SKDiskCache(context, DISK_CACHE_SIZE);
            ImageCache imageCache = new ImageCache(DEFAULT_IMAGE_CACHE_SIZE);
            BundleCache bundleCache = new BundleCache(context.getResources(), R.raw.bundle_cache, env.authority);
            SKBitmapFactory bitmapFactory = new SKBitmapFactory(true, 2);
            PinnedImageStore pinnedImageStore = new PinnedImageStore(context);
            // Fixed settings: 2x fetching allowed, no forced 1x images, response-time logging off,
            // with 10 returned as the sampling percentage.
            ImageManager.ConfigurationProvider configProvider = new ImageManager.ConfigurationProvider() {
                @Override
                public boolean getForce1XImages() {
                    return false;
                }

                @Override
                public boolean getAllow2XImageFetching() {
                    return true;
                }

                @Override
                public boolean getEnableImageResponseTimeLogging() {
                    return false;
                }

                @Override
                public int getImageResponseTimeLoggingSamplePercentage() {
                    return 10;
                }
            };
            imgManager =
                    new ImageManager(deviceInfo, imageDiskCache, imageCache,
                            bundleCache, bitmapFactory, pinnedImageStore, appLogger, configProvider, true);
            return imgManager;
        }
    }
}
