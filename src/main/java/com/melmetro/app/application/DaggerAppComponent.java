package com.melmetro.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.melmetro.app.account.AccountStateFactory;
import com.melmetro.app.account.UserAccountHolder;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.activities.home.HomeActivityInjector;
import com.melmetro.app.activities.home.HomeActivity_MembersInjector;
import com.melmetro.app.activities.splash.SplashActivity;
import com.melmetro.app.activities.splash.SplashActivityInjector;
import com.melmetro.app.activities.splash.SplashRepositoryFactory;
import com.melmetro.app.activities.splash.SplashScreenRepository;
import com.melmetro.app.activities.splash.SplashViewModel;
import com.melmetro.app.activities.splash.SplashViewModelFactory;
import com.melmetro.app.ftue.FtueStateManager_Factory;
import com.melmetro.app.launch.FirstUseControllerV2;
import com.melmetro.app.launch.FirstUseControllerV2Factory;
import com.melmetro.app.launch.BirthdateViewModelMembersInjector;
import com.melmetro.app.launch.GetStartedScreenComponent;
import com.melmetro.app.launch.MoburstBirthdateScreen;
import com.melmetro.app.launch.MoburstBirthdateScreenComponent;
import com.melmetro.app.launch.MoburstGetStartedScreen;
import com.melmetro.app.launch.MoburstNotificationScreen;
import com.melmetro.app.launch.MoburstNotificationScreenComponent;
import com.melmetro.app.launch.MoburstNotificationScreenMembersInjector;
import com.melmetro.app.launch.MoburstSignInScreen;
import com.melmetro.app.launch.SignInScreenComponent;
import com.melmetro.app.activities.DeeplinkInvisibleActivity;
import com.melmetro.app.activities.DeeplinkInvisibleActivityInjector;
import com.melmetro.app.activities.MultiScreenActivity;
import com.melmetro.app.activities.MultiScreenActivityInjector;
import androidx.fragment.app.Fragment;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import com.melmetro.app.launch.GetStartedViewModel_Factory;
import com.melmetro.app.launch.MoburstBirthdateViewModel;
import com.melmetro.app.launch.MoburstBirthdateViewModelFactory;
import com.melmetro.app.launch.MoburstGetStartedViewModel;
import com.melmetro.app.launch.MoburstSignInViewModel;
import com.melmetro.app.launch.SignInViewModel_Factory;
import com.braze.Braze;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig;
import com.melmetro.app.remoteconfig.MelmetroRemoteConfigFactory;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NotificationCenter_Factory;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.common.coroutines.IoDispatcherProvider;
import com.melmetro.common.coroutines.MainDispatcherProvider;
import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.datastore.MelmetroDataStoreFactory;
import com.melmetro.network.api.MelmetroLegacyServiceV2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import com.melmetro.network.DeviceInfo2;
import com.melmetro.network.headers.MelmetroAuthenticationFactory;
import com.melmetro.common.device.GetInstallationIdUseCaseFactory;
import com.melmetro.app.points.ProfilePoints;
import app.points.ProfilePointsLoader;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import location.LocationInfo2;
import app.device.NotificationStatusChecker;
import app.di3.DeviceServicesModule;
import app.di3.RepositoryModule;
import app.injection2.ApplicationContextSessionFactory;
import app.injection2.LegacyServiceFactory;
import app.injection2.MoshiConverterFactoryFactory;
import app.injection2.MoshiFactory;
import errors.NetworkErrorMessages;

/**
 * The component tree of ApplicationComponents, written in the shape Dagger generates for it
 * (annotation processing is off in this build): the singleton component holds the application's
 * shared objects and injects SKApp; its activity-retained, activity and view model children give
 * the Hilt activities their injection and their view models.
 */
public final class DaggerAppComponent {
    private DaggerAppComponent() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ApplicationContextModule applicationContextModule;

        private Builder() {
        }

        public Builder contextModule(ApplicationContextModule applicationContextModule) {
            this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
            return this;
        }

