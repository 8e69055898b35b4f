/*
 * Groups long-lived application objects as public mutable fields so code can reach them through
 * one holder. The class declares no constructor or methods, so every field is null until code
 * outside this class assigns it, and readers must not assume any field is set.
 */
package com.melmetro.app.application;

import android.util.DisplayMetrics;

import com.melmetro.app.SKPersistentCache.APICache;
import com.melmetro.app.account.CredentialStorageController;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.SKDeskIntegrationController;
import com.melmetro.app.fetchers.certificates.CertificatesManager;
import com.melmetro.app.launch.FirstUseControllerV2;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.model.StoreListManager;
import com.melmetro.app.products.PostScanNotificationController;
import com.melmetro.app.registration.GoogleSignInController;
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig;
import com.melmetro.app.tracking.TrackingUrlManager;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKInternalFeedbackButtonHelper;
import com.melmetro.app.util.TextStyleConfigurator;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.video.VideoController;
import com.melmetro.common.location.LocationRepository;
import com.melmetro.productdetail.repository.OfferDetailsRepository;
import com.melmetro.app.lookbooks.InstantBonusAwarder;
import com.melmetro.app.store.OnlineStoreVisitManager;
import com.melmetro.app.controllers.PhoneVerificationRouter;
import com.melmetro.app.products.ProductManager;
import com.melmetro.app.products.ProductCategoryMap;
import com.melmetro.app.campaigns.BleCampaignController;
import com.melmetro.app.controllers.BadgeController;
import com.melmetro.app.controllers.session.SessionController;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.debug.DebugLogBuffer;
import com.melmetro.app.ftue.FtueStateManager;
import com.melmetro.app.logging.UiEventTimer;
import com.melmetro.app.logging.AcquisitionEventLogger;
import com.melmetro.app.url.UrlInterceptor;
import com.melmetro.app.url.UrlRouterFactory;
import com.melmetro.app.account.AccountSession;
import com.melmetro.network.SessionCredentials;
import media.MediaLoader;
import location.NearbyLocationsManager;
import location.DistanceCalculator;
import app.dialog.WidgetDataManager;
import app.dialog.SignalViewFactory;
import app.location2.LocationRepository2;
import app.offline.LocationTracker;
import app.overlay7.OverlayActionBinder;
import app.presence.PresenceController;
import app.presence.WalkinController;
import com.melmetro.app.points.ProfilePoints;
import app.gcm.GcmController;
import app.stories.StoryManager;
import app.telephony.CallStateMonitor;
import app.scanning.OfflineScanManager;
import account.auth.AuthFlowController;
import storycard.StoryCardSaveController;
import rewards.RedeemedRewardsDatasource;
import rewards.RewardCatalog;
import sound.SoundPlayer;
import graphics.BitmapHelpers;
import graphics.ButtonFactory;
import sync.SyncManager2;

