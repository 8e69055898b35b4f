package com.melmetro.app.application;

import android.content.pm.ApplicationInfo;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.campaigns.BleCampaignController;
import com.melmetro.app.geofencing.GeofenceManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.lookbooks.brandedLookbookV2.QuizQueueManager;
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig;
import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.datastore.stores.SettingsDataStoreKt;

import java.util.HashMap;

import javax.inject.Inject;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;

/**
 * The application: Hilt_SKApp builds the component and injects the fields marked Inject before
 * onCreate runs; onCreate then publishes this instance and copies the shared controllers of
 * ScreenGlobals into the fields that callers read straight from the application.
 */
public class SKApp extends Hilt_SKApp implements INotificationObserver {

    /** Set in onCreate; code that runs after application start reads the application here. */
    public static SKApp instance;

    /** Git revision of the build, shown on the more screen when known. */
    public static String gitRevision;

    /** Debug switch of the first use screen: replays presence detection from a file. */
    public static boolean debugPresenceDetection;
    public static String debugFileName;

    public static final String RESET_ENVIRONMENT_EVENT = "reset_environment";

    /** Name of the API environment chosen in the debug settings, null for the built-in one. */
    public String environmentName;

    @Inject
    public AppPreferences appPrefs;

    @Inject
    public ScreenGlobals screenGlobals;

    @Inject
    public MelmetroDataStore dataStore;

    @Inject
    public MelmetroRemoteConfig remoteConfig;

    @Inject
    public com.melmetro.app.account.UserAccountHolder userAccountHolder;

    @Inject
    public com.melmetro.app.location.tracker.FourSquareLocationTracker fourSquareLocationTracker;

    public NotificationCenter notificationCenter;
    public DeviceInfo deviceInfo;
    public AppActivityManager appActivityManager;
    public ScanDataSource scanDataSource;
    public GeofenceManager geofenceManager;
    public BleCampaignController bleCampaignController;
    public AlarmScheduler alarmScheduler;
    public AwardsManager awardsManager;
    public URLDispatcherFactory urlDispatcherFactory;
    public UnlockReceiptManager unlockReceiptManager;
    public LocationNotifier locationNotifier;
    public SKLogger loggerField;
    public UserAccount userAcct;
    public ProfileInfoManager profileInfo;
    private QuizQueueManager quizDataManager;
    // The fields the legacy screens (package activity) read from the application, copied from the
    // screen globals in onCreate.
    public com.melmetro.app.fetchers.api.APIManager apiManager;
    public com.melmetro.app.application.AlertViewFactory alertFactory;
    public com.melmetro.app.graphics.ButtonDrawableFactory buttonDrawableFactory;
    public com.melmetro.app.fetchers.image.ImageManager imageManager;
    public com.melmetro.app.controllers.FBConnectController fbConnectController;
    public com.melmetro.app.application.ClientFlagsManager clientFlagsManager;
    public com.melmetro.app.points.ProfilePoints profilePoints;
    public app.dialog.SignalViewFactory skSignalViewFactory;
    public com.melmetro.app.account.UserAccountDataSource userAccountDataSource;
    public com.melmetro.app.util.TextStyleConfigurator textStyleConfigurator;
    public com.melmetro.app.rewards.RewardsDataController rewardsDataController;
    public com.melmetro.app.rewards.RedeemedRewardsDatasource redeemedRewardsDatasource;
    public com.melmetro.app.controllers.PhoneVerificationController phoneVerificationController;
    public com.melmetro.app.leftnav.NavigationBarDataSource navigationBarDataSource;
    public com.melmetro.app.launch.FirstUseController firstUseController;
    public com.melmetro.app.controllers.BadgeManager badgeManager;
    public com.melmetro.app.application.AppLaunchController appLaunchController;
    public com.melmetro.app.application.SKLogger logger;
    public LocationNotifier locNotifier;
    public com.melmetro.app.registration.GooglePlusConnectController googlePlusController;
    public com.melmetro.app.controllers.UserRegistrationController userRegController;
    public com.melmetro.app.util.FrameConfigurator frameConfigurator;
    public com.melmetro.app.widget.PointsViewFactory pointsViewFactory;
    public com.melmetro.app.controllers.SKUrlHandlerFactory urlHandlerFactory;
    public com.melmetro.app.geofencing.NearbyStoresManager nearbyStoresManager;
    public com.melmetro.app.location.SKGeocoder geocoder;
    public com.melmetro.app.location.SKLocationManager skLocMan;
    /** The GPS walk-ins (built in onCreate), also read by the location debug screens. */
    public com.melmetro.app.location.StoreNearbyNotifier storeNearbyNotifier;
    public com.melmetro.app.location.GPSCheckinController gpsCheckinController;
    /** The contact syncs that contacts/SKContactsDatabaseSyncService runs. */
    public com.melmetro.app.contacts.DeviceContactsSyncer deviceContactsSyncer;
    public com.melmetro.app.contacts.SKContactsDatabaseSyncer skContactsDatabaseSyncer;
    public com.melmetro.app.contacts.DeviceContactsSyncerV2 deviceContactsSyncerV2;
    /** The legacy screen host that is alive, set and cleared by the activity itself. */
    public com.melmetro.app.activity.AppScreenActivity appScreenActivity;
    public com.melmetro.app.activity.MelmetroActivity tabActivity;
    /** Arguments one legacy screen leaves for the next screen it starts. */
    private Object nextScreenArgs;

