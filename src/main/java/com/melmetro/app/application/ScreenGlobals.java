/*
 * Holds the app-wide controllers, data sources, factories and helpers that screens read, gathered
 * in one object of public, mutable fields. It has no constructor or methods, so every field except
 * offerProductFamilies starts as null until the code that builds the object assigns it, and any
 * holder of the object can read or replace a field at any time. Several fields hold the same type
 * under a second name for screens written against other interfaces; per the comments on them those
 * pairs share one instance, but nothing here ties them together, so setting one field of a pair
 * leaves its partner unchanged.
 */
package com.melmetro.app.application;

import android.util.DisplayMetrics;

import com.melmetro.app.SKPersistentCache.APICache;
import com.melmetro.app.account.Authenticator;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.campaigns.BleCampaignController;
import com.melmetro.app.chains.ChainDataSource;
import com.melmetro.app.contacts.DeviceContactsSyncer;
import com.melmetro.app.contacts.SKContactsDatabase;
import com.melmetro.app.contacts.SKContactsDatabaseSyncObserver;
import com.melmetro.app.contacts.SMSSender;
import com.melmetro.app.controllers.BCListDataSource;
import com.melmetro.app.controllers.BadgeManager;
import com.melmetro.app.controllers.CameraHelper;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.controllers.SKDeskIntegrationController;
import com.melmetro.app.cpg.LocationDataSource;
import com.melmetro.app.deals.DealsDataSource;
import com.melmetro.app.debug.DebugLogManager;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.certificates.CertificatesManager;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.ftue.FtueStateManager;
import com.melmetro.app.gcm.GCMLifeCycle;
import com.melmetro.app.geofencing.GeofenceManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.leftnav.NavigationBarDataSource;
import com.melmetro.app.localNotificationCenter.LocalNotificationCenter;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.location.NearbyLocationsDataSource;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.ScreenUIPerformanceLogger;
import com.melmetro.app.logging.UserAcquisitionReporter;
import com.melmetro.app.lookbooks.InstantBonusAwarder;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;
import com.melmetro.app.offline.OfflineDataStore;
import com.melmetro.app.overlays.actionhandlers.OverlayActionConfigurator;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.presence.PresenceController;
import com.melmetro.app.presence.UltrasonicTransmittersDataSource;
import com.melmetro.app.products.PostScanNotificationController;
import com.melmetro.app.products.ProductsDataSource;
import com.melmetro.app.products.ReceiptScanDataSource;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.products.ScansHiddenTilesManager;
import com.melmetro.app.queue.SKPersistentQueue;
import com.melmetro.app.registration.GooglePlusConnectController;
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.shoppinglists.ShoppingListDataSource;
import com.melmetro.app.shoppinglists.TaxonomyDataSource;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.storycards.StoryCardDataSource;
import com.melmetro.app.tabs.SelectCityDataSource;
import com.melmetro.app.telephony.SKTelephonyManager;
import com.melmetro.app.tracking.TrackingUrlManager;
import com.melmetro.app.updates.ActivityDataSource;
import com.melmetro.app.url.IURLDispatcherCallback;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TextStyleConfigurator;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.video.VideoController;
import app.dialog.SignalViewFactory;
import com.melmetro.sdk.presence.PresenceSDKClient;

/**
 * 
 * Holds shared information and controllers that screens may need.
 * 
 */