// Holder for application-wide dependencies.
public class AppDependencies {
    public InstantBonusAwarder instantBonusAwarder;
    public MediaLoader mediaLoader;
    public LocationTracker locationTracker;
    public NearbyLocationsManager nearbyLocationsManager;
    public OnlineStoreVisitManager onlineStoreVisitManager;
    public DistanceCalculator distanceCalculator;
    /**
     * This is the same NotificationCenter type that SaveStateManager posts save-state events
     * through and subscribes to for UserAccountIdChangedEvent.
     */
    public NotificationCenter notificationCenter;
    public OverlayActionBinder overlayActionBinder;
    public ProfilePoints profilePoints;
    public PhoneVerificationRouter phoneVerificationRouter;
    public PostScanNotificationController postScanNotificationController;
    public WidgetDataManager widgetDataManager;
    public ProductManager productManager;
    /**
     * AppActivityManager is a same-package type, like AppLaunchController, SessionManager,
     * AppPreferences, DeveloperInfo, FbConnectFlowController and
     * OfflineEducationV3PromoConfigurator, which is why none of them has an import line.
     */
    public AppActivityManager appActivityManager;
    public GcmController gcmController;
    public PresenceController presenceController;
    public WalkinController walkinController;
    public StoryManager storyManager;
    public ScreenTransitionPerformanceLogger screenTransitionLogger;
    public UiEventTimer uiEventTimer;
    public SKDeskIntegrationController deskIntegrationController;
    public OfflineEducationV3PromoConfigurator offlineEducationPromoConfigurator;
    public RewardCatalog rewardCatalog;
    public CallStateMonitor callStateMonitor;
    public SoundPlayer soundPlayer;
    public OfflineScanManager offlineScanManager;
    public APICache apiCache;
    public StoryCardSaveController storyCardSaveController;
    /**
     * Named campaignManager, but its type is BleCampaignController.
     */
    public BleCampaignController campaignManager;
    public ProductCategoryMap productCategoryMap;
    public AlarmScheduler alarmScheduler;
    public TextStyleConfigurator textStyleConfigurator;
    /**
     * Named dialogController, but its type is DialogsManager.
     */
    public DialogsManager dialogController;
    public TrackingUrlManager trackingUrlManager;
    /**
     * Named sessionState, but its type is SessionManager; go by the type when wiring it.
     */
    public SessionManager sessionState;
    public UrlRouterFactory urlRouterFactory;
    /**
     * Named networkClient, but it holds SessionCredentials rather than a client object.
     */
    public SessionCredentials networkClient;
    public AccountSession accountSession;
    /**
     * Holds a DeveloperInfo, the type that ApiClientFactory builds from a key byte array and a key
     * string.
     */
    public DeveloperInfo apiCredentials;
    /**
     * UserAccountDataSource is the type that CrashlyticsLogger queries for the country id, which
     * decides whether crash reporting starts.
     */
    public UserAccountDataSource userAccountDataSource;
    public AppLaunchController appLaunchController;
    public AcquisitionEventLogger acquisitionEventLogger;
    /**
     * AppPreferences is where CrashlyticsLogger stores and reads the crashlytics_permission,
     * crashlytics_permission_recorded and first_use_completed flags.
     */
    public AppPreferences preferences;
    public ViewBuilder viewBuilder;
    public AwardsManager awardsManager;
    /**
     * This is one of two location repository fields with different types: this one is
     * LocationRepository2, while locationRepository below is
     * com.melmetro.common.location.LocationRepository.
     */
    public LocationRepository2 locationRepository2;
    public BadgeController badgeController;
    public VideoController videoController;
    public BitmapHelpers bitmapHelpers;
    public SignalViewFactory signalViewFactory;
    public ButtonFactory buttonFactory;
    public RedeemedRewardsDatasource redeemedRewardsDatasource;
    public SessionController sessionController;
    public SKInternalFeedbackButtonHelper feedbackButtonHelper;
    public CertificatesManager certificatesManager;
    /**
     * Named ftueController, but its type is FtueStateManager.
     */
    public FtueStateManager ftueController;
    public CredentialStorageController credentialStorageController;
    public UnlockReceiptManager unlockReceiptManager;
    /**
     * Named debugSettings, but its type is DebugLogBuffer.
     */
    public DebugLogBuffer debugSettings;
    public StoreListManager storeListManager;
    /**
     * This is separate from fbConnectController below, which has type FBConnectController; the two
     * fields are not interchangeable.
     */
    public FbConnectFlowController fbConnectFlowController;
    public MelmetroRemoteConfig remoteConfig;
    public DisplayMetrics displayMetrics;
    public LocationRepository locationRepository;
    public FBConnectController fbConnectController;
    public OfferDetailsRepository offerDetailsRepository;
    public FirstUseControllerV2 firstUseController;
    /**
     * UserAccount sits beside accountSession, userAccountDataSource and
     * credentialStorageController; each is a separate type and is assigned separately.
     */
    public UserAccount userAccount;
    public AuthFlowController authFlowController;
    /**
     * Named syncManager, but its type is SyncManager2 from the sync package.
     */
    public SyncManager2 syncManager;
    public GoogleSignInController googleSignInController;
    public UrlInterceptor urlInterceptor;
}