    public Object getScreenArgs() {
        return nextScreenArgs;
    }

    public void setNextScreenArgs(Object args) {
        nextScreenArgs = args;
    }

    public void setTabActivity(com.melmetro.app.activity.MelmetroActivity activity) {
        tabActivity = activity;
    }

    public void switchToTab(String tabTitle) {
        if (tabActivity != null) {
            tabActivity.switchToTab(tabTitle);
        }
    }

    public void onAppScreenActivityCreated(com.melmetro.app.activity.AppScreenActivity activity) {
        appScreenActivity = activity;
    }

    public void onAppScreenActivityDestroyed() {
        appScreenActivity = null;
    }

    public static SKApp getInstance() {
        return instance;
    }

    public static SKApp getAppInstance() {
        return instance;
    }

    /** The DI component that Hilt_SKApp built for the running application. */
    public static AppComponent getAppComponent() {
        return instance.getComponent();
    }

    public AppComponent getComponent() {
        return (AppComponent) generatedComponent();
    }

    @Override
    public void onCreate() {
        // Published before injection so that singletons built by the component can reach it.
        instance = this;
        // The shared Gson that every API object parses with (ClientFlags, tiles, responses).
        com.melmetro.app.util.GsonUtils.initGson(com.melmetro.app.util.TileUtils.adapterFactoryMap());
        // Facebook login (FBConnectController, built with the screen globals) needs its SDK started first.
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.sdkInitialize(this);
        }
        // The in-app browser SDK (the purchase paths of OnlineStoreVisitManager) keeps the user the account gives it.
        com.rallelio.sdk.Button.configure(this);
        // The attribution SDK: its link generator (AppsFlyerAttribution's invite links) waits for the remote
        // configuration fetch that init queues. Its hosts are named under the host the settings give (this machine);
        // without a key it sends nothing, and the generator answers with the long link it builds from its parameters.
        com.appsflyer.AppsFlyerLib attribution = com.appsflyer.AppsFlyerLib.getInstance();
        attribution.setHost("", getString(com.melmetro.app.R.string.attribution_host));
        attribution.init(getString(com.melmetro.app.R.string.attribution_dev_key), null, this);
        attribution.start(this);
        // The feature and debug flags are read from the first screens on, so they are registered
        // before anything else runs.
        com.melmetro.app.flags.SKFlags.init(this, debugMode());
        FeatureFlags.registerFeatureFlags(com.melmetro.app.flags.SKFlags.getInstance());
        DebugFlags.registerDebugFlags(com.melmetro.app.flags.SKFlags.getInstance());
        super.onCreate();
        // The diagnostic and event loggers (LoggerManager.getInstance().getHelper()) take their
        // configuration from the app's provider; a component of the SDKs may have started them first.
        if (!com.melmetro.logging.LoggerManager.isInitialized()) {
            com.melmetro.logging.LoggerManager.initialize(new com.melmetro.app.logging.LoggingConfigProvider(this,
                    screenGlobals.notificationCenter), this, com.melmetro.app.logging.LoggingConfigProvider.TAG);
        }
        // The screen draw timings that the account and the screens start and finish.
        ScreenDrawTracker.initialize(screenGlobals.eventLogger);
        // The analytics that screens and view models log through (AnalyticsTracker's two setters).
        app.analytics.AnalyticsTracker.INSTANCE.setEventLogger(com.melmetro.logging.LoggerManager.getInstance().getEventLogger());
        app.analytics.AnalyticsTracker.INSTANCE.setNewRelicAnalytics(new crashreporting.NewRelicReporter());
        if (appActivityManager == null) {
            appActivityManager = screenGlobals.appActivityManager;
        }
        notificationCenter = screenGlobals.notificationCenter;
        deviceInfo = screenGlobals.deviceInfo;
        scanDataSource = screenGlobals.scanDataSource;
        geofenceManager = screenGlobals.geofenceManager;
        bleCampaignController = screenGlobals.bleCampaignController;
        alarmScheduler = screenGlobals.alarmScheduler;
        awardsManager = screenGlobals.awardsManager;
        urlDispatcherFactory = screenGlobals.urlDispatcherFactory;
        locationNotifier = screenGlobals.locationNotifier;
        loggerField = screenGlobals.logger;
        userAcct = screenGlobals.userAccount;
        profileInfo = screenGlobals.profileInfo;
        unlockReceiptManager = screenGlobals.unlockReceiptManager;
        apiManager = screenGlobals.apiManager;
        alertFactory = screenGlobals.alertFactory;
        buttonDrawableFactory = screenGlobals.buttonDrawableFactory;
        imageManager = screenGlobals.imageManager;
        fbConnectController = screenGlobals.fbConnectController;
        clientFlagsManager = screenGlobals.clientFlagsManager;
        profilePoints = screenGlobals.profilePoints;
        skSignalViewFactory = screenGlobals.skSignalViewFactory;
        userAccountDataSource = screenGlobals.userAccountDataSource;
        textStyleConfigurator = screenGlobals.textStyleConfigurator;
        rewardsDataController = screenGlobals.rewardsDataController;
        redeemedRewardsDatasource = screenGlobals.redeemedRewardsDatasource;
        phoneVerificationController = screenGlobals.phoneVerificationController;
        navigationBarDataSource = screenGlobals.navigationBarDataSource;
        firstUseController = screenGlobals.firstUseController;
        badgeManager = screenGlobals.badgeManager;
        appLaunchController = screenGlobals.appLaunchController;
        logger = screenGlobals.logger;
        locNotifier = screenGlobals.locationNotifier;
        googlePlusController = screenGlobals.googlePlusConnectController;
        deviceContactsSyncer = screenGlobals.deviceContactsSyncer;
        skContactsDatabaseSyncer = new com.melmetro.app.contacts.SKContactsDatabaseSyncer(screenGlobals.skContactsDatabase, this);
        deviceContactsSyncerV2 = new com.melmetro.app.contacts.DeviceContactsSyncerV2();
        AppConfig.attach(screenGlobals.clientFlagsManager);
        // The crash log that every activity writes its lifecycle to (BaseActivity.handleOnCreate).
        CrashlyticsWrapper.init(userAccountDataSource, appPrefs, this);
        // The overlay manager that every activity's resume and destroy read through getInstance().
        com.melmetro.app.overlays.OverlaysManager.init(screenGlobals);
        // The points, overlays and popups that the Retrofit client's answers carry go to the profile's points and the
        // overlay queue (SkVideoLegacyInterop finds the overlay handler here too).
        com.melmetro.app.util.RetrofitUtils.addCommonHandler(new app.points.PointsResponseHandler(screenGlobals.profilePoints));
        com.melmetro.app.util.RetrofitUtils.addCommonHandler(new app.overlay8.OverlayResponseHandler());
        // The shared request framework and the API client that the award and fetch code reach
        // through getInstance(); the account holder that the launcher's view model reads.
        app.fetch.CommManagerHolder.initialize(this, new net.toddm.comm.DefaultRetryPolicyProvider(
                com.melmetro.utilities.DefaultCacheLoggingProvider.getInstance()));
        app.api.APIManager.initialize(new requests.RequestQueue(), app.di3.DeviceServicesModule.INSTANCE.provideAppInfo(this),
                developerInfo(),
                userAcct, !SettingsDataStoreKt.getBaseUrlSync(dataStore).startsWith("https"), this, notificationCenter, appPrefs);
        // Its answers (the award requests': walk-ins, scans) carry points for the profile too.
        app.api.APIManager.getInstance().addCommonHandler(new app.points.PointsResponseHandler(screenGlobals.profilePoints));
        // The newer API client (ScreenGlobals.apiManagerV2) that the shopping lists and their taxonomy send through.
        com.melmetro.fetchers.api.APIManager.initialize(com.melmetro.fetchers.network.NetworkManager.createDefaultNetworkManager(this,
                userAcct, deviceInfo, screenGlobals.appInfo, new com.melmetro.app.controllers.NetworkStatsCounter(), false),
                screenGlobals.appInfo, developerInfo(), userAcct, !SettingsDataStoreKt.getBaseUrlSync(dataStore).startsWith("https"),
                this, notificationCenter, new LibPreferences(this), screenGlobals.logger);
        screenGlobals.apiManagerV2 = com.melmetro.fetchers.api.APIManager.getInstance();
        userAccountHolder.initialize(userAccountDataSource, profileInfo);
        initRetrofitUtils();
        // The GPS walk-ins: the location stack, the watcher of nearby stores and the controller it notifies.
        com.melmetro.app.util.MelmetroAppStateProvider.initialize(appActivityManager, notificationCenter);
        app.sdk.SdkHolder.initialize(this, com.melmetro.app.util.MelmetroAppStateProvider.getInstance(), null);
        // The presence SDK (its beacon sensor and zone detector) that the beacon detector screen reads and starts.
        screenGlobals.presenceSDKClient = new com.melmetro.sdk.presence.PresenceSDKClient.Builder(this, screenGlobals.appInfo.getAppId()).build();
        skLocMan = screenGlobals.skLocationManager;
        // The stores near the device for a product's details (OfferDetailsViewModel), by the distance from the last fix.
        screenGlobals.distanceCalculator = new location.DistanceCalculator(skLocMan, this);
        screenGlobals.nearbyLocationsManager = new location.NearbyLocationsManager(screenGlobals.distanceCalculator, notificationCenter);
        locNotifier = locationNotifier = screenGlobals.locationNotifier;
        // The near-store alerts in the background: the background service starts it, the geofence entries reach it.
        if (screenGlobals.debugLogManager == null) screenGlobals.debugLogManager = new com.melmetro.app.debug.DebugLogManager();
        geofenceManager = screenGlobals.geofenceManager = new GeofenceManager(this, debugMode(), alarmScheduler, apiManager, appActivityManager,
                appPrefs, clientFlagsManager, screenGlobals.debugLogManager, deviceInfo,
                new com.melmetro.app.location.SKActivityRecognitionManager(this), skLocMan, notificationCenter, userAcct);
        storeNearbyNotifier = new com.melmetro.app.location.StoreNearbyNotifier(locNotifier, apiManager, clientFlagsManager, logger, deviceInfo, notificationCenter);
        gpsCheckinController = new com.melmetro.app.location.GPSCheckinController(apiManager, storeNearbyNotifier, notificationCenter, deviceInfo, clientFlagsManager, this, skLocMan, logger, appActivityManager);
        // The places SDK's visit tracking: configured for the account's user, started where location is allowed.
        fourSquareLocationTracker.onApplicationCreate();
        fourSquareLocationTracker.startSdk();
        // The zone walk-ins: the walk-in controller's geofence sensor on the SDK client, and the nearby campaigns whose
        // zones (entered by geofence, Wi-Fi or BLE) lead to a walk-in.
        screenGlobals.walkinController.startGeofenceSensor();
        bleCampaignController = screenGlobals.bleCampaignController = new BleCampaignController(this, new com.melmetro.app.util.Clock(),
                userAcct, appPrefs, screenGlobals.walkinController, appActivityManager, notificationCenter,
                screenGlobals.firstUseControllerV2, screenGlobals.eventLogger);
        // The offline entity store (its syncs send the last location) and the redeemed rewards it keeps.
        screenGlobals.offlineDataStore = new com.melmetro.app.offline.OfflineDataStore(this, apiManager, locationNotifier, imageManager,
                clientFlagsManager, new java.util.HashMap<String, String[]>(), logger);
        // The ultrasonic walk-ins: a recording thread hands the microphone to the presence detector (its native engine), whose
        // codes the presence controller matches with the transmitters of the offline store and checks in through its walk-in
        // controller; it starts listening when the app comes to the foreground. Their developer log (logging.dev) is the
        // one the presence SDK sets up, with logging off.
        com.melmetro.logging.dev.Logger.initialize(() -> false, this, userAcct.getUserId());
        // The chains' infos (favourites) that tiles read and a logout clears, loaded from the database.
        com.melmetro.app.database.chainInfo.ChainInfoManager.INSTANCE.init();
        screenGlobals.chainDataSource = new com.melmetro.app.chains.ChainDataSource(screenGlobals.offlineDataStore, notificationCenter, locationNotifier);
        screenGlobals.userAcquisitionReporter = new com.melmetro.app.logging.UserAcquisitionReporter(this, deviceInfo, apiManager, notificationCenter);
        screenGlobals.transmittersDataSource = new com.melmetro.app.presence.UltrasonicTransmittersDataSource(locationNotifier,
                screenGlobals.offlineDataStore, clientFlagsManager, notificationCenter);
        com.melmetro.app.presence.PresenceDetector presenceDetector = new com.melmetro.app.presence.PresenceDetector(
                new AssetBundleLoader(getPackageName(), this), debugMode(), appActivityManager);
        app.telephony.SignalStateListener callStateListener = new app.telephony.SignalStateListener(new app.telephony.CallStateMonitor(
                (android.telephony.TelephonyManager) getSystemService(TELEPHONY_SERVICE), screenGlobals.dialogsManager));
        com.melmetro.app.presence.PresenceRecorder presenceRecorder = new com.melmetro.app.presence.PresenceRecorder(this, presenceDetector,
                callStateListener, new com.melmetro.app.presence.AudioRecordConfig(com.melmetro.app.presence.PresenceRecorder.sampleRate,
                android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, com.melmetro.app.presence.PresenceRecorder.frameSize));
        callStateListener.addListener(presenceRecorder);
        callStateListener.start();
        presenceRecorder.recordingThread = presenceRecorder.new RecordingThread();
        presenceRecorder.recordingThread.start();
        screenGlobals.presenceController = new com.melmetro.app.presence.PresenceController(this, presenceRecorder, locationNotifier,
                notificationCenter, presenceDetector, screenGlobals.transmittersDataSource, deviceInfo, new com.melmetro.app.util.Clock(),
                debugFileName, logger, userAcct, clientFlagsManager, new com.melmetro.app.presence.WalkinController(new com.melmetro.app.util.Clock(),
                userAcct, awardsManager, new HashMap<String, java.io.Serializable>(), screenGlobals.chainDataSource, clientFlagsManager,
                notificationCenter, screenGlobals.userAcquisitionReporter, logger));
        // The more screen's signal view, over the presence controller and its recorder.
        skSignalViewFactory = screenGlobals.skSignalViewFactory = new app.dialog.SignalViewFactory(notificationCenter,
                buttonDrawableFactory, screenGlobals.presenceController, presenceRecorder);
        redeemedRewardsDatasource = screenGlobals.redeemedRewardsDatasource = new com.melmetro.app.rewards.RedeemedRewardsDatasource(
                screenGlobals.offlineDataStore, apiManager, notificationCenter, clientFlagsManager, logger, this);
        // The product scan data and the widget tiles that every feed adapter reads.
        screenGlobals.offlineScanManager = new app.scanning.OfflineScanManager(this, screenGlobals.offlineDataStore,
                notificationCenter, awardsManager, userAcct, screenGlobals.eventLogger);
        screenGlobals.widgetDataManager = new app.dialog.WidgetDataManager(notificationCenter);
        screenGlobals.scanDataSource = new com.melmetro.app.products.ScanDataSource(screenGlobals.offlineDataStore, notificationCenter,
                locationNotifier, apiManager, clientFlagsManager, awardsManager, userAcct, alertFactory, logger);
        // The shopping lists (kept in the offline store) and the taxonomy that groups their entries.
        screenGlobals.taxonomyDataSource = new com.melmetro.app.shoppinglists.TaxonomyDataSource(this, screenGlobals.apiManagerV2, notificationCenter);
        screenGlobals.shoppingListDataSource = new com.melmetro.app.shoppinglists.ShoppingListDataSource(this, screenGlobals.appPrefs, clientFlagsManager,
                notificationCenter, screenGlobals.offlineDataStore, profileInfo, screenGlobals.taxonomyDataSource, userAcct);
        screenGlobals.shoppingListDataSource.setApiManagerV2(screenGlobals.apiManagerV2);
        // The debug settings switch the API environment through this event.
        notificationCenter.addSyncObserver(this, RESET_ENVIRONMENT_EVENT);
        // The client log's session ends with the app's (SKLogger.endSession: saves the records to disk and uploads them).
        notificationCenter.addSyncObserver(this, AppActivityManager.EVENT_SESSION_END);
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> arguments) {
        if (RESET_ENVIRONMENT_EVENT.equals(notificationName) && arguments != null) {
            resetEnvironment((String) arguments.get("change_environment"), (String) arguments.get("env_authority"));
        } else if (AppActivityManager.EVENT_SESSION_END.equals(notificationName)) {
            logger.endSession();
        }
    }

    /**
     * Points the API at another environment: the authority stored in the settings data store is
     * what the network module builds the base URL from. The name is kept for the debug screens.
     */
    public void resetEnvironment(String environment, String authority) {
        if (authority == null || authority.isEmpty()) {
            return;
        }
        SettingsDataStoreKt.setAuthoritySync(dataStore, authority);
        apiManager.setDomain(authority);
        // The client logs go to the same host (SKDiskLogger took the domain when the component built it).
        logger.skDiskLogger.domain = authority;
        logger.presenceDetailLogger.domain = authority;
        environmentName = environment;
        initRetrofitUtils();
    }

    /**
     * The Retrofit client of the older API calls (SKAPIRetrofit), its headers built from the device and the account, and
     * the endpoints of the award requests' client at the same host.
     */
    private void initRetrofitUtils() {
        String authority = getAuthority();
        // Until an API host is set (resetEnvironment) there is nothing to build the client for.
        if (authority == null || authority.isEmpty()) {
            return;
        }
        com.melmetro.app.util.RetrofitUtils.initialize(authority, userAcct, deviceInfo,
                developerInfo(),
                app.di3.DeviceServicesModule.INSTANCE.provideAppInfo(this),
                new com.melmetro.app.util.LocationInfo().locationProvider(), dataStore, false);
        // The award requests' client (AwardsManager: walk-ins, scans) finds the SKAPIEndpoints table at this host.
        app.api.APIManager.addApiEndpoints(com.melmetro.fetchers.api.RequestDomainId.MELMETRO_APP, authority,
                com.melmetro.app.fetchers.api.SKAPIEndpoints.SKAPIEndpointsMap);
        // So does the newer API client (ScreenGlobals.apiManagerV2), with the same table in its raw form.
        com.melmetro.fetchers.api.APIManager.addApis(authority, java.util.Collections.singletonList(com.melmetro.app.R.raw.skapi));
    }

    /** The app's API secret and key, as each API client signs its requests with them. */
    private static DeveloperInfo developerInfo() {
        return new DeveloperInfo(DeveloperInfo.MELMETRO_APP_SECRET.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                app.injection2.ApiKeyFactory.provideApiKey());
    }

    /** The API host the app talks to, as kept in the settings data store. */
    public String getAuthority() {
        try {
            return SettingsDataStoreKt.getAuthoritySync(dataStore);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public ScreenGlobals getScreenGlobals() {
        return screenGlobals;
    }

    public UserAccount getUserAcct() {
        return userAcct;
    }

    public ProfileInfoManager getProfileInfo() {
        return profileInfo;
    }

    /** The account's personalization (popular stores for first use) that the profile screen refreshes. */
    public com.melmetro.app.account.AccountSession getCustomizeProfileController() {
        return screenGlobals.accountSession;
    }

    /** The completed lookbook quizzes of the signed-in user, made on first use. */
    public QuizQueueManager getQuizDataManager() {
        if (quizDataManager == null) {
            quizDataManager = new QuizQueueManager(notificationCenter, this, screenGlobals.userAccount);
        }
        return quizDataManager;
    }

    /** True for a debuggable build. */
    public boolean debugMode() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The debug switch for the new lookbook screen, kept in the settings data store. */
    public Flow<Boolean> getNewLookbookEnabledFlow() {
        return SettingsDataStoreKt.getNewLookbookEnabledFlow(this);
    }

    public void setNewLookbookVisibility(boolean enabled) {
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> SettingsDataStoreKt.setNewLookbookStatus(this, enabled, continuation));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