        public AppComponent build() {
            Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
            return new SingletonCImpl(applicationContextModule);
        }
    }

    /** The root: singletons of the application, and the entry to the activity-retained children. */
    static final class SingletonCImpl implements AppComponent, SKAppInjector, GeneratedComponent,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
            FragmentGetContextFix.FragmentGetContextFixEntryPoint,
            dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint {
        final ApplicationContextModule applicationContextModule;
        final Provider<Context> contextProvider;
        /** The view models' string and resource lookups (ResourceProvider over the application context). */
        final Provider<app.util.ResourceProvider> resourceProvider;
        final Provider<MelmetroDataStore> melmetroDataStoreProvider;
        final Provider<AppPreferences> appPreferencesProvider;
        final Provider<NotificationCenter> notificationCenterProvider;
        final Provider<AppActivityManager> appActivityManagerProvider;
        final Provider<UserAccountHolder> userAccountHolderProvider;
        final Provider<FirstUseControllerV2> firstUseControllerV2Provider;
        final Provider<MelmetroRemoteConfig> melmetroRemoteConfigProvider;
        final Provider<ScreenGlobals> screenGlobalsProvider;
        final Provider<ProfilePointsLoader> profilePointsLoaderProvider;
        final Provider<DeviceInfo2> deviceInfo2Provider;
        final Provider<LocationInfo2> locationInfo2Provider;
        final Provider<MelmetroLegacyServiceV2> melmetroLegacyServiceV2Provider;
        final Provider<com.melmetro.network.api.MelmetroServiceV2> melmetroServiceV2Provider;
        final Provider<com.melmetro.database.MelmetroRoomDatabase> databaseProvider;
        /** The places SDK's visit tracker (SKApp starts it); its visits are kept in the Room database. */
        final Provider<com.melmetro.app.location.tracker.FourSquareLocationTracker> fourSquareLocationTrackerProvider;
        /** The barcode capture context (BelritraModule), made once under the app's licence key. */
        final Provider<com.belritra.datacapture.core.capture.DataCaptureContext> dataCaptureContextProvider =
                DoubleCheck.provider(app.di3.BelritraModule.INSTANCE::provideCaptureContext);
        /** The JWT service of the newer endpoints (NetworkModule), which the JWT repository takes. */
        final Provider<com.melmetro.network.jwt.JwtAuthService> jwtAuthServiceProvider;
        /** The video players' singletons (PlayerModule, AdLoader) and the account linking client (DeviceServicesModule). */
        final Provider<com.google.android.exoplayer2.source.DefaultMediaSourceFactory> mediaSourceFactoryProvider;
        final Provider<com.google.android.exoplayer2.ExoPlayer> exoPlayerProvider;
        final Provider<com.melmetro.video.AdLoader> adLoaderProvider;
        final Provider<com.microblink.linking.AccountLinkingClient> accountLinkingClientProvider;

        SingletonCImpl(ApplicationContextModule applicationContextModule) {
            this.applicationContextModule = applicationContextModule;
            this.contextProvider = () -> ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule);
            this.resourceProvider = () -> new app.util.ResourceProvider(contextProvider.get());
            this.melmetroDataStoreProvider = DoubleCheck.provider(MelmetroDataStoreFactory.create(contextProvider));
            this.appPreferencesProvider = DoubleCheck.provider(
                    () -> new AppPreferences(contextProvider.get(), melmetroDataStoreProvider.get()));
            this.notificationCenterProvider = DoubleCheck.provider(NotificationCenter_Factory.create());
            this.appActivityManagerProvider = DoubleCheck.provider(AppActivityManagerFactory.create(notificationCenterProvider));
            this.userAccountHolderProvider = DoubleCheck.provider(AccountStateFactory.create());
            this.firstUseControllerV2Provider = DoubleCheck.provider(FirstUseControllerV2Factory.create(
                    appActivityManagerProvider, notificationCenterProvider, appPreferencesProvider, userAccountHolderProvider));
            this.melmetroRemoteConfigProvider = DoubleCheck.provider(MelmetroRemoteConfigFactory.create(
                    IoDispatcherProvider.create()));
            this.deviceInfo2Provider = DoubleCheck.provider(() -> DeviceServicesModule.INSTANCE.provideDeviceInfo(
                    melmetroDataStoreProvider.get(),
                    GetInstallationIdUseCaseFactory.newInstance(melmetroDataStoreProvider.get()),
                    (android.telephony.TelephonyManager) contextProvider.get().getSystemService(Context.TELEPHONY_SERVICE),
                    (android.app.ActivityManager) contextProvider.get().getSystemService(Context.ACTIVITY_SERVICE),
                    android.accounts.AccountManager.get(contextProvider.get()),
                    new NotificationStatusChecker(contextProvider.get(),
                            (android.telephony.TelephonyManager) contextProvider.get().getSystemService(Context.TELEPHONY_SERVICE)),
                    contextProvider.get().getContentResolver(),
                    contextProvider.get().getPackageManager(),
                    appPreferencesProvider.get()));
            this.locationInfo2Provider = DoubleCheck.provider(DeviceServicesModule.INSTANCE::provideLocationInfo);
            Provider<com.melmetro.network.headers.MelmetroAuthentication> authenticationProvider =
                    DoubleCheck.provider(MelmetroAuthenticationFactory.create(melmetroDataStoreProvider, deviceInfo2Provider,
                            DoubleCheck.provider(() -> DeviceServicesModule.INSTANCE.provideAppInfo(contextProvider.get())),
                            locationInfo2Provider,
                            DoubleCheck.provider(() -> DeviceServicesModule.INSTANCE.provideAdvertisingInfo(contextProvider.get())),
                            DoubleCheck.provider(() -> RepositoryModule.INSTANCE.provideAuthRepository(melmetroDataStoreProvider.get()))));
            Provider<retrofit2.converter.moshi.MoshiConverterFactory> converterProvider =
                    DoubleCheck.provider(MoshiConverterFactoryFactory.create(DoubleCheck.provider(MoshiFactory.create())));
            Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider =
                    DoubleCheck.provider(ApplicationContextSessionFactory.create(contextProvider));
            this.melmetroLegacyServiceV2Provider = DoubleCheck.provider(LegacyServiceFactory.create(
                    melmetroDataStoreProvider, authenticationProvider, converterProvider, chuckerProvider));
            // The JWT service, API client and the Retrofit service of the newer endpoints (NetworkModule).
            this.jwtAuthServiceProvider = DoubleCheck.provider(() ->
                    app.injection2.NetworkModule.INSTANCE.provideJwtAuthService(melmetroDataStoreProvider.get(),
                            authenticationProvider.get(), converterProvider.get(), chuckerProvider.get()));
            this.melmetroServiceV2Provider = DoubleCheck.provider(() -> app.injection2.NetworkModule.INSTANCE.provideMelmetroServiceV2(
                    melmetroDataStoreProvider.get(), app.injection2.NetworkModule.INSTANCE.provideOkHttpClient(authenticationProvider.get(),
                            com.melmetro.network.jwt.JwtRetryAuthenticator_Factory.newInstance(
                                    com.melmetro.network.jwt.JwtAuthRepository_Factory.newInstance(melmetroDataStoreProvider.get(),
                                            jwtAuthServiceProvider.get()), melmetroDataStoreProvider.get()),
                            contextProvider.get(), chuckerProvider.get()), converterProvider.get()));
            this.databaseProvider = DoubleCheck.provider(() -> new app.di2.DatabaseModule().provideDatabase(contextProvider.get()));
            this.fourSquareLocationTrackerProvider = DoubleCheck.provider(com.melmetro.app.location.tracker.FourSquareLocationTrackerFactory.create(
                    contextProvider, com.melmetro.common.coroutines.ApplicationScopeModule.INSTANCE::provideApplicationScope,
                    melmetroDataStoreProvider, com.melmetro.app.location.foursquare.FourSquareLocationRepositoryFactory.create(
                            () -> new app.di2.DatabaseModule().provideMelmetroVisitDao(databaseProvider.get())),
                    com.melmetro.common.coroutines.DispatcherModule.INSTANCE::ioDispatcher));
            this.mediaSourceFactoryProvider = DoubleCheck.provider(() ->
                    app.player.PlayerModule.INSTANCE.provideMediaSourceFactory(contextProvider.get()));
            this.exoPlayerProvider = DoubleCheck.provider(() ->
                    app.player.PlayerModule.INSTANCE.providePlayer(contextProvider.get(), mediaSourceFactoryProvider.get()));
            this.adLoaderProvider = DoubleCheck.provider(() -> com.melmetro.video.AdLoaderFactory.newInstance(contextProvider.get(),
                    com.melmetro.common.coroutines.ApplicationScopeModule.INSTANCE.provideApplicationScope()));
            this.accountLinkingClientProvider = DoubleCheck.provider(() ->
                    DeviceServicesModule.INSTANCE.provideAccountLinkingClient(contextProvider.get()));
            this.screenGlobalsProvider = DoubleCheck.provider(this::newScreenGlobals);
            this.profilePointsLoaderProvider = DoubleCheck.provider(() -> new ProfilePointsLoader(
                    notificationCenterProvider.get(), screenGlobalsProvider.get().userAccount,
                    screenGlobalsProvider.get().profilePoints));
        }

        /** The shared controllers that screens read through ScreenGlobals. */
        private ScreenGlobals newScreenGlobals() {
            ScreenGlobals globals = new ScreenGlobals();
            globals.appPrefs = appPreferencesProvider.get();
            globals.notificationCenter = notificationCenterProvider.get();
            globals.appActivityManager = appActivityManagerProvider.get();
            globals.firstUseControllerV2 = firstUseControllerV2Provider.get();
            globals.dialogsManager = app.dialog.factory.DialogFactory.newInstance(globals.appActivityManager, contextProvider.get().getResources());
            globals.remoteConfig = melmetroRemoteConfigProvider.get();
            globals.unlockReceiptManager = new UnlockReceiptManager(globals.appPrefs);
            globals.ftueStateManager = FtueStateManager_Factory.newInstance(globals.appPrefs);
            globals.soundPlayer = new sound.SoundPlayer(globals.appPrefs);
            globals.soundManager = globals.soundPlayer;
            globals.overlayInfo = com.melmetro.app.overlays.OverlayInfo.getInstance();
            globals.textStyleConfigurator = new com.melmetro.app.util.TextStyleConfigurator();
            globals.viewBuilder = new com.melmetro.app.util.ViewBuilder(globals.textStyleConfigurator);
            globals.profilePoints = new ProfilePoints(globals.appPrefs, globals.notificationCenter);
            globals.urlHandler = com.melmetro.app.url.UrlRouterFactoryProvider.newInstance();
            globals.urlDispatcherFactory = new com.melmetro.app.url.URLDispatcherFactory();
            globals.videoController = new com.melmetro.app.video.VideoController(contextProvider.get(),
                    globals.notificationCenter, globals.appPrefs, RepositoryModule.INSTANCE.provideVideoInterop(
                    globals.urlHandler, globals.ftueStateManager, globals.appPrefs, globals.notificationCenter,
                    globals.profilePoints));
            // The account, the device and the legacy logging stack, as the modules in the tree build them.
            Context context = contextProvider.get();
            android.content.res.Resources resources = context.getResources();
            globals.appInfo = new AppInfo(DeviceServicesModule.INSTANCE.provideAppInfo(context).getSecret(), com.melmetro.app.util.AppUtils.getAppName(context),
                    com.melmetro.app.util.AppUtils.getAppVersion(context), DeveloperInfo.MELMETRO_API_KEY, context.getPackageName());
            globals.deviceInfo = new DeviceInfo(resources.getConfiguration(), resources.getDisplayMetrics(),
                    (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE),
                    android.accounts.AccountManager.get(context),
                    (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
                    context.getPackageManager(), context.getContentResolver(), resources, new LibPreferences(context),
                    (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE),
                    new java.io.File(android.os.Environment.getExternalStorageDirectory(), context.getPackageName()).getAbsolutePath(),
                    context, globals.notificationCenter);
            globals.displayMetrics = resources.getDisplayMetrics();
            // The pending walk-in and scan awards (its persistent queue), which the scan manager and walk-ins read.
            globals.awardsManager = new com.melmetro.app.awards.AwardsManager(context, globals.notificationCenter);
            globals.userAccount = com.melmetro.app.account.AccountSettingsFactory.newInstance(
                    DeviceServicesModule.INSTANCE.provideAppInfo(context), globals.appPrefs, globals.notificationCenter,
                    DeviceServicesModule.INSTANCE.provideFirebaseAnalytics(context), melmetroDataStoreProvider.get());
            String authority = null;
            try {
                authority = com.melmetro.datastore.stores.SettingsDataStoreKt.getAuthoritySync(melmetroDataStoreProvider.get());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            boolean disableHttps = !com.melmetro.datastore.stores.SettingsDataStoreKt.getBaseUrlSync(melmetroDataStoreProvider.get()).startsWith("https");
            com.melmetro.app.fetchers.network.NetworkManager networkManager =
                    com.melmetro.app.fetchers.network.NetworkManager.createDefaultNetworkManager(context, globals.userAccount,
                            globals.deviceInfo, globals.appInfo, new com.melmetro.app.controllers.NetworkStatsCounter(), false, false);
            globals.logger = new SKLogger(context, false, networkManager, globals.appInfo, new LibPreferences(context),
                    authority, globals.userAccount, disableHttps, globals.notificationCenter);
            globals.eventLogger = new EventLogger(globals.logger);
            // The account logs its switches (UserAccount.logAccountChange) through the event logger.
            globals.userAccount.setLogger(globals.eventLogger);
            globals.alertFactory = new AlertViewFactory(globals.appActivityManager, resources, context);
            // The drawing helpers, the phone and SMS helpers, the debug log buffer and the product tiles' manager
            // that screens, overlays and the handlers below read.
            globals.buttonDrawableFactory = new com.melmetro.app.graphics.ButtonDrawableFactory(resources);
            globals.textStyleConfigurator = new com.melmetro.app.util.TextStyleConfigurator();
            globals.viewBuilder = new com.melmetro.app.util.ViewBuilder(globals.textStyleConfigurator);
            globals.bitmapFactory = new com.melmetro.app.graphics.SKBitmapFactory(true, 2);
            globals.bitmapHelpers = new com.melmetro.app.graphics.BitmapHelpers(context);
            globals.telephonyManager = new com.melmetro.app.telephony.SKTelephonyManager(
                    (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), globals.alertFactory);
            globals.smsSender = new com.melmetro.app.contacts.SMSSender();
            globals.debugSettings = new com.melmetro.app.debug.DebugLogBuffer();
            globals.productManager = new com.melmetro.app.products.ProductManager(globals.notificationCenter);
            globals.instantBonusAwarder = new com.melmetro.app.lookbooks.InstantBonusAwarder(globals.notificationCenter);
            // The legacy API client; raw/skapi.json is the SKAPIEndpoints table in the form it reads.
            globals.apiManager = new com.melmetro.app.fetchers.api.APIManager(networkManager, globals.appInfo, globals.userAccount,
                    authority, disableHttps, com.melmetro.app.R.raw.skapi, resources, globals.notificationCenter, new LibPreferences(context), globals.logger);
            // The kicks that each answer's common part carries go to the profile's points.
            globals.apiManager.registerHandler(new com.melmetro.app.points.PointsHandler(globals.profilePoints));
            globals.profileInfo = new ProfileInfoManager(globals.apiManager, globals.notificationCenter,
                    new com.melmetro.app.fetchers.image.SKDiskCache(context, 2 * 1024 * 1024), globals.userAccount,
                    globals.alertFactory, globals.displayMetrics.density, globals.appActivityManager, globals.appPrefs);
            globals.clientFlagsManager = new ClientFlagsManager(globals.apiManager, globals.appPrefs, globals.notificationCenter,
                    globals.logger.skDiskLogger);
            // The device's location (SKApp's walk-ins, geofences and distances use the same manager) and its notifier,
            // which the offer, story, product and nearby-location data sources below read their last fix from.
            globals.skLocationManager = new com.melmetro.app.location.SKLocationManager(context,
                    (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE), globals.notificationCenter,
                    globals.eventLogger);
            globals.locationNotifier = new com.melmetro.app.location.LocationNotifier(globals.skLocationManager, globals.clientFlagsManager,
                    globals.alertFactory, context, globals.logger,
                    (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            globals.screenUIPerformanceLogger = new com.melmetro.app.logging.ScreenUIPerformanceLogger(globals.logger,
                    globals.notificationCenter, globals.clientFlagsManager);
            // The image loader (its 1x/2x and timing settings from the client flags) and the reward mall, which the
            // kicks counter and the reward screens read.
            final ClientFlagsManager flags = globals.clientFlagsManager;
            globals.imageManager = new com.melmetro.app.fetchers.image.ImageManager(globals.deviceInfo,
                    new com.melmetro.app.fetchers.image.SKDiskCache(context, 10 * 1024 * 1024),
                    new com.melmetro.app.fetchers.image.ImageCache(8 * 1024 * 1024),
                    new com.melmetro.app.fetchers.image.BundleCache(resources, com.melmetro.app.R.raw.bundle_cache, authority),
                    new com.melmetro.app.graphics.SKBitmapFactory(true, 2), new com.melmetro.app.fetchers.image.PinnedImageStore(context),
                    globals.logger, new com.melmetro.app.fetchers.image.ImageManager.ConfigurationProvider() {
                        public boolean getEnableImageResponseTimeLogging() { return flags.clientFlags.enableImageResponseTimeLogging; }
                        public boolean getForce1XImages() { return flags.clientFlags.force1XImages; }
                        public boolean getAllow2XImageFetching() { return flags.clientFlags.allow2XImageFetching; }
                        public int getImageResponseTimeLoggingSamplePercentage() { return flags.clientFlags.imageResponseTimeLoggingSamplePercentage; }
                    }, false);
            globals.rewardsDataController = new com.melmetro.app.rewards.RewardsDataController(globals.apiManager, globals.notificationCenter,
                    globals.imageManager, globals.appPrefs, globals.clientFlagsManager, globals.userAccount, globals.profilePoints, context,
                    globals.displayMetrics.density);
            globals.userBooksDataSource = new com.melmetro.app.books.UserBooksDataSource(globals.userAccount, globals.apiManager,
                    globals.notificationCenter);
            globals.googleSignInController = new com.melmetro.app.registration.GoogleSignInController(context);
            com.melmetro.database.MelmetroRoomDatabase database = databaseProvider.get();
            // The zone walk-ins (BleCampaignController's campaigns, built in SKApp.onCreate with the SDK client); its
            // walk-ins of the day are kept on disk.
            globals.walkinController = new app.presence.WalkinController(new com.melmetro.app.util.Clock(), globals.userAccount,
                    globals.awardsManager, new com.melmetro.app.persistence.PersistentMap<String, java.io.Serializable>(
                            new java.io.File(context.getFilesDir(), "walkins").getPath()), globals.notificationCenter,
                    new com.melmetro.app.logging.AcquisitionEventLogger(context, globals.deviceInfo, globals.notificationCenter),
                    globals.eventLogger, globals.appActivityManager, database, context);
            globals.userAccountDataSource = new com.melmetro.app.account.UserAccountDataSource(globals.userAccount,
                    globals.deviceInfo, globals.notificationCenter, globals.appPrefs, globals.appActivityManager,
                    globals.googleSignInController, melmetroDataStoreProvider.get(), globals.eventLogger,
                    new app.di2.DatabaseModule().provideInvitedFriendDao(database), new DeepLinkManager(context));
            com.melmetro.app.controllers.PhoneVerificationRouter phoneVerificationRouter = new com.melmetro.app.controllers.PhoneVerificationRouter(globals.appActivityManager,
                    globals.appPrefs, globals.userAccountDataSource, globals.notificationCenter);
            globals.phoneVerificationRouter = phoneVerificationRouter;
            globals.phoneVerificationController = new com.melmetro.app.controllers.PhoneVerificationController(globals.appActivityManager,
                    globals.appPrefs, globals.userAccountDataSource, globals.notificationCenter);
            globals.newUserScanBonusFlowController = new com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController(
                    globals.appActivityManager, globals.apiManager, globals.appPrefs, globals.userAccount, globals.notificationCenter,
                    globals.alertFactory);
            globals.bcListDataSource = new com.melmetro.app.controllers.BCListDataSource(globals.apiManager, globals.alertFactory,
                    globals.notificationCenter);
            globals.googlePlusConnectController = new com.melmetro.app.registration.GooglePlusConnectController(context);
            globals.overlayActionBinder = new app.overlay7.OverlayActionBinder(globals.urlHandler, globals.appActivityManager,
                    globals.userAccount, phoneVerificationRouter);
            globals.offerDetailsRepository = new com.melmetro.productdetail.repository.OfferDetailsRepository(
                    new app.di2.DatabaseModule().provideOfferDetailsDao(database),
                    new app.di2.DatabaseModule().provideSingleImageCaptureCountdownDao(database),
                    com.melmetro.common.coroutines.DispatcherModule.INSTANCE.mainDispatcher(),
                    com.melmetro.common.coroutines.ApplicationScopeModule.INSTANCE.provideApplicationScope());
            globals.onlineStoreVisitManager = new com.melmetro.app.store.OnlineStoreVisitManager(context, globals.dialogsManager,
                    globals.appPrefs, globals.notificationCenter, globals.userAccount);
            globals.storyCardSaveController = new storycard.StoryCardSaveController(globals.notificationCenter);
            globals.locationRepository2 = new app.location2.LocationRepository2(globals.notificationCenter);
            globals.locationRepository = new com.melmetro.common.location.LocationRepository(context,
                    com.melmetro.common.location.LocationModule.INSTANCE.fusedLocationProviderClient(context));
            globals.screenTracker = new com.melmetro.app.activities.ScreenTracker(globals.eventLogger);
            globals.trackingUrlManager = new com.melmetro.app.tracking.TrackingUrlManager(globals.logger, globals.clientFlagsManager,
                    globals.notificationCenter, new com.melmetro.fetchers.network.SKConnectivityManager(
                    (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)), context, globals.deviceInfo);
            globals.apiCache = new com.melmetro.app.SKPersistentCache.APICache(globals.notificationCenter,
                    new com.melmetro.app.fetchers.image.SKDiskCache(context, 2 * 1024 * 1024));
            // The older screens' data sources over the legacy API client (those near the device by the location notifier).
            globals.offersDataSource = new com.melmetro.app.offers.OffersDataSource(globals.apiCache, globals.apiManager,
                    globals.notificationCenter, globals.clientFlagsManager, globals.locationNotifier, globals.alertFactory);
            globals.storiesDataSource = new com.melmetro.app.stories.StoriesDataSource(globals.apiCache, globals.notificationCenter,
                    globals.apiManager, globals.locationNotifier, context, globals.userAccount, globals.clientFlagsManager);
            globals.nearbyLocationsDataSource = new com.melmetro.app.location.NearbyLocationsDataSource(globals.apiManager,
                    globals.locationNotifier, globals.notificationCenter);
            globals.productsDataSource = new com.melmetro.app.products.ProductsDataSource(globals.apiManager, globals.notificationCenter,
                    globals.locationNotifier);
            globals.storyCardDataSource = new com.melmetro.app.storycards.StoryCardDataSource(globals.apiManager, globals.notificationCenter);
            globals.activityDataSource = new com.melmetro.app.updates.ActivityDataSource(globals.apiManager, globals.notificationCenter,
                    globals.userAccount);
            globals.dealsDataSource = new com.melmetro.app.deals.DealsDataSource(globals.notificationCenter, globals.apiManager);
            globals.locationDataSource = new com.melmetro.app.cpg.LocationDataSource(globals.apiManager, globals.notificationCenter);
            globals.navigationBarDataSource = new com.melmetro.app.leftnav.NavigationBarDataSource(context, globals.apiManager,
                    globals.notificationCenter);
            globals.selectCityDataSource = new com.melmetro.app.tabs.SelectCityDataSource(context, globals.appPrefs,
                    globals.notificationCenter, globals.userAccount);
            globals.certificatesManager = new com.melmetro.app.fetchers.certificates.CertificatesManager(globals.apiCache,
                    globals.notificationCenter);
            globals.receiptScanDataSource = com.melmetro.app.products.ReceiptScanDataSource.getInstance(context, globals.userAccount,
                    globals.notificationCenter);
            globals.badgeManager = new com.melmetro.app.controllers.BadgeManager(globals.appPrefs, globals.notificationCenter,
                    new com.melmetro.app.util.SamsungBadgeController(), context);
            globals.gcmLifeCycle = new com.melmetro.app.gcm.GCMLifeCycle(context, new com.melmetro.app.gcm.GCMDataSource(globals.apiManager, globals.notificationCenter, globals.userAccount),
                    globals.notificationCenter, globals.appPrefs, globals.userAccountDataSource);
            com.melmetro.app.util.SKMediaScannerConnectionClient mediaScannerClient = new com.melmetro.app.util.SKMediaScannerConnectionClient();
            globals.cameraHelperFactory = new com.melmetro.app.controllers.CameraHelper.CameraHelperFactory(context, globals.appActivityManager,
                    context.getContentResolver(), new android.media.MediaScannerConnection(context, mediaScannerClient), mediaScannerClient);
            globals.skDeskIntegrationController = new com.melmetro.app.controllers.SKDeskIntegrationController(melmetroDataStoreProvider.get(),
                    deviceInfo2Provider.get(), DeviceServicesModule.INSTANCE.provideAppInfo(context));
            globals.feedbackButtonHelper = new com.melmetro.app.util.SKInternalFeedbackButtonHelper(globals.urlHandler.createRouter(),
                    globals.deviceInfo, com.melmetro.app.util.AppUtils.getAppVersion(context), globals.userAccount);
            // The debug screen's queues: the requests' queue and the awards' (the award manager's own queue).
            globals.apiRequestQueueController = new com.melmetro.app.queue.SKPersistentQueue(context, "api_request_queue",
                    com.melmetro.app.queue.SKPersistentQueue.PersistentQueueType.QUEUE_TYPE_API_WRAPPER_OBJECT);
            globals.apiAwardQueueController = globals.awardsManager.queue;
            globals.skContactsDatabase = new com.melmetro.app.contacts.SKContactsDatabase(context, globals.notificationCenter);
            globals.deviceContactsSyncer = new com.melmetro.app.contacts.DeviceContactsSyncer(context.getContentResolver(), globals.skContactsDatabase);
            globals.storyManager = new app.stories.StoryManager(globals.apiCache, globals.notificationCenter, context, globals.userAccount);
            globals.fbConnectController = new com.melmetro.app.controllers.FBConnectController(globals.appActivityManager);
            globals.authenticator = new com.melmetro.app.account.Authenticator(globals.userAccountDataSource, globals.appActivityManager,
                    globals.notificationCenter, globals.fbConnectController, globals.googlePlusConnectController, globals.alertFactory, context);
            globals.credentialStorageController = new com.melmetro.app.account.CredentialStorageController(context,
                    globals.notificationCenter, globals.eventLogger, globals.appPrefs);
            globals.authFlowController = new account.auth.AuthFlowController(globals.appPrefs, globals.userAccountDataSource,
                    globals.appActivityManager, globals.notificationCenter, globals.fbConnectController, globals.googleSignInController,
                    globals.credentialStorageController, globals.eventLogger, globals.dialogsManager, context, globals.profileInfo);
            com.melmetro.app.util.badge.IBadgeProvider badgeProvider = new com.melmetro.app.util.badge.BadgeProviderFactory(context).getProvider();
            globals.gcmController = new app.gcm.GcmController(context, new app.gcm.GcmTokenRegistrar(globals.notificationCenter,
                    globals.userAccount), globals.notificationCenter, globals.appPrefs, globals.userAccountDataSource, melmetroDataStoreProvider.get());
            com.melmetro.app.gcm.PushEventDispatcher pushDispatcher = new com.melmetro.app.gcm.PushEventDispatcher(context,
                    new android.os.Handler(android.os.Looper.getMainLooper()));
            // a tapped push opens the screen its skUrl names
            pushDispatcher.addHandler(new com.melmetro.app.gcm.AppUrlDispatchHandler(globals.urlHandler));
            globals.appLaunchController = new AppLaunchController(context, pushDispatcher, DeviceServicesModule.INSTANCE.provideAppInfo(context),
                    globals.deviceInfo, globals.userAccount, globals.eventLogger, globals.appPrefs, globals.gcmController, badgeProvider,
                    new com.melmetro.app.controllers.BadgeController(globals.appPrefs, globals.notificationCenter, badgeProvider));
            globals.firstUseController = new com.melmetro.app.launch.FirstUseController(globals.appActivityManager,
                    globals.notificationCenter, globals.apiManager, globals.appPrefs, globals.userAccountDataSource);
            globals.alarmScheduler = new com.melmetro.app.util.AlarmScheduler(context);
            globals.localNotificationCenter = new com.melmetro.app.localNotificationCenter.LocalNotificationCenter(globals.alarmScheduler,
                    globals.notificationCenter, globals.appPrefs, globals.apiManager, context);
            globals.postScanNotificationController = new com.melmetro.app.products.PostScanNotificationController(context,
                    globals.alarmScheduler, globals.notificationCenter);
            globals.productCategoryMap = new com.melmetro.app.products.ProductCategoryMap();
            globals.frameConfigurator = new com.melmetro.app.util.FrameConfigurator();
            // The sk:// dispatchers that the older tiles and overlays open links through (their handlers register on it).
            globals.urlDispatcherFactory = new com.melmetro.app.url.URLDispatcherFactory();
            globals.offerLogger = new com.melmetro.app.controllers.OfferLogger(globals.logger);
            globals.savedOffersDataSource = new com.melmetro.app.offers.SavedOffersDataSource(globals.clientFlagsManager, globals.apiManager);
            globals.savedStoresDataSource = new com.melmetro.app.offers.SavedStoresDataSource(globals.apiManager, globals.notificationCenter);
            globals.savedBooksDataSourceFactory = new com.melmetro.app.books.SavedBooksDataSource.SavedBooksDataSourceFactory(globals.apiManager,
                    globals.notificationCenter, globals.clientFlagsManager, globals.userBooksDataSource, globals.userAccount, globals.storiesDataSource);
            globals.bcEnrollmentController = new com.melmetro.app.controllers.BCEnrollmentController(globals.appActivityManager, globals.apiManager,
                    globals.buttonDrawableFactory, globals.notificationCenter, globals.userAccount, globals.alertFactory, globals.logger,
                    globals.bcListDataSource, globals.clientFlagsManager, globals.phoneVerificationController);
            globals.offerCardControllerFactory = new com.melmetro.app.offers.OfferCardController.OfferCardControllerFactory(globals.imageManager,
                    globals.urlDispatcherFactory, globals.userBooksDataSource, globals.nearbyLocationsDataSource, globals.alertFactory, globals.userAccount);
            globals.horizontalOffersAdapterFactory = new com.melmetro.app.offers.HorizontalOffersAdapter.HorizontalOffersAdapterFactory(
                    globals.clientFlagsManager, globals.notificationCenter, globals.storiesDataSource, globals.offersDataSource, globals.imageManager,
                    globals.bitmapHelpers, globals.userAccount, globals.offerCardControllerFactory);
            globals.overlayActionConfigurator = new com.melmetro.app.overlays.actionhandlers.OverlayActionConfigurator(
                    globals.urlDispatcherFactory, globals.appActivityManager, globals.userAccount, globals.phoneVerificationController);
            registerUrlHandlers(globals, phoneVerificationRouter);
            registerDispatcherHandlers(globals, networkManager);
            // The same objects under the names that screens written against AppDependencies read.
            globals.preferences = globals.appPrefs;
            globals.dialogController = globals.dialogsManager;
            globals.ftueController = globals.ftueStateManager;
            globals.screenTransitionPerformanceLogger = new com.melmetro.app.logging.ScreenTransitionPerformanceLogger(
                    globals.eventLogger, globals.notificationCenter);
            globals.screenTransitionLogger = globals.screenTransitionPerformanceLogger;
            globals.uiPerformanceLogger = new com.melmetro.app.logging.UiEventTimer(globals.eventLogger, globals.notificationCenter);
            globals.deskIntegrationController = globals.skDeskIntegrationController;
            globals.homeController = globals.profileInfo;
            globals.accountController = globals.userAccount;
            globals.accountSession = new com.melmetro.app.account.AccountSession(globals.notificationCenter);
            return globals;
        }

        /** The deep-link handlers of the app's router, each under the name its class declares. */
        private void registerUrlHandlers(ScreenGlobals globals, com.melmetro.app.controllers.PhoneVerificationRouter phoneVerificationRouter) {
            com.melmetro.app.url.UrlRouterFactory router = globals.urlHandler;
            AppActivityManager activityManager = globals.appActivityManager;
            router.registerHandler(app.deeplink.ActionSheetAction.ACTION_SHEET_NAME, new app.deeplink.ActionSheetAction(activityManager));
            router.registerHandler(app.deeplink.ApiCallAction.ACTION_NAME, new app.deeplink.ApiCallAction());
            router.registerHandler(app.deeplink.AuthCodeLoginAction.AUTH_CODE_LOGIN_NAME,
                    new app.deeplink.AuthCodeLoginAction(activityManager, globals.userAccountDataSource));
            router.registerHandler(app.deeplink.BuyAndCollectAction.BUY_AND_COLLECT_NAME,
                    new app.deeplink.BuyAndCollectAction(activityManager, globals.userAccount));
            router.registerHandler(app.deeplink.CloseAction.CLOSE_NAME, new app.deeplink.CloseAction(activityManager));
            router.registerHandler(app.deeplink.CustomActionSheetAction.CUSTOM_ACTION_SHEET_NAME,
                    new app.deeplink.CustomActionSheetAction(activityManager, router));
            router.registerHandler(app.deeplink.DeeplinkAction.DEEPLINK_NAME,
                    new app.deeplink.DeeplinkAction(activityManager, globals.eventLogger, router));
            router.registerHandler(app.deeplink.EmailAction.EMAIL_NAME, new app.deeplink.EmailAction(activityManager));
            router.registerHandler(app.deeplink.EmailVerifyAction.EMAIL_VERIFY_NAME, new app.deeplink.EmailVerifyAction(activityManager));
            router.registerHandler(app.deeplink.FacebookShareHandler.SHARE_FACEBOOK_PATH,
                    new app.deeplink.FacebookShareHandler(activityManager, globals.eventLogger));
            router.registerHandler(app.deeplink.LogAction.LOG_NAME, new app.deeplink.LogAction(globals.eventLogger));
            router.registerHandler(app.deeplink.MarketingOptOutAction.MARKETING_OPT_OUT_NAME,
                    new app.deeplink.MarketingOptOutAction(activityManager));
            router.registerHandler(app.deeplink.ModalWebviewAction.MODAL_WEBVIEW_NAME,
                    new app.deeplink.ModalWebviewAction(activityManager, router, globals.notificationCenter));
            router.registerHandler(app.deeplink.OfferDetailsScreenHandler.SCREEN_PATH, new app.deeplink.OfferDetailsScreenHandler(
                    activityManager, globals.userAccount, globals.remoteConfig, melmetroDataStoreProvider.get()));
            router.registerHandler(app.deeplink.OfferWebviewDeeplinkHandler.OFFER_PATH,
                    new app.deeplink.OfferWebviewDeeplinkHandler(activityManager, router));
            router.registerHandler(app.deeplink.PostRegistrationPhoneHandler.REGISTER_PATH,
                    new app.deeplink.PostRegistrationPhoneHandler(activityManager, globals.userAccount));
            router.registerHandler(app.deeplink.ResetPasswordHandler.RESET_PASSWORD_PATH,
                    new app.deeplink.ResetPasswordHandler(activityManager, globals.userAccountDataSource));
            router.registerHandler(app.deeplink.RewardUpdateUsedStatusHandler.UPDATE_REWARD_USED_PATH,
                    new app.deeplink.RewardUpdateUsedStatusHandler(activityManager, globals.notificationCenter, globals.dialogsManager));
            router.registerHandler(app.deeplink.VerifyPhoneHandler.VERIFY_PATH, new app.deeplink.VerifyPhoneHandler(activityManager,
                    globals.userAccount, globals.notificationCenter, phoneVerificationRouter));
            router.registerHandler(app.deeplink.FirstUseAction.FIRST_USE_NEXT_KEY, new app.deeplink.FirstUseAction(globals.firstUseControllerV2));
            router.registerHandler(app.deeplink.InviteAction.INVITE_NAME, new app.deeplink.InviteAction(activityManager,
                    globals.userAccountDataSource, globals.authFlowController, globals.notificationCenter));
            router.registerHandler(app.deeplink.RedeemPromoCodeHandler.REDEEM_PROMO_CODE_PATH, new app.deeplink.RedeemPromoCodeHandler(
                    activityManager, globals.userAccountDataSource, app.overlay6.OverlaysManager.getInstance(), globals.eventLogger,
                    globals.deviceInfo, globals.userAccount, globals.trackingUrlManager, globals.appPrefs, globals.notificationCenter));
            router.registerHandler(app.deeplink.SaveStoryHandler.SAVE_STORY_PATH,
                    new app.deeplink.SaveStoryHandler(activityManager, globals.storyManager, globals.notificationCenter));
            router.registerHandler(app.deeplink.SmsShareHandler.SMS_PATH, new app.deeplink.SmsShareHandler(activityManager));
            router.registerHandler(app.deeplink.VideoPlayerHandler.VIDEO_PATH, new app.deeplink.VideoPlayerHandler(activityManager));
            // the new-user scan bonus has no handler of its own here: the dispatcher's (a UrlHandler too) serves launch and push links
            router.registerHandler(com.melmetro.app.urlhandlers.NewUserBonusFlowHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.NewUserBonusFlowHandler(activityManager, globals.newUserScanBonusFlowController));
        }

        /** The older URL dispatcher that web view screens and overlays take: the urlhandlers, each under its key. */
        private void registerDispatcherHandlers(ScreenGlobals globals, com.melmetro.app.fetchers.network.NetworkManager networkManager) {
            com.melmetro.app.url.URLDispatcherFactory factory = globals.urlDispatcherFactory;
            AppActivityManager activityManager = globals.appActivityManager;
            // A web page's photo upload (sk://camera): the camera's picture, scanned into the gallery, posted through the network manager.
            com.melmetro.app.util.SKMediaScannerConnectionClient cameraScannerClient = new com.melmetro.app.util.SKMediaScannerConnectionClient();
            com.melmetro.app.urlhandlers.CameraHandler cameraHandler = new com.melmetro.app.urlhandlers.CameraHandler(activityManager,
                    globals.clientFlagsManager, globals.deviceInfo, globals.logger,
                    new android.media.MediaScannerConnection(contextProvider.get(), cameraScannerClient), cameraScannerClient, networkManager);
            factory.addHandler(com.melmetro.app.urlhandlers.CameraHandler.DISPATCHER_KEY, cameraHandler);
            // the router that web pages ("webview", WalkInScreen) take has no camera of its own: it takes this one
            globals.urlHandler.registerHandler(com.melmetro.app.urlhandlers.CameraHandler.DISPATCHER_KEY, cameraHandler);
            factory.addHandler(com.melmetro.app.urlhandlers.APICallHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.APICallHandler(globals.apiManager));
            factory.addHandler(com.melmetro.app.urlhandlers.ActionSheetHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.ActionSheetHandler(activityManager));
            factory.addHandler(com.melmetro.app.urlhandlers.BCEnrollmentHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.BCEnrollmentHandler(activityManager, globals.clientFlagsManager, globals.userAccount));
            factory.addHandler(com.melmetro.app.urlhandlers.CloseHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.CloseHandler(activityManager));
            factory.addHandler(com.melmetro.app.urlhandlers.CustomActionSheetHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.CustomActionSheetHandler(activityManager, factory));
            factory.addHandler(com.melmetro.app.urlhandlers.EmailHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.EmailHandler(activityManager));
            factory.addHandler(com.melmetro.app.urlhandlers.FaveHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.FaveHandler(activityManager, globals.offersDataSource, globals.notificationCenter));
            factory.addHandler(com.melmetro.app.urlhandlers.FbConnectHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.FbConnectHandler(activityManager, globals.userAccount, globals.notificationCenter));
            factory.addHandler(com.melmetro.app.urlhandlers.FirstUseNextHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.FirstUseNextHandler(globals.firstUseController));
            factory.addHandler(com.melmetro.app.urlhandlers.InviteHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.InviteHandler(activityManager,
                    globals.userAccountDataSource, globals.authenticator, globals.notificationCenter));
            factory.addHandler(com.melmetro.app.urlhandlers.LogHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.LogHandler(globals.logger));
            factory.addHandler(com.melmetro.app.urlhandlers.ModalWebViewHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.ModalWebViewHandler(activityManager, factory, globals.notificationCenter));
            factory.addHandler(com.melmetro.app.urlhandlers.NewUserBonusFlowHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.NewUserBonusFlowHandler(activityManager, globals.newUserScanBonusFlowController));
            factory.addHandler(com.melmetro.app.urlhandlers.OfferOverlayHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.OfferOverlayHandler(activityManager));
            factory.addHandler(com.melmetro.app.urlhandlers.RegisterHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.RegisterHandler(activityManager, globals.userAccount));
            factory.addHandler(com.melmetro.app.urlhandlers.RewardUsedHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.RewardUsedHandler(activityManager,
                    globals.notificationCenter, globals.apiManager, globals.alertFactory));
            factory.addHandler(com.melmetro.app.urlhandlers.SMSHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.SMSHandler(activityManager));
            factory.addHandler(com.melmetro.app.urlhandlers.ShareFacebookHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.ShareFacebookHandler(activityManager, globals.logger));
            factory.addHandler(com.melmetro.app.urlhandlers.SaveStoryHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.SaveStoryHandler(activityManager, globals.storiesDataSource, globals.notificationCenter));
            factory.addHandler(com.melmetro.app.urlhandlers.ScreenHandler.DISPATCHER_KEY,
                    new com.melmetro.app.urlhandlers.ScreenHandler(activityManager, globals.clientFlagsManager, globals.userAccount));
            factory.addHandler(com.melmetro.app.urlhandlers.VerifyHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.VerifyHandler(activityManager,
                    globals.userAccount, globals.notificationCenter, globals.phoneVerificationController));
            factory.addHandler(com.melmetro.app.urlhandlers.VideoHandler.DISPATCHER_KEY, new com.melmetro.app.urlhandlers.VideoHandler(activityManager));
        }

        Application application() {
            return (Application) contextProvider.get();
        }

        @Override
        public void injectSKApp(SKApp sKApp) {
            sKApp.appPrefs = appPreferencesProvider.get();
            sKApp.screenGlobals = screenGlobalsProvider.get();
            sKApp.appActivityManager = appActivityManagerProvider.get();
            sKApp.dataStore = melmetroDataStoreProvider.get();
            sKApp.remoteConfig = melmetroRemoteConfigProvider.get();
            sKApp.userAccountHolder = userAccountHolderProvider.get();
            sKApp.fourSquareLocationTracker = fourSquareLocationTrackerProvider.get();
        }

        @Override
        public AppPreferences getAppPrefs() {
            return appPreferencesProvider.get();
        }

        @Override
        public ScreenGlobals getScreenGlobals() {
            return screenGlobalsProvider.get();
        }

        @Override
        public NotificationCenter getNotificationCenter() {
            return notificationCenterProvider.get();
        }

        @Override
        public ScanDataSource getScanDataSource() {
            return screenGlobalsProvider.get().scanDataSource;
        }

        @Override
        public VideoController getVideoController() {
            return screenGlobalsProvider.get().videoController;
        }

        @Override
        public ProfilePointsLoader profilePointsLoader() {
            return profilePointsLoaderProvider.get();
        }

        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedCBuilder(this);
        }

        @Override
        public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
            return new ServiceCBuilder(this);
        }

        /** No module disables the fragment getContext fix (the set Hilt's @DisableFragmentGetContextFix multibinding gives). */
        @Override
        public java.util.Set<Boolean> getDisableFragmentGetContextFix() {
            return Collections.emptySet();
        }
    }

    static final class ServiceCBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
        private final SingletonCImpl singletonCImpl;
        private android.app.Service service;

        ServiceCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public ServiceCBuilder service(android.app.Service service) {
            this.service = Preconditions.checkNotNull(service);
            return this;
        }

        @Override
        public dagger.hilt.android.components.ServiceComponent build() {
            Preconditions.checkBuilderRequirement(service, android.app.Service.class);
            return new ServiceCImpl(singletonCImpl);
        }
    }

    /** Injects the Hilt services: the app's Firebase messaging service. */
    static final class ServiceCImpl implements dagger.hilt.android.components.ServiceComponent, GeneratedComponent,
            app.injection.FcmServiceInjector {
        final SingletonCImpl singletonCImpl;

        ServiceCImpl(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public void inject(com.melmetro.app.FCMIntentService service) {
            service.dataStore = singletonCImpl.melmetroDataStoreProvider.get();
        }
    }

    static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
        private final SingletonCImpl singletonCImpl;
        private SavedStateHandleHolder savedStateHandleHolder;

        ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }

        @Override
        public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
            this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
            return this;
        }

        @Override
        public ActivityRetainedComponent build() {
            Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
            return new ActivityRetainedCImpl(singletonCImpl);
        }
    }

    /** Lives as long as the activity's retained view model store; parent of activity and view models. */
    static final class ActivityRetainedCImpl implements ActivityRetainedComponent, GeneratedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
        final SingletonCImpl singletonCImpl;
        final Provider<ActivityRetainedLifecycle> lifecycleProvider;

        ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.lifecycleProvider = DoubleCheck.provider(
                    ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.create());
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityCBuilder(singletonCImpl, this);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return lifecycleProvider.get();
        }
    }

    static final class ActivityCBuilder implements ActivityComponentBuilder {
        private final SingletonCImpl singletonCImpl;
        private final ActivityRetainedCImpl activityRetainedCImpl;
        private Activity activity;

        ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public ActivityCBuilder activity(Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponent build() {
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityCImpl(singletonCImpl, activityRetainedCImpl);
        }
    }

    /** Injects the Hilt activities and hands them the view model factory of their view models. */
    static final class ActivityCImpl implements ActivityComponent, GeneratedComponent, SplashActivityInjector,
            HomeActivityInjector, MultiScreenActivityInjector, DeeplinkInvisibleActivityInjector,
            com.melmetro.receipts.ReceiptsActivityComponent, com.melmetro.app.activities.VideoFullscreenActivityInjector,
            dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
            DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint {
        final SingletonCImpl singletonCImpl;
        final ActivityRetainedCImpl activityRetainedCImpl;

        ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public void injectSplashActivity(SplashActivity activity) {
        }

        @Override
        public void injectHomeActivity(HomeActivity homeActivity) {
            HomeActivity_MembersInjector.injectDataStore(homeActivity, singletonCImpl.melmetroDataStoreProvider.get());
            HomeActivity_MembersInjector.injectRemoteConfig(homeActivity, singletonCImpl.melmetroRemoteConfigProvider.get());
        }

        @Override
        public void injectMultiScreenActivity(MultiScreenActivity multiScreenActivity) {
        }

        @Override
        public void injectDeeplinkInvisibleActivity(DeeplinkInvisibleActivity deeplinkInvisibleActivity) {
        }

        @Override
        public void inject(com.melmetro.receipts.ReceiptsActivity receiptsActivity) {
        }

        /** The full-screen video player: the app's dialogs. */
        @Override
        public void injectVideoFullscreenActivity(com.melmetro.app.activities.VideoFullscreenActivity activity) {
            com.melmetro.app.activities.VideoFullscreenActivityNew_MembersInjector.injectDialogsManager(activity,
                    singletonCImpl.screenGlobalsProvider.get().dialogsManager);
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            return new FragmentCBuilder(this);
        }

        /** The view model classes that the Hilt factory creates (the KeySet of the retained component). */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(),
                    new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
        }

        /** What hiltViewModel() in a Compose navigation graph asks for (HiltViewModelFactory). */
        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
        }

        @Override
        public Map<Class<?>, Boolean> getViewModelKeys() {
            Map<Class<?>, Boolean> keys = new HashMap<>();
            keys.put(SplashViewModel.class, Boolean.TRUE);
            keys.put(MoburstSignInViewModel.class, Boolean.TRUE);
            keys.put(MoburstGetStartedViewModel.class, Boolean.TRUE);
            keys.put(MoburstBirthdateViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.activities.home.HomeActivityViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.video.viewModel.VideoControlViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.invitefriends.InviteFriendsViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.more.UserMenuViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.settings.UserSettingsViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.viewmodel.UserProfileViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.products.scanning.ScanScreenViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.receipts.capture.ReceiptsCaptureViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.receipts.details.ReceiptsDetailsViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroductionViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.offerdetails.OfferDetailsReceiptTileViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.products.productsfactor.OfferDetailsViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel.class, Boolean.TRUE);
            keys.put(com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels.class, Boolean.TRUE);
            for (Class<?> viewModel : new Class<?>[] {com.melmetro.storelistscreens.NearbyViewModel.class,
                    com.melmetro.storelistscreens.online.OnlineViewModel.class, com.melmetro.storelistscreens.promounits.PromoUnitsViewModel.class,
                    com.melmetro.storelistscreens.search.StoreListSearchViewModel.class, com.melmetro.storelistscreens.StoreListDebugViewModel.class,
                    com.melmetro.storelistscreens.banners.BannersViewModel.class, com.melmetro.discover.DiscoverViewModel.class,
                    com.melmetro.video.VideoPlayerViewModel.class, com.melmetro.video.VideoViewModel.class,
                    com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel.class, com.melmetro.app.camera.CaptureViewModel.class,
                    com.melmetro.receipts.reportproblem.ReceiptsReportProblemViewModel.class, com.melmetro.app.ui.saves.SaveScreenViewModel.class,
                    com.melmetro.app.lookbooks.LookbookViewModel.class, com.melmetro.invitefriends.referrals.ReferralsInlinePromptViewModel.class,
                    com.melmetro.app.debug.blink.BlinkAccountLinkingViewModel.class, com.melmetro.app.jwtpoc.JwtPocViewModel.class,
                    com.melmetro.app.location.foursquare.FourSquareDebugViewModel.class, com.melmetro.app.more.DebugSettingsViewModel.class,
                    com.melmetro.app.more.EnvSelectorViewModel.class, com.melmetro.app.more.VastUrlOverrideViewModel.class}) {
                keys.put(viewModel, Boolean.TRUE);
            }
            return keys;
        }
    }

    static final class FragmentCBuilder implements FragmentComponentBuilder {
        private final ActivityCImpl activityCImpl;
        private Fragment fragment;

        FragmentCBuilder(ActivityCImpl activityCImpl) {
            this.activityCImpl = activityCImpl;
        }

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public FragmentComponent build() {
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentCImpl(activityCImpl);
        }
    }

    /** Injects the Hilt screens of first use and hands them their activity's view model factory. */
    static final class FragmentCImpl implements FragmentComponent, GeneratedComponent,
            DefaultViewModelFactories.FragmentEntryPoint, SignInScreenComponent, GetStartedScreenComponent,
            MoburstBirthdateScreenComponent, MoburstNotificationScreenComponent,
            com.melmetro.app.tabs.HomeTabComponent, com.melmetro.app.store.storerefactor.NearbyStoresScreenComponent,
            com.melmetro.app.browse.BrowseScreenEntryPoint, com.melmetro.app.more.UserMenuScreenInjector,
            com.melmetro.app.settings.UserSettingsScreenInjector, com.melmetro.app.account.UserProfileScreenInjector,
            com.melmetro.app.account.ChangePasswordScreenV2Component,
            com.melmetro.app.products.ScanScreenComponent,
            com.melmetro.app.store.StoreDetailsInjector, com.melmetro.app.products.productsfactor.OfferDetailsScreenComponent,
            com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2Component,
            com.melmetro.app.more.ReportWalkinProblemScreenInjector,
            com.melmetro.app.store.storerefactor.VirtualStoresScreenComponent, com.melmetro.app.discover.DiscoverScreenInjector,
            com.melmetro.app.feed.ContentCardNotificationScreenEntryPoint, com.melmetro.app.offerdetails.SingleImageCaptureComponent,
            com.melmetro.app.account.PhoneVerificationEnterPhoneNumberScreenComponent,
            com.melmetro.app.account.PhoneVerificationExperiencingIssuesScreenComponent,
            com.melmetro.app.ui.receipts.ReceiptScanBlinkScreenComponent, com.melmetro.app.ui.saves.SavesScreenComponent,
            com.melmetro.app.video.VideoFragmentInjector, com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroDialogComponent,
            com.melmetro.app.lookbooks.BrandedLookbookScreenInjector, com.melmetro.app.lookbooks.LookbookScreenInjector,
            com.melmetro.app.debug.SceneSdkDebugInjector, com.melmetro.app.debug.blink.BlinkAccountLinkingDebugInjector,
            com.melmetro.app.deviceinfo.DebugDeviceInfoScreenInjector, com.melmetro.app.jwtpoc.JwtDebugScreenInjector,
            com.melmetro.app.location.foursquare.FourSquareDebugComponent, com.melmetro.app.more.DtpvDebuggingOptionScreenInjector,
            com.melmetro.app.more.EnvSelectorDialogFragmentInjector, com.melmetro.app.more.VastUrlOverrideScreenInjector {
        final ActivityCImpl activityCImpl;

        FragmentCImpl(ActivityCImpl activityCImpl) {
            this.activityCImpl = activityCImpl;
        }

        @Override
        public void inject(MoburstSignInScreen screen) {
        }

        @Override
        public void inject(MoburstGetStartedScreen screen) {
        }

        @Override
        public void inject(MoburstBirthdateScreen fragment) {
        }

        @Override
        public void inject(MoburstNotificationScreen fragment) {
            MoburstNotificationScreenMembersInjector.injectDataStore(fragment,
                    activityCImpl.singletonCImpl.melmetroDataStoreProvider.get());
        }

        /** The home tabs (HomeActivity's pager): each gets the app's deep link manager. */
        @Override
        public void inject(com.melmetro.app.tabs.HomeTabScreen fragment) {
            fragment.appsFlyerManager = ApplicationComponentFactory.newInstance(activityCImpl.singletonCImpl.contextProvider.get());
        }

        @Override
        public void injectOfferDetailsScreen(com.melmetro.app.products.productsfactor.OfferDetailsScreenV2 screen) {
            com.melmetro.app.products.productsfactor.OfferDetailsScreenMembersInjector.injectNotificationCenter(screen,
                    activityCImpl.singletonCImpl.notificationCenterProvider.get());
        }

        /** The store details screen takes nothing from the graph. */
        @Override
        public void injectStoreDetails(com.melmetro.app.store.StoreDetailsScreen fragment) {
        }

        @Override
        public void inject(com.melmetro.app.store.storerefactor.NearbyStoresScreen fragment) {
            inject((com.melmetro.app.tabs.HomeTabScreen) fragment);
        }

        @Override
        public void inject(com.melmetro.app.browse.BrowseScreen fragment) {
            inject((com.melmetro.app.tabs.HomeTabScreen) fragment);
        }

        /** The barcode scan screen: its scanner controller over the shared capture context, and the location. */
        @Override
        public void inject(com.melmetro.app.products.ScanScreen screen) {
            com.melmetro.app.products.ScanScreenMembersInjector.create(
                    () -> new com.melmetro.app.products.scanning.BelritraController(activityCImpl.singletonCImpl.contextProvider.get(),
                            activityCImpl.singletonCImpl.dataCaptureContextProvider.get()),
                    activityCImpl.singletonCImpl.locationInfo2Provider).injectMembers(screen);
        }

        @Override
        public void injectUserMenuScreen(com.melmetro.app.more.UserMenuScreen screen) {
        }

        /** The walk-in problem report: the visit tracker, whose current place it logs. */
        @Override
        public void injectReportWalkinProblemScreen(com.melmetro.app.more.ReportWalkinProblemScreen screen) {
            com.melmetro.app.more.ReportWalkinProblemScreenMembersInjector.create(
                    activityCImpl.singletonCImpl.fourSquareLocationTrackerProvider).injectMembers(screen);
        }

        @Override
        public void inject(com.melmetro.app.account.UserProfileScreen screen) {
        }

        @Override
        public void inject(com.melmetro.app.account.ChangePasswordScreenV2 screen) {
        }

        /** The user settings screen: its support desk controller. */
        @Override
        public void inject(com.melmetro.app.settings.UserSettingsScreen screen) {
            com.melmetro.app.settings.UserSettingsScreenMembersInjector.injectSkDeskIntegrationController(screen,
                    new com.melmetro.app.controllers.SKDeskIntegrationController(activityCImpl.singletonCImpl.melmetroDataStoreProvider.get(),
                            activityCImpl.singletonCImpl.deviceInfo2Provider.get(),
                            DeviceServicesModule.INSTANCE.provideAppInfo(activityCImpl.singletonCImpl.contextProvider.get())));
        }

        /** The branded lookbook screen has no injected fields; its view model comes from the map below. */
        @Override
        public void injectScreen(com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2 screen) {
        }

        /** Home's online tab: a home tab; its view models come from the map below. */
        @Override
        public void inject(com.melmetro.app.store.storerefactor.VirtualStoresScreen fragment) {
            inject((com.melmetro.app.tabs.HomeTabScreen) fragment);
        }

        @Override
        public void inject(com.melmetro.app.discover.DiscoverFragment fragment) {
            inject((com.melmetro.app.tabs.HomeTabScreen) fragment);
        }

        /** The receipt OCR screen: the device's location, the data store and the mock location check. */
        @Override
        public void inject(com.melmetro.app.ui.receipts.ReceiptScanBlinkScreen screen) {
            SingletonCImpl singleton = activityCImpl.singletonCImpl;
            screen.setLocationInfo(singleton.locationInfo2Provider.get());
            screen.setDataStore(singleton.melmetroDataStoreProvider.get());
            screen.setMockLocationDetector(new location.MockLocationMonitor(singleton.melmetroDataStoreProvider.get(),
                    singleton.locationInfo2Provider.get(), singleton.contextProvider.get()));
        }

        @Override
        public void injectContentCardNotificationScreen(com.melmetro.app.feed.ContentCardNotificationScreen screen) {
        }

        @Override
        public void inject(com.melmetro.app.offerdetails.SingleImageCaptureScreen screen) {
        }

        @Override
        public void inject(com.melmetro.app.account.PhoneVerificationEnterPhoneNumberScreen screen) {
        }

        @Override
        public void inject(com.melmetro.app.account.PhoneVerificationExperiencingIssuesScreen screen) {
        }

        @Override
        public void inject(com.melmetro.app.saves.SavesScreen screen) {
        }

        @Override
        public void injectFragment(com.melmetro.app.video.VideoBonusKicksDialogFragment fragment) {
        }

        @Override
        public void inject(com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroDialog dialog) {
        }

        @Override
        public void inject(com.melmetro.app.lookbooks.BrandedLookbookScreen screen) {
        }

        @Override
        public void inject(com.melmetro.app.lookbooks.LookbookScreen screen) {
        }

        @Override
        public void inject(com.melmetro.app.debug.SceneSdkDebugScreen fragment) {
        }

        @Override
        public void inject(com.melmetro.app.debug.blink.BlinkAccountLinkingDebugScreen fragment) {
        }

        @Override
        public void inject(com.melmetro.app.deviceinfo.DebugDeviceInfoScreen fragment) {
            com.melmetro.app.deviceinfo.DebugDeviceInfoScreen_MembersInjector.injectDeviceInfo(fragment,
                    activityCImpl.singletonCImpl.deviceInfo2Provider.get());
        }

        @Override
        public void inject(com.melmetro.app.jwtpoc.JwtDebugScreen screen) {
        }

        @Override
        public void injectScreen(com.melmetro.app.location.foursquare.FourSquareDebugScreen screen) {
        }

        @Override
        public void injectDtpvDebuggingOptionScreen(com.melmetro.app.more.DtpvDebuggingOptionScreen screen) {
        }

        @Override
        public void injectEnvSelectorDialogFragment(com.melmetro.app.more.EnvSelectorDialogFragment fragment) {
        }

        @Override
        public void injectVastUrlOverrideScreen(com.melmetro.app.more.VastUrlOverrideScreen screen) {
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return activityCImpl.getHiltInternalFactoryFactory();
        }
    }

    static final class ViewModelCBuilder implements ViewModelComponentBuilder {
        private final SingletonCImpl singletonCImpl;
        private final ActivityRetainedCImpl activityRetainedCImpl;
        private SavedStateHandle savedStateHandle;
        private ViewModelLifecycle viewModelLifecycle;

        ViewModelCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
            return this;
        }

        @Override
        public ViewModelComponent build() {
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            return new ViewModelCImpl(singletonCImpl);
        }
    }

    /** The view model map: each view model built from its generated factory. */
    static final class ViewModelCImpl implements ViewModelComponent, GeneratedComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        final SingletonCImpl singletonCImpl;
        final Provider<SplashViewModel> splashViewModelProvider;
        final Provider<MoburstSignInViewModel> signInViewModelProvider;
        final Provider<MoburstGetStartedViewModel> getStartedViewModelProvider;
        final Provider<MoburstBirthdateViewModel> birthdateViewModelProvider;

        ViewModelCImpl(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.signInViewModelProvider = SignInViewModel_Factory.create(singletonCImpl::application,
                    singletonCImpl.deviceInfo2Provider);
            this.getStartedViewModelProvider = GetStartedViewModel_Factory.create(singletonCImpl::application,
                    singletonCImpl.deviceInfo2Provider);
            this.birthdateViewModelProvider = () -> {
                MoburstBirthdateViewModel viewModel = MoburstBirthdateViewModelFactory.newInstance(singletonCImpl.application());
                BirthdateViewModelMembersInjector.injectAppboy(viewModel, Braze.getInstance(singletonCImpl.application()));
                return viewModel;
            };
            Provider<SplashScreenRepository> splashScreenRepositoryProvider = SplashRepositoryFactory.create(
                    singletonCImpl.melmetroLegacyServiceV2Provider, singletonCImpl.deviceInfo2Provider,
                    singletonCImpl.locationInfo2Provider);
            this.splashViewModelProvider = SplashViewModelFactory.create(singletonCImpl.userAccountHolderProvider,
                    splashScreenRepositoryProvider, singletonCImpl.appPreferencesProvider,
                    singletonCImpl.firstUseControllerV2Provider,
                    () -> new NetworkErrorMessages(singletonCImpl.contextProvider.get()),
                    MainDispatcherProvider.create());
        }

        @Override
        public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
            Map<Class<?>, Provider<ViewModel>> map = new HashMap<>();
            map.put(SplashViewModel.class, (Provider) splashViewModelProvider);
            map.put(MoburstSignInViewModel.class, (Provider) signInViewModelProvider);
            map.put(MoburstGetStartedViewModel.class, (Provider) getStartedViewModelProvider);
            map.put(MoburstBirthdateViewModel.class, (Provider) birthdateViewModelProvider);
            map.put(com.melmetro.app.activities.home.HomeActivityViewModel.class,
                    (Provider) com.melmetro.app.activities.home.HomeActivityViewModel_Factory.create(singletonCImpl::application,
                    singletonCImpl.deviceInfo2Provider));
            map.put(com.melmetro.app.video.viewModel.VideoControlViewModel.class, (Provider) com.melmetro.app.video.viewModel.VideoControlViewModelFactory.create(
                    singletonCImpl.resourceProvider, singletonCImpl.melmetroDataStoreProvider,
                    () -> app.di3.DataRepositoryModule.INSTANCE.provideVideoRepository(singletonCImpl.melmetroServiceV2Provider.get(),
                            new app.di2.DatabaseModule().provideVideoMetaDataDao(singletonCImpl.databaseProvider.get()),
                            new app.di2.DatabaseModule().provideProfileAttributesDao(singletonCImpl.databaseProvider.get()),
                            MainDispatcherProvider.create().get()),
                    singletonCImpl.melmetroRemoteConfigProvider::get));
            map.put(com.melmetro.invitefriends.InviteFriendsViewModel.class, (Provider) com.melmetro.invitefriends.InviteFriendsViewModelFactory.create(
                    () -> app.di3.DataRepositoryModule.INSTANCE.provideInviteFriendsRepository(singletonCImpl.melmetroServiceV2Provider.get(),
                            singletonCImpl.melmetroDataStoreProvider.get(),
                            new app.di2.DatabaseModule().provideInvitedFriendDao(singletonCImpl.databaseProvider.get())),
                    () -> app.di3.ContextServicesModule.INSTANCE.provideContextService(singletonCImpl.contextProvider.get()),
                    singletonCImpl.melmetroRemoteConfigProvider::get, MainDispatcherProvider.create()));
            map.put(com.melmetro.app.more.UserMenuViewModel.class, (Provider) com.melmetro.app.more.UserMenuViewModelFactory.create(
                    () -> app.di3.DataRepositoryModule.INSTANCE.provideInviteFriendsRepository(singletonCImpl.melmetroServiceV2Provider.get(),
                            singletonCImpl.melmetroDataStoreProvider.get(),
                            new app.di2.DatabaseModule().provideInvitedFriendDao(singletonCImpl.databaseProvider.get()))));
            map.put(com.melmetro.app.settings.UserSettingsViewModel.class, (Provider) com.melmetro.app.settings.UserSettingsViewModelFactory.create(
                    singletonCImpl.melmetroDataStoreProvider, singletonCImpl.resourceProvider,
                    () -> new app.device.NotificationStatusChecker(singletonCImpl.contextProvider.get(),
                            (android.telephony.TelephonyManager) singletonCImpl.contextProvider.get().getSystemService(Context.TELEPHONY_SERVICE)),
                    singletonCImpl.melmetroRemoteConfigProvider::get));
            map.put(com.melmetro.app.viewmodel.UserProfileViewModel.class, (Provider) com.melmetro.app.viewmodel.UserProfileViewModel_Factory.create(
                    singletonCImpl::application, singletonCImpl.deviceInfo2Provider));
            map.put(com.melmetro.app.products.scanning.ScanScreenViewModel.class, (Provider) com.melmetro.app.products.scanning.ScanScreenViewModelFactory.create(
                    singletonCImpl.melmetroDataStoreProvider, () -> new location.MockLocationMonitor(singletonCImpl.melmetroDataStoreProvider.get(),
                            singletonCImpl.locationInfo2Provider.get(), singletonCImpl.contextProvider.get())));
            // The receipt flow (ReceiptsActivity): capture and details over the receipts repository (DataRepositoryModule).
            javax.inject.Provider<com.melmetro.receipts.ReceiptScanApi> receiptsRepository = () ->
                    app.di3.DataRepositoryModule.INSTANCE.provideReceiptsRepository(singletonCImpl.contextProvider.get(),
                            singletonCImpl.melmetroServiceV2Provider.get(), app.injection2.NetworkModule.INSTANCE.provideMoshi(),
                            new app.di2.DatabaseModule().provideAdDao(singletonCImpl.databaseProvider.get()),
                            new app.di2.DatabaseModule().provideReceiptScanDao(singletonCImpl.databaseProvider.get()));
            map.put(com.melmetro.receipts.capture.ReceiptsCaptureViewModel.class, (Provider) com.melmetro.receipts.capture.ReceiptsCaptureViewModel_Factory.create(
                    com.melmetro.receipts.capture.BlinkReceiptController::new, receiptsRepository, singletonCImpl.melmetroDataStoreProvider));
            map.put(com.melmetro.receipts.details.ReceiptsDetailsViewModel.class, (Provider) com.melmetro.receipts.details.ReceiptsDetailsViewModelFactory.create(
                    receiptsRepository, singletonCImpl.resourceProvider));
            map.put(com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroductionViewModel.class, (Provider)
                    com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroViewModelFactory.create(singletonCImpl.melmetroDataStoreProvider));
            map.put(com.melmetro.app.offerdetails.OfferDetailsReceiptTileViewModel.class, (Provider)
                    com.melmetro.app.offerdetails.OfferDetailsReceiptTileViewModelFactory.create(
                    singletonCImpl.resourceProvider));
            ScreenGlobals globals = singletonCImpl.screenGlobalsProvider.get();
            map.put(com.melmetro.app.products.productsfactor.OfferDetailsViewModel.class, (Provider)
                    com.melmetro.app.products.productsfactor.OfferDetailsViewModelFactory.create(() -> globals.offerDetailsRepository,
                    singletonCImpl.resourceProvider, () -> globals.appPrefs,
                    () -> RepositoryModule.INSTANCE.provideOfferDetailsInterop(globals.userAccount, globals.notificationCenter,
                            globals.urlHandler, globals.offerDetailsRepository),
                    singletonCImpl.melmetroRemoteConfigProvider::get, () -> globals.unlockReceiptManager,
                    () -> globals.locationRepository2, singletonCImpl.melmetroDataStoreProvider));
            map.put(com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel.class, (Provider)
                    com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModelFactory.create(
                    () -> com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookRepositoryFactory.newInstance(
                            singletonCImpl.melmetroServiceV2Provider.get(),
                            new app.di2.DatabaseModule().provideBrandedLookbookDao(singletonCImpl.databaseProvider.get()),
                            new app.di2.DatabaseModule().provideQuizCompletedDao(singletonCImpl.databaseProvider.get()),
                            new app.di2.DatabaseModule().provideAwardInstantBonusDao(singletonCImpl.databaseProvider.get())),
                    MainDispatcherProvider.create(), singletonCImpl.resourceProvider));
            map.put(com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels.class, (Provider)
                    app.store.di.StoreDetailsScreenViewModelsFactory.newInstance(singletonCImpl::application));
            putStoreListAndVideoViewModels(map, globals);
            putAccountAndDebugViewModels(map, globals, receiptsRepository);
            return map;
        }

        /** Home's store lists (nearby, online, their search, banners, promo units), discover, and the video players. */
        private void putStoreListAndVideoViewModels(Map<Class<?>, Provider<ViewModel>> map, ScreenGlobals globals) {
            app.di2.DatabaseModule db = new app.di2.DatabaseModule();
            Provider<com.melmetro.database.MelmetroRoomDatabase> database = singletonCImpl.databaseProvider;
            Provider<com.melmetro.network.api.MelmetroServiceV2> api = singletonCImpl.melmetroServiceV2Provider;
            Provider<config.RemoteConfig> remoteConfig = singletonCImpl.melmetroRemoteConfigProvider::get;
            Provider<com.melmetro.common.location.LocationRepository> locationRepository = () -> globals.locationRepository;
            Provider<app.enums.VideoEventListener> videoEventListener = () -> RepositoryModule.INSTANCE.provideVideoInterop(
                    globals.urlHandler, globals.ftueStateManager, globals.appPrefs, globals.notificationCenter, globals.profilePoints);
            Provider<com.melmetro.storelistscreens.StoreListRepository> storeListRepository = () -> {
                com.melmetro.database.MelmetroRoomDatabase d = database.get();
                return com.melmetro.storelistscreens.StoreListRepositoryFactory.newInstance(api.get(), locationRepository.get(),
                        com.melmetro.storelistscreens.LegacyStoreListInteropFactory.newInstance(api.get(), db.providePhysicalStoreListingDao(d),
                                db.provideVirtualStoreListingDao(d), db.providePromoUnitDao(d), db.provideEarnBonusKicksBannerDao(d),
                                db.provideLocationCategoryDao(d)),
                        db.providePhysicalStoreListingDao(d), db.provideVirtualStoreListingDao(d), db.providePromoUnitDao(d),
                        db.provideLocationCategoryDao(d), db.provideEarnBonusKicksBannerDao(d), remoteConfig.get());
            };
            map.put(com.melmetro.storelistscreens.NearbyViewModel.class, (Provider) com.melmetro.storelistscreens.NearbyViewModelFactory.create(
                    storeListRepository, remoteConfig, videoEventListener));
            map.put(com.melmetro.storelistscreens.online.OnlineViewModel.class, (Provider)
                    com.melmetro.storelistscreens.online.OnlineViewModelFactory.create(storeListRepository,
                    () -> db.provideVirtualStoreListingDao(database.get()), remoteConfig, videoEventListener));
            map.put(com.melmetro.storelistscreens.promounits.PromoUnitsViewModel.class, (Provider)
                    com.melmetro.storelistscreens.promounits.PromoUnitsViewModelFactory.create(storeListRepository));
            map.put(com.melmetro.storelistscreens.search.StoreListSearchViewModel.class, (Provider)
                    com.melmetro.storelistscreens.search.StoreListSearchViewModelFactory.create(
                    () -> db.providePhysicalStoreListingDao(database.get()), () -> db.provideVirtualStoreListingDao(database.get()),
                    locationRepository));
            map.put(com.melmetro.storelistscreens.StoreListDebugViewModel.class, (Provider)
                    com.melmetro.storelistscreens.StoreListDebugViewModelFactory.create(locationRepository,
                    () -> db.providePhysicalStoreListingDao(database.get()),
                    com.melmetro.common.coroutines.DispatcherModule.INSTANCE::mainDispatcher,
                    () -> RepositoryModule.INSTANCE.provideOfferDetailsInterop(globals.userAccount, globals.notificationCenter,
                            globals.urlHandler, globals.offerDetailsRepository)));
            map.put(com.melmetro.storelistscreens.banners.BannersViewModel.class, (Provider)
                    com.melmetro.storelistscreens.banners.BannersViewModelFactory.create(
                    () -> com.melmetro.storelistscreens.banners.BannersRepositoryFactory.newInstance(
                            com.melmetro.common.PermissionsRepositoryFactory.newInstance(singletonCImpl.contextProvider.get(),
                                    singletonCImpl.melmetroDataStoreProvider.get(),
                                    com.melmetro.common.coroutines.DispatcherModule.INSTANCE.ioDispatcher()),
                            singletonCImpl.melmetroDataStoreProvider.get(),
                            com.melmetro.common.coroutines.DispatcherModule.INSTANCE.mainDispatcher())));
            map.put(com.melmetro.discover.DiscoverViewModel.class, (Provider) com.melmetro.discover.DiscoverViewModelFactory.create(
                    () -> com.melmetro.discover.DiscoverRepositoryFactory.newInstance(api.get(), locationRepository.get(), remoteConfig.get(),
                            com.melmetro.discover.DiscoverSourceFactory.newInstance(db.provideDiscoverPromoUnitDao(database.get()),
                                    db.provideDiscoverListingDao(database.get())),
                            db.provideDiscoverListingDao(database.get()))));
            // The video players (PlayerModule's player, the ad loader, the video repository of DataRepositoryModule).
            Provider<com.melmetro.video.VideoRemoteSource> videoRepository = () ->
                    app.di3.DataRepositoryModule.INSTANCE.provideVideoRepository(api.get(),
                            db.provideVideoMetaDataDao(database.get()), db.provideProfileAttributesDao(database.get()),
                            MainDispatcherProvider.create().get());
            Provider<com.melmetro.network.TokenSource> advertisingInfo = () ->
                    DeviceServicesModule.INSTANCE.provideAdvertisingInfo(singletonCImpl.contextProvider.get());
            map.put(com.melmetro.video.VideoPlayerViewModel.class, (Provider) com.melmetro.video.VideoPlayerViewModelFactory.create(
                    singletonCImpl.exoPlayerProvider, videoRepository, singletonCImpl.adLoaderProvider, singletonCImpl.mediaSourceFactoryProvider,
                    remoteConfig, singletonCImpl.melmetroDataStoreProvider, videoEventListener,
                    com.melmetro.video.GetVastTagUriUseCaseFactory.create(api, singletonCImpl.melmetroDataStoreProvider, locationRepository,
                            videoRepository, remoteConfig, advertisingInfo, singletonCImpl.deviceInfo2Provider,
                            com.melmetro.common.coroutines.DispatcherModule.INSTANCE::mainDispatcher),
                    app.di3.LoggingModule.INSTANCE::provideLogger,
                    com.melmetro.video.VideoRepositoryFactory.create(singletonCImpl.melmetroDataStoreProvider, remoteConfig,
                            () -> new connectivity.VideoPlaybackConfig(singletonCImpl.contextProvider.get()))));
            map.put(com.melmetro.video.VideoViewModel.class, (Provider) com.melmetro.video.VideoViewModelFactory.create(
                    singletonCImpl.exoPlayerProvider, videoRepository, singletonCImpl.adLoaderProvider, singletonCImpl.mediaSourceFactoryProvider,
                    singletonCImpl.melmetroDataStoreProvider, videoEventListener,
                    com.melmetro.video.GetRemoteDataFromUrlUseCaseFactory.create(api, singletonCImpl.melmetroDataStoreProvider,
                            videoRepository, remoteConfig, advertisingInfo, singletonCImpl.deviceInfo2Provider,
                            com.melmetro.common.coroutines.DispatcherModule.INSTANCE::mainDispatcher),
                    app.di3.LoggingModule.INSTANCE::provideLogger,
                    () -> app.di2.NetworkModule.INSTANCE.provideConnectivityManager(singletonCImpl.contextProvider.get())));
        }

        /** The phone verification, the shelf photo capture, the saves, lookbooks, referrals, receipt problem and debug screens. */
        private void putAccountAndDebugViewModels(Map<Class<?>, Provider<ViewModel>> map, ScreenGlobals globals,
                Provider<com.melmetro.receipts.ReceiptScanApi> receiptsRepository) {
            app.di2.DatabaseModule db = new app.di2.DatabaseModule();
            Provider<com.melmetro.database.MelmetroRoomDatabase> database = singletonCImpl.databaseProvider;
            map.put(com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel.class, (Provider)
                    com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModelFactory.create(singletonCImpl::application,
                    singletonCImpl.deviceInfo2Provider));
            map.put(com.melmetro.app.camera.CaptureViewModel.class, (Provider) () -> {
                com.melmetro.app.camera.CaptureViewModel viewModel = com.melmetro.app.camera.CaptureViewModelFactory.newInstance(
                        com.melmetro.app.camera.CameraHelperFactory.newInstance(singletonCImpl.contextProvider.get()),
                        com.melmetro.app.camera.CaptureServiceFactory.newInstance(singletonCImpl.melmetroServiceV2Provider.get()),
                        globals.offerDetailsRepository, singletonCImpl.resourceProvider.get(),
                        com.melmetro.common.coroutines.DispatcherModule.INSTANCE.mainDispatcher());
                com.melmetro.app.camera.CaptureViewModelMembersInjector.create(singletonCImpl.notificationCenterProvider).injectMembers(viewModel);
                return viewModel;
            });
            map.put(com.melmetro.receipts.reportproblem.ReceiptsReportProblemViewModel.class, (Provider)
                    com.melmetro.receipts.reportproblem.ReceiptsReportProblemViewModelFactory.create(receiptsRepository));
            map.put(com.melmetro.app.ui.saves.SaveScreenViewModel.class, (Provider) com.melmetro.app.ui.saves.SaveScreenViewModelFactory.create(
                    () -> com.melmetro.app.ui.saves.SaveScreenRepositoryFactory.newInstance(db.provideBrandedLookbookDao(database.get()))));
            map.put(com.melmetro.app.lookbooks.LookbookViewModel.class, (Provider) com.melmetro.app.lookbooks.LookbookViewModelFactory.create(
                    singletonCImpl.contextProvider,
                    () -> app.di3.ContextServicesModule.INSTANCE.provideContextService(singletonCImpl.contextProvider.get())));
            map.put(com.melmetro.invitefriends.referrals.ReferralsInlinePromptViewModel.class, (Provider)
                    com.melmetro.invitefriends.referrals.ReferralsInlinePromptViewModelFactory.create(singletonCImpl.melmetroDataStoreProvider));
            map.put(com.melmetro.app.debug.blink.BlinkAccountLinkingViewModel.class, (Provider)
                    com.melmetro.app.debug.blink.BlinkAccountLinkingViewModelFactory.create(singletonCImpl.accountLinkingClientProvider));
            map.put(com.melmetro.app.jwtpoc.JwtPocViewModel.class, (Provider) com.melmetro.app.jwtpoc.JwtPocViewModelFactory.create(
                    singletonCImpl.melmetroDataStoreProvider,
                    () -> com.melmetro.network.jwt.JwtAuthRepository_Factory.newInstance(singletonCImpl.melmetroDataStoreProvider.get(),
                            singletonCImpl.jwtAuthServiceProvider.get()),
                    com.melmetro.app.jwtpoc.TestRepositoryFactory.create(singletonCImpl.melmetroServiceV2Provider)));
            map.put(com.melmetro.app.location.foursquare.FourSquareDebugViewModel.class, (Provider)
                    com.melmetro.app.location.foursquare.FourSquareDebugViewModelFactory.create(
                    com.melmetro.app.location.foursquare.FourSquareLocationRepositoryFactory.create(
                            () -> db.provideMelmetroVisitDao(database.get())),
                    singletonCImpl.fourSquareLocationTrackerProvider));
            map.put(com.melmetro.app.more.DebugSettingsViewModel.class, (Provider)
                    com.melmetro.app.more.DebugSettingsViewModelFactory.create(singletonCImpl.melmetroDataStoreProvider));
            map.put(com.melmetro.app.more.EnvSelectorViewModel.class, (Provider) com.melmetro.app.more.EnvSelectorViewModelFactory.create());
            map.put(com.melmetro.app.more.VastUrlOverrideViewModel.class, (Provider)
                    com.melmetro.app.more.VastUrlOverrideViewModelFactory.create(singletonCImpl.melmetroDataStoreProvider));
        }

        @Override
        public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
            return Collections.emptyMap();
        }
    }
}
