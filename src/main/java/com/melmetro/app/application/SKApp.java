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
    public ProfileInfo profileInfo;
    private QuizQueueManager quizDataManager;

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
        super.onCreate();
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
        AppConfig.attach(screenGlobals.clientFlagsManager);
        // The debug settings switch the API environment through this event.
        notificationCenter.addSyncObserver(this, RESET_ENVIRONMENT_EVENT);
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> arguments) {
        if (RESET_ENVIRONMENT_EVENT.equals(notificationName) && arguments != null) {
            resetEnvironment((String) arguments.get("change_environment"), (String) arguments.get("env_authority"));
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
        environmentName = environment;
    }

    public ScreenGlobals getScreenGlobals() {
        return screenGlobals;
    }

    public UserAccount getUserAcct() {
        return userAcct;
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