public class ScreenGlobals {
    public IURLDispatcherCallback dispatcherCallback;
    public AlertViewFactory alertFactory;
    /**
     * Same DialogsManager type as dialogController below; assign both when one is set so screens
     * reading either name get the same manager.
     */
    public com.melmetro.app.application.dialog.DialogsManager dialogsManager;
    public SKBitmapFactory bitmapFactory;
    /**
     * apiManager and apiManagerV2 are different classes from different packages, so moving a
     * screen from one field to the other changes which API class it calls.
     */
    public APIManager apiManager;
    /**
     * This and apiAwardQueueController share the SKPersistentQueue type; nothing here links either
     * field to a role, so each holds whatever queue the builder assigns.
     */
    public SKPersistentQueue apiRequestQueueController;
    public SKPersistentQueue apiAwardQueueController;
    public AppActivityManager appActivityManager;
    public com.melmetro.fetchers.api.APIManager apiManagerV2;
    public APICache apiCache;
    public AppInfo appInfo;
    public Authenticator authenticator;
    public LocationNotifier locationNotifier;
    /** The device's location manager that the location notifier, SKApp's walk-ins and geofences share. */
    public com.melmetro.app.location.SKLocationManager skLocationManager;
    public UltrasonicTransmittersDataSource transmittersDataSource;
    /**
     * presenceController and presenceSDKClient are distinct types, one from the app package and
     * one from the sdk package.
     */
    public PresenceController presenceController;
    public PresenceSDKClient presenceSDKClient;
    /** The zone (geofence, Wi-Fi, BLE) walk-ins; built by the DI component. */
    public app.presence.WalkinController walkinController;
    /**
     * The SKLogger whose persistent events are buffered in memory, written to disk in batches, and
     * uploaded by its timer, its endSession call and its network listener.
     */
    public SKLogger logger;
    /**
     * A separate EventLogger type, not a view of logger; records sent here do not go through the
     * SKLogger buffers.
     */
    public EventLogger eventLogger;
    public SoundManager soundManager;
    /** The same player as soundManager, under the type the overlays use. */
    public sound.SoundPlayer soundPlayer;
    /** The overlay class/key tables (OverlayInfo.getInstance()). */
    public com.melmetro.app.overlays.OverlayInfo overlayInfo;
    public UserAccount userAccount;
    public UserAccountDataSource userAccountDataSource;
    /**
     * Same AppPreferences type as preferences below, which its comment says is the same object;
     * keep the two in step.
     */
    public AppPreferences appPrefs;
    public TextStyleConfigurator textStyleConfigurator;
    public ProductsDataSource productsDataSource;
    public ScanDataSource scanDataSource;
    public NearbyLocationsDataSource nearbyLocationsDataSource;
    public FBConnectController fbConnectController;
    public GooglePlusConnectController googlePlusConnectController;
    public OverlayActionConfigurator overlayActionConfigurator;
    public NotificationCenter notificationCenter;
    public SelectCityDataSource selectCityDataSource;
    public DeveloperInfo developerInfo;
    public ProfilePoints profilePoints;
    public BadgeManager badgeManager;
    public OfflineDataStore offlineDataStore;
    public ProfileInfoManager profileInfo;
    public ReceiptScanDataSource receiptScanDataSource;
    public LocationDataSource locationDataSource;
    public ChainDataSource chainDataSource;
    public StoriesDataSource storiesDataSource;
    public BitmapHelpers bitmapHelpers;
    public ViewBuilder viewBuilder;
    public DebugLogManager debugLogManager;
    public TrackingUrlManager trackingUrlManager;
    public UserAcquisitionReporter userAcquisitionReporter;
    public ClientFlagsManager clientFlagsManager;
    public AwardsManager awardsManager;
    public ImageManager imageManager;
    public AppLaunchController appLaunchController;
    public GeofenceManager geofenceManager;
    public DeviceContactsSyncer deviceContactsSyncer;
    public SKTelephonyManager telephonyManager;
    /**
     * Holds the nested factory type of CameraHelper, not a CameraHelper itself.
     */
    public CameraHelper.CameraHelperFactory cameraHelperFactory;
    public SMSSender smsSender;
    public ShoppingListDataSource shoppingListDataSource;
    public TaxonomyDataSource taxonomyDataSource;
    public SKDeskIntegrationController skDeskIntegrationController;
    public SKContactsDatabase skContactsDatabase;
    public SKContactsDatabaseSyncObserver skContactsDatabaseSyncObserver;
    public ButtonDrawableFactory buttonDrawableFactory;
    public RewardsDataController rewardsDataController;
    /**
     * Android DisplayMetrics with whatever values were assigned; nothing here refreshes them on a
     * configuration change.
     */
    public DisplayMetrics displayMetrics;
    public PhoneVerificationController phoneVerificationController;
    public com.melmetro.app.controllers.PhoneVerificationRouter phoneVerificationRouter;
    public NavigationBarDataSource navigationBarDataSource;
    public SignalViewFactory skSignalViewFactory;
    public StoryCardDataSource storyCardDataSource;
    public ActivityDataSource activityDataSource;
    public LocalNotificationCenter localNotificationCenter;
    public VideoController videoController;
    public CertificatesManager certificatesManager;
    public AlarmScheduler alarmScheduler;
    public NewUserScanBonusFlowController newUserScanBonusFlowController;
    public InstantBonusAwarder instantBonusAwarder;
    public BleCampaignController bleCampaignController;
    public RedeemedRewardsDatasource redeemedRewardsDatasource;
    public ScansHiddenTilesManager scansHiddenTilesManager;
    public FirstUseController firstUseController;
    /**
     * firstUseController and firstUseControllerV2 are different types, so each screen works with
     * whichever one it reads.
     */
    public com.melmetro.app.launch.FirstUseControllerV2 firstUseControllerV2;
    public DealsDataSource dealsDataSource;
    public com.melmetro.app.books.UserBooksDataSource userBooksDataSource;
    public com.melmetro.app.offers.OffersDataSource offersDataSource;
    public GCMLifeCycle gcmLifeCycle;
    public ScreenTransitionPerformanceLogger screenTransitionPerformanceLogger;
    public ScreenUIPerformanceLogger screenUIPerformanceLogger;
    /**
     * urlDispatcherFactory and urlHandler hold different factory types; both are kept, and which
     * one a screen uses depends on the field it reads.
     */
    public URLDispatcherFactory urlDispatcherFactory;
    /** Binds overlay buttons to their actions (deep links, dismiss) for the app/ overlays. */
    public app.overlay7.OverlayActionBinder overlayActionBinder;
    /** Saves offer details (from feed tiles) to the local database for the product detail screens. */
    public com.melmetro.productdetail.repository.OfferDetailsRepository offerDetailsRepository;
    /** The deep-link router factory (sk:// and app links) that newer screens open URLs through. */
    public com.melmetro.app.url.UrlRouterFactory urlHandler;
    /**
     * {@link com.melmetro.app.application.AppInfo AppInfo} has everything app specific. DeviceInfo
     * is for queries specific to the device.
     */
    public DeviceInfo deviceInfo;
    public BCListDataSource bcListDataSource;
    public MelmetroRemoteConfig remoteConfig;
    public UnlockReceiptManager unlockReceiptManager;
    public FtueStateManager ftueStateManager;
    public PostScanNotificationController postScanNotificationController;
    /**
     * The same controllers under the names that screens written against AppDependencies read;
     * each is the same object as its counterpart above where one exists.
     */
    public AppPreferences preferences;
    public com.melmetro.app.account.AccountSession accountSession;
    /**
     * Second name for the DialogsManager type held by dialogsManager.
     */
    public com.melmetro.app.application.dialog.DialogsManager dialogController;
    /**
     * Second name for the FtueStateManager type held by ftueStateManager.
     */
    public FtueStateManager ftueController;
    /**
     * Second name for the type of screenTransitionPerformanceLogger; uiPerformanceLogger below is
     * a different type from screenUIPerformanceLogger.
     */
    public ScreenTransitionPerformanceLogger screenTransitionLogger;
    /** The newer screen timer that ScreenLogger takes (receipt scan screens). */
    public com.melmetro.app.logging.UiEventTimer uiPerformanceLogger;
    /**
     * Second name for the type of skDeskIntegrationController.
     */
    public SKDeskIntegrationController deskIntegrationController;
    public com.melmetro.app.registration.GoogleSignInController googleSignInController;
    public com.melmetro.app.account.CredentialStorageController credentialStorageController;
    /**
     * locationRepository and locationRepository2 are distinct types from different packages, not
     * two copies of one repository.
     */
    public com.melmetro.common.location.LocationRepository locationRepository;
    public app.stories.StoryManager storyManager;
    public com.melmetro.app.products.ProductManager productManager;
    public app.scanning.OfflineScanManager offlineScanManager;
    public com.melmetro.app.store.OnlineStoreVisitManager onlineStoreVisitManager;
    public storycard.StoryCardSaveController storyCardSaveController;
    public app.location2.LocationRepository2 locationRepository2;
    /**
     * Holds a DebugLogBuffer, a different type from debugLogManager's DebugLogManager.
     */
    public com.melmetro.app.debug.DebugLogBuffer debugSettings;
    public com.melmetro.app.util.SKInternalFeedbackButtonHelper feedbackButtonHelper;
    public location.DistanceCalculator distanceCalculator;
    public location.NearbyLocationsManager nearbyLocationsManager;
    public com.melmetro.app.products.ProductCategoryMap productCategoryMap;
    /** Product family ids of the offers currently active for the user (read by the offer details interop). */
    public java.util.Set<String> offerProductFamilies = new java.util.HashSet<String>();
    public app.dialog.WidgetDataManager widgetDataManager;
    public account.auth.AuthFlowController authFlowController;
    public app.gcm.GcmController gcmController;
    public com.melmetro.app.activities.ScreenTracker screenTracker;
    /** The profile (same object as profileInfo) and the account (same as userAccount) under the names later screens read. */
    public ProfileInfoManager homeController;
    public UserAccount accountController;
    public com.melmetro.app.util.FrameConfigurator frameConfigurator;
    public com.melmetro.app.offers.SavedOffersDataSource savedOffersDataSource;
    public com.melmetro.app.offers.SavedStoresDataSource savedStoresDataSource;
    /**
     * Holds the nested factory type of SavedBooksDataSource; savedOffersDataSource and
     * savedStoresDataSource above hold data sources directly.
     */
    public com.melmetro.app.books.SavedBooksDataSource.SavedBooksDataSourceFactory savedBooksDataSourceFactory;
    public com.melmetro.app.controllers.BCEnrollmentController bcEnrollmentController;
    public com.melmetro.app.controllers.OfferLogger offerLogger;
    /**
     * Like the next field, this holds a nested factory type rather than the controller or adapter
     * it is named after.
     */
    public com.melmetro.app.offers.OfferCardController.OfferCardControllerFactory offerCardControllerFactory;
    public com.melmetro.app.offers.HorizontalOffersAdapter.HorizontalOffersAdapterFactory horizontalOffersAdapterFactory;
}
