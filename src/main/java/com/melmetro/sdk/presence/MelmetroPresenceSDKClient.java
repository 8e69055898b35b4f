/*
 * Builds the presence SDK's object graph from a Context and app id: settings, logging, network and
 * API managers, a Google API client, a geofence sensor, a BLE sensor on API 18 and above, a zone
 * detector and a campaign manager. The built client is kept in a static field. Starting the client
 * connects the Google API client, then starts the campaign manager, zone detector and geofence
 * sensor in that order; stopping stops those three. Each client registers itself with the app
 * status manager, and its activity lifecycle callbacks count started activities to connect or
 * disconnect the Google API client. An inner sensor manager looks up the client's two sensor
 * fields by class.
 */
package com.melmetro.sdk.presence;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;
import com.melmetro.app.application.Account;
import com.melmetro.app.application.AppInfo;
import com.melmetro.app.application.AppStatusManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.LibPreferences;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.fetchers.network.NetworkManager;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.util.AppUtils;
import com.melmetro.app.util.MelmetroAppStateProvider;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.logging.dev.ConfigurationProvider;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.analytics.AnalyticsLogger;
import com.melmetro.sdk.analytics.BeaconProcessor;
import com.melmetro.sdk.api.APIModule;
import com.melmetro.sdk.campaign.CampaignManager;
import com.melmetro.sdk.campaign.MelmetroCampaignManager;
import com.melmetro.sdk.core.CoreModule;
import com.melmetro.sdk.core.EventLogger;
import com.melmetro.sdk.core.ServerFlags;
import com.melmetro.sdk.core.Settings;
import com.melmetro.sdk.geo.NativeGeoManager;
import com.melmetro.sdk.sensor.GeoFenceSensorImplementation;
import com.melmetro.sdk.sensor.SensorImplementation;
import com.melmetro.sdk.sensor.ShopBeaconSensorImplementation;
import com.melmetro.sdk.sensor.service.BLESensorAlarm;
import com.melmetro.sdk.zone.MelmetroZoneDetector;
import com.melmetro.sdk.zone.ble.BeaconHistory;

import java.util.concurrent.ExecutorService;

/**
 * Implementation of the {@link PresenceSDKClient} which allows a client to create an instance of the SDK
 */
public class MelmetroPresenceSDKClient implements PresenceSDKClient, Application.ActivityLifecycleCallbacks {
    /**
     * Returned by the logging configuration provider below, so the dev Logger is set up with
     * logging disabled for presence SDK logs.
     */
    private static final boolean IS_LOGGING_ENABLED = false;

    private final CampaignManager campaignManager;
    private final MelmetroZoneDetector zoneDetector;
    private final GeoFenceSensorImplementation geoSensor;
    private final ShopBeaconSensorImplementation bleSensor;
    private final AppStatusManager appStatusManager;
    private final GoogleApiClient googleApiClient;
    private final SensorManager sensorManager;
    /**
     * Count of started activities, raised in onActivityStarted and lowered in onActivityStopped;
     * it is reset to zero whenever a stop brings it to zero or below.
     */
    private int startedActivityCount;

    /**
     * Holds the most recent client built by getPresenceSDKClient; each build replaces it, and
     * getInstance returns null until the first build.
     */
    private static MelmetroPresenceSDKClient instance;

    /**
     * Cleared when the device runs below API 18 and never set back to true in this class; it
     * decides whether the event logger and beacon processor are created.
     */
    private static boolean bleSupported = true;

    /**
     * Get the current PresenceSDKClient in existence, or null
     * if it hasn't been created
     * @return instance or null
     */
    @Nullable
    public static MelmetroPresenceSDKClient getInstance() {
        return instance;
    }

    /**
     * Creates the dependencies in order, each provider taking objects made by earlier steps, so
     * moving a step above one it uses would pass an unset value. Example on API 17: the BLE sensor
     * stays null and bleSupported becomes false, so the zone detector gets null for both the BLE
     * sensor and the beacon processor, and the campaign manager gets a null event logger.
     */
    static PresenceSDKClient getPresenceSDKClient(Context context, String appId, boolean useNewAuth) {
        Context appContext = context.getApplicationContext();

        Settings settings = new Settings(appContext);
        CoreModule coreModule = CoreModule.getInstance();
        NotificationCenter notificationCenter = new NotificationCenter();
        SKFlags.init(appContext, true);
        LibPreferences libPrefs = new LibPreferences(appContext);

        AppInfo appInfo = new AppInfo(null, AppUtils.getAppName(appContext), AppUtils.getAppVersion(appContext), null, appId);
        Account userAccount = coreModule.provideAccount();
        DeviceInfo deviceInfo = coreModule.provideDeviceInfo(appContext, libPrefs, notificationCenter);

        /*
        Setup logging for all logs coming from the presence SDK
         */
        Logger.initialize(new ConfigurationProvider() {
            @Override
            public boolean isLoggingEnabled() {
                return IS_LOGGING_ENABLED;
            }
        }, context, userAccount.getUserId());

        // The server environment read from settings picks which APIModule instance supplies the
        // network, logger, image and API managers.
        APIModule apiModule = APIModule.getInstance(settings.getServerEnvironment());
        NetworkManager networkManager = apiModule.provideNetworkManager(appContext, userAccount, deviceInfo, appInfo);
        SKLogger skLogger = apiModule.provideSKLogger(appContext, networkManager, appInfo, libPrefs, userAccount);
        ImageManager imageManager = apiModule.provideImageManager(appContext, deviceInfo, skLogger);

        // The client is only built here; start() and onActivityStarted are what call connect on
        // it.
        GoogleApiClient apiClient = provideGoogleApiClient(appContext);

        // Connection failures are only written to the Android log; nothing here retries or reports
        // them to the caller.
        apiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.e(getClass().getSimpleName(), connectionResult.toString());
            }
        });


        NativeGeoManager nativeGeoManager = provideNativeGeoManager(context, apiClient, LocationServices.FusedLocationApi);
        com.melmetro.fetchers.network.NetworkManager networkManagerV2 = apiModule.provideNetworkManagerV2(appContext, userAccount, deviceInfo, appInfo);
        APIManager apiManager = apiModule.provideAPIManager(appContext, networkManagerV2, userAccount, appInfo, null, libPrefs, notificationCenter, skLogger);

        AppStatusManager appStatusManager = provideAppStatusManager(appContext);
        ServerFlags serverFlags = new ServerFlags(apiManager, useNewAuth);
        GeoFenceSensorImplementation geoFenceSensorImplementation = provideGeoSensor(appContext, serverFlags);

        ShopBeaconSensorImplementation beaconSensorImplementation = null;
        // BLE sensing needs API 18 (JELLY_BEAN_MR2); on older devices no BLE sensor is created and
        // the later BLE-only steps are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            beaconSensorImplementation = provideBleSensor(appContext, appStatusManager, serverFlags);
        } else {
            bleSupported = false;
        }

        ExecutorService executorService = coreModule.provideExecutorService();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Created whatever the BLE support, so the zone detector always receives an alarm object.
        BLESensorAlarm bleSensorAlarm = new BLESensorAlarm(appContext, alarmManager, appStatusManager, serverFlags);


        EventLogger eventLogger = null;
        BeaconProcessor shopBeaconProcessor = null;

        if (bleSupported) {
            eventLogger = EventLogger.getInstance(apiManager, serverFlags);
            BeaconHistory beaconHistory = coreModule.provideBeaconHistory(appContext, executorService);
            shopBeaconProcessor = provideShopBeaconProcessor(eventLogger, beaconHistory, appStatusManager, serverFlags);
        }


        MelmetroZoneDetector zoneDetector = provideZoneDetector(appContext, geoFenceSensorImplementation, beaconSensorImplementation, nativeGeoManager, appStatusManager, apiManager, bleSensorAlarm, shopBeaconProcessor, serverFlags);
        AnalyticsLogger analyticsLogger = provideAnalyticsLogger(serverFlags, apiManager);
        CampaignManager campaignManager = new MelmetroCampaignManager(appContext, apiClient, zoneDetector, apiManager, imageManager, appStatusManager, analyticsLogger, eventLogger, serverFlags);
        // The constructor registers the new client with appStatusManager, so every build adds
        // another listener there.
        instance = new MelmetroPresenceSDKClient(campaignManager, zoneDetector, geoFenceSensorImplementation, beaconSensorImplementation, appStatusManager, apiClient);
        return instance;
    }

    @Nullable
    private static BeaconProcessor provideShopBeaconProcessor(EventLogger eventLogger, BeaconHistory beaconHistory, AppStatusManager appStatusManager, ServerFlags server) {
        // Stays null when the BeaconProcessor constructor throws IllegalStateException, and that
        // null is then handed to the zone detector as its processor.
        BeaconProcessor ret = null;
        try {
            ret = new BeaconProcessor(eventLogger, beaconHistory, appStatusManager, server);
        } catch (IllegalStateException notAvail) {}
        return ret;
    }

    @TargetApi(18)
    private static ShopBeaconSensorImplementation provideBleSensor(Context appContext, AppStatusManager appStatusManager, ServerFlags settings) {
        // Calls initialize with the context, status manager and flags before getInstance, so the
        // instance returned is the one initialize was given.
        ShopBeaconSensorImplementation.initialize(appContext, appStatusManager, settings);
        return ShopBeaconSensorImplementation.getInstance();
    }

    private static GeoFenceSensorImplementation provideGeoSensor(Context appContext, ServerFlags serverFlags) {
        // Same initialize-then-getInstance order as the BLE sensor. The app's state provider
        // tells the sensor whether the app is in the foreground.
        GeoFenceSensorImplementation.initialize(appContext, MelmetroAppStateProvider.getInstance(), serverFlags);
        return GeoFenceSensorImplementation.getInstance();
    }

    private static MelmetroZoneDetector provideZoneDetector(Context context, GeoFenceSensorImplementation geoSensor, @Nullable ShopBeaconSensorImplementation bleSensor, NativeGeoManager nativeGeoManager, AppStatusManager appStatusManager, APIManager apiManagerV2, BLESensorAlarm bleSensorAlarm, BeaconProcessor beaconProcessor, ServerFlags serverFlags) {
        return new MelmetroZoneDetector(context, serverFlags, geoSensor, bleSensor, nativeGeoManager, appStatusManager, apiManagerV2, bleSensorAlarm, beaconProcessor);
    }

    private static NativeGeoManager provideNativeGeoManager(Context context, GoogleApiClient googleApiClient, FusedLocationProviderApi fusedLocationProviderApi) {
        return new NativeGeoManager(context, googleApiClient, fusedLocationProviderApi);
    }

    private static AppStatusManager provideAppStatusManager(Context appContext) {
        return new AppStatusManager(appContext);
    }

    private static AnalyticsLogger provideAnalyticsLogger(ServerFlags settings, APIManager apiManager) {
        return AnalyticsLogger.getInstance(settings, apiManager);
    }

    /**
     * Only the LocationServices API is added, which the fused location API passed to
     * NativeGeoManager relies on.
     */
    private static GoogleApiClient provideGoogleApiClient(Context appContext) {
        return new GoogleApiClient.Builder(appContext).addApi(LocationServices.API).build();
    }

    /**
     * Package-private; instances come from getPresenceSDKClient. Stores the collaborators, creates
     * the inner sensor manager over the sensor fields, and registers itself as a status listener
     * on appStatusManager.
     */
    MelmetroPresenceSDKClient(CampaignManager campaignManager,
                              MelmetroZoneDetector zoneDetector,
                              GeoFenceSensorImplementation geoSensor,
                              ShopBeaconSensorImplementation bleSensor,
                              AppStatusManager appStatusManager,
                              GoogleApiClient googleApiClient) {
        this.campaignManager = campaignManager;
        this.zoneDetector = zoneDetector;
        this.geoSensor = geoSensor;
        this.bleSensor = bleSensor;
        this.appStatusManager = appStatusManager;
        this.googleApiClient = googleApiClient;

        this.sensorManager = new MelmetroSensorManager();

        appStatusManager.addStatusListener(this);
    }

    @Override
    public boolean start() {
        googleApiClient.connect();
        // The && chain short-circuits: if campaignManager.start() returns false, neither the zone
        // detector nor the geofence sensor is started, yet connect has already been called. The
        // BLE sensor is not started here.
        return campaignManager.start() && zoneDetector.start() && geoSensor.start();
    }

    @Override
    public void stop() {
        // Each of the three stop calls runs whatever the others do; the Google API client and the
        // BLE sensor are not touched here.
        campaignManager.stop();
        zoneDetector.stop();
        geoSensor.stop();
    }

    @Override
    public CampaignManager getCampaignManager() {
        return this.campaignManager;
    }

    @Override
    public MelmetroZoneDetector getZoneDetector() {
        return this.zoneDetector;
    }

    @Override
    public SensorManager getSensorManager() {
        return this.sensorManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Every started activity counts once and calls connect, so returning to the app from the
        // background reconnects the client.
        startedActivityCount++;
        this.googleApiClient.connect();
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // Disconnects only once the last started activity stops, so switching between activities
        // keeps the connection.
        if (--startedActivityCount <= 0) {
            // Resetting keeps the count from going negative when a stop arrives without a matching
            // start. Example: count 1, stop gives 0 and disconnects; a further stop gives -1, is
            // reset to 0 and disconnects again, so the next start brings the count back to 1.
            startedActivityCount = 0;
            this.googleApiClient.disconnect();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /**
     * Inner class so it reads the enclosing client's bleSensor and geoSensor fields directly.
     */
    private class MelmetroSensorManager implements SensorManager {

        @Override
        @Nullable
        public SensorImplementation getSensor(Class sensorClass) {
            // Compares exact Class objects, so a subclass of either sensor, or any other class,
            // yields null; the BLE lookup also yields null on devices below API 18, where
            // bleSensor was never set.
            if (sensorClass == ShopBeaconSensorImplementation.class) {
                return bleSensor;
            } else if (sensorClass == GeoFenceSensorImplementation.class) {
                return geoSensor;
            } else {
                return null;
            }
        }
    }
}
