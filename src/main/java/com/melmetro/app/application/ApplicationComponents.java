/*
 * Declares the Dagger component tree that Hilt uses for SKApp, together with the small modules
 * that link each parent component to its children. SingletonComponent is the root. Through the
 * builder modules it lists, it can create ActivityRetainedComponent and ServiceComponent. The
 * retained component can create ActivityComponent and ViewModelComponent, the activity component
 * can create FragmentComponent and ViewComponent, and FragmentComponent in turn creates
 * ViewWithFragmentComponent. Each level carries its own scope annotation, so a scoped binding
 * lives as long as the component instance that owns it, and a child sees every binding of its
 * ancestors.
 */
package com.melmetro.app.application;

import com.melmetro.app.account.ChangePasswordScreenV2Component;
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberScreenComponent;
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModelModule;
import com.melmetro.app.account.PhoneVerificationExperiencingIssuesScreenComponent;
import com.melmetro.app.account.UserProfileScreenInjector;
import com.melmetro.app.activities.DeeplinkInvisibleActivityInjector;
import com.melmetro.app.activities.MultiScreenActivityInjector;
import com.melmetro.app.activities.VideoFullscreenActivityInjector;
import com.melmetro.app.activities.home.HomeActivityInjector;
import com.melmetro.app.activities.home.HomeActivityViewModelModule;
import com.melmetro.app.activities.splash.SplashActivityInjector;
import com.melmetro.app.activities.splash.SplashViewModelModule;
import com.melmetro.app.browse.BrowseScreenEntryPoint;
import com.melmetro.app.camera.CaptureViewModelHiltModule;
import com.melmetro.app.debug.SceneSdkDebugInjector;
import com.melmetro.app.debug.blink.BlinkAccountLinkingDebugInjector;
import com.melmetro.app.debug.blink.BlinkAccountLinkingViewModelModule;
import com.melmetro.app.deviceinfo.DebugDeviceInfoScreenInjector;
import com.melmetro.app.discover.DiscoverScreenInjector;
import com.melmetro.app.feed.ContentCardNotificationScreenEntryPoint;
import com.melmetro.app.invite.InvitePromoCodeInjector;
import com.melmetro.app.jwtpoc.JwtDebugScreenInjector;
import com.melmetro.app.jwtpoc.JwtPocViewModelModule;
import com.melmetro.app.launch.GetStartedScreenComponent;
import com.melmetro.app.launch.GetStartedViewModelModule;
import com.melmetro.app.launch.MoburstBirthdateScreenComponent;
import com.melmetro.app.launch.MoburstBirthdateViewModelHiltModule;
import com.melmetro.app.launch.MoburstNotificationScreenComponent;
import com.melmetro.app.launch.SignInScreenComponent;
import com.melmetro.app.launch.SignInViewModelModule;
import com.melmetro.app.location.foursquare.FourSquareDebugComponent;
import com.melmetro.app.location.foursquare.FourSquareDebugViewModelModule;
import com.melmetro.app.lookbooks.BrandedLookbookScreenInjector;
import com.melmetro.app.lookbooks.LookbookScreenInjector;
import com.melmetro.app.lookbooks.LookbookViewModelModule;
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2Component;
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModelHiltModule;
import com.melmetro.app.more.DebugSettingsViewModelHiltModule;
import com.melmetro.app.more.DtpvDebuggingOptionScreenInjector;
import com.melmetro.app.more.EnvSelectorDialogFragmentInjector;
import com.melmetro.app.more.EnvSelectorViewModelHiltModule;
import com.melmetro.app.more.ReportWalkinProblemScreenInjector;
import com.melmetro.app.more.UserMenuScreenInjector;
import com.melmetro.app.more.UserMenuViewModelHiltModule;
import com.melmetro.app.more.VastUrlOverrideScreenInjector;
import com.melmetro.app.more.VastUrlOverrideViewModelHiltModule;
import com.melmetro.app.offerdetails.OfferDetailsViewModelModule;
import com.melmetro.app.offerdetails.SingleImageCaptureComponent;
import com.melmetro.app.products.ScanScreenComponent;
import com.melmetro.app.products.productsfactor.OfferDetailsScreenComponent;
import com.melmetro.app.products.scanning.ScanScreenViewModelModule;
import com.melmetro.app.settings.UserSettingsScreenInjector;
import com.melmetro.app.settings.UserSettingsViewModelModule;
import com.melmetro.app.store.StoreDetailsInjector;
import com.melmetro.app.store.storerefactor.NearbyStoresScreenComponent;
import com.melmetro.app.store.storerefactor.VirtualStoresScreenComponent;
import com.melmetro.app.tabs.HomeTabComponent;
import com.melmetro.app.ui.receipts.ReceiptScanBlinkScreenComponent;
import com.melmetro.app.ui.saves.SaveScreenViewModelModule;
import com.melmetro.app.ui.saves.SavesScreenComponent;
import com.melmetro.app.video.VideoFragmentInjector;
import com.melmetro.app.video.viewModel.VideoControlViewModelModule;
import com.melmetro.app.viewmodel.UserProfileViewModelHiltModule;
import com.melmetro.common.coroutines.ApplicationScopeModule;
import com.melmetro.common.coroutines.DispatcherModule;
import com.melmetro.common.device.DeviceModule;
import com.melmetro.common.location.LocationModule;
import com.melmetro.discover.DiscoverViewModelHiltModules;
import com.melmetro.invitefriends.InviteFriendsViewModelModule;
import com.melmetro.invitefriends.referrals.ReferralsViewModelModule;
import com.melmetro.receipts.ReceiptsActivityComponent;
import com.melmetro.receipts.capture.ReceiptsCaptureModule;
import com.melmetro.receipts.details.ReceiptsDetailsViewModelModule;
import com.melmetro.receipts.reportproblem.ReceiptsReportProblemViewModelModule;
import com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroDialogComponent;
import com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroViewModelModule;
import com.melmetro.storelistscreens.NearbyViewModelModule;
import com.melmetro.storelistscreens.StoreListDebugViewModelModule;
import com.melmetro.storelistscreens.banners.BannersViewModelHiltModule;
import com.melmetro.storelistscreens.online.OnlineViewModelHiltModule;
import com.melmetro.storelistscreens.promounits.PromoUnitsViewModelHiltModule;
import com.melmetro.storelistscreens.search.StoreListSearchViewModelHiltModule;
import com.melmetro.video.VideoPlayerViewModelModule;
import com.melmetro.video.VideoViewModelModule;

import external.ExternalModule;
import app.injection.FcmServiceInjector;
import modules.AppModule;
import app.di3.DataRepositoryModule;
import app.di3.DeviceServicesModule;
import app.di3.LoggingModule;
import app.di3.RepositoryModule;
import app.di3.BelritraModule;
import modules.ServicesModule;
import platform.PlatformModule;
import app.player.PlayerModule;
import app.store.di.StoreDetailsViewModelModule;
import support.SupportBindingsModule;
import support.SupportModule;

import javax.inject.Singleton;

/** Dependency injection component hierarchy of {@link SKApp}. */
public final class ApplicationComponents {

    /**
     * Leaf component for views attached inside a fragment. It declares no modules, so it only
     * serves bindings inherited from FragmentComponent and the components above it. The ViewScoped
     * annotation makes a scoped binding one instance per component. It can only be built through
     * ViewWithFragmentComponentBuilderModule, which FragmentComponent includes.
     */
    @dagger.Subcomponent
    @dagger.hilt.android.scopes.ViewScoped
    public abstract static class ViewWithFragmentComponent implements dagger.hilt.android.components.ViewWithFragmentComponent, dagger.hilt.internal.GeneratedComponent {
        /**
         * Dagger implements this builder; extending Hilt's builder interface lets Hilt's view
         * component manager create the subcomponent without knowing its concrete class.
         */
        @dagger.Subcomponent.Builder
        public interface Builder extends dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder {}
    }

    /**
     * Fragment-scoped component that adds no bindings of its own beyond the builder module for its
     * view child. Implementing the screen injector and entry point interfaces makes it the
     * concrete type behind them, so Dagger must satisfy every method they declare with bindings
     * visible at this level. A new fragment injector interface has to be listed here for Dagger to
     * implement its methods in fragment scope.
     */
    @dagger.Subcomponent(modules = ViewWithFragmentComponentBuilderModule.class)
    @dagger.hilt.android.scopes.FragmentScoped
    public abstract static class FragmentComponent implements ChangePasswordScreenV2Component,
            PhoneVerificationEnterPhoneNumberScreenComponent, PhoneVerificationExperiencingIssuesScreenComponent,
            UserProfileScreenInjector, BrowseScreenEntryPoint, SceneSdkDebugInjector,
            BlinkAccountLinkingDebugInjector, DebugDeviceInfoScreenInjector, DiscoverScreenInjector,
            ContentCardNotificationScreenEntryPoint, InvitePromoCodeInjector, JwtDebugScreenInjector,
            MoburstBirthdateScreenComponent, GetStartedScreenComponent, MoburstNotificationScreenComponent,
            SignInScreenComponent, FourSquareDebugComponent, BrandedLookbookScreenInjector,
            LookbookScreenInjector, BrandedLookbookScreenV2Component, DtpvDebuggingOptionScreenInjector,
            EnvSelectorDialogFragmentInjector, ReportWalkinProblemScreenInjector, UserMenuScreenInjector,
            VastUrlOverrideScreenInjector, SingleImageCaptureComponent, ScanScreenComponent,
            OfferDetailsScreenComponent, UserSettingsScreenInjector, StoreDetailsInjector,
            NearbyStoresScreenComponent, VirtualStoresScreenComponent, HomeTabComponent,
            ReceiptScanBlinkScreenComponent, SavesScreenComponent, VideoFragmentInjector,
            QuantityAwardingIntroDialogComponent, dagger.hilt.android.components.FragmentComponent,
            dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.android.internal.managers.ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent {
        // Builder that Hilt's fragment component manager uses, with the fragment instance supplied
        // through Hilt's FragmentComponentBuilder contract.
        @dagger.Subcomponent.Builder
        public interface Builder extends dagger.hilt.android.internal.builders.FragmentComponentBuilder {}
    }

    /**
     * Component for views hosted directly by an activity. It parallels ViewWithFragmentComponent
     * but is a child of ActivityComponent, so it cannot see fragment-scoped bindings.
     */
    @dagger.Subcomponent
    @dagger.hilt.android.scopes.ViewScoped
    public abstract static class ViewComponent implements dagger.hilt.android.components.ViewComponent, dagger.hilt.internal.GeneratedComponent {
        /**
         * Obtained through the ViewComponentBuilder binding declared in
         * ViewComponentBuilderModule.
         */
        @dagger.Subcomponent.Builder
        public interface Builder extends dagger.hilt.android.internal.builders.ViewComponentBuilder {}
    }

    /**
     * One instance of this component backs each Hilt ViewModel, and ViewModelScoped bindings are
     * shared only within it. The BindsModule entries contribute the ViewModel bindings themselves,
     * while each matching KeyModule is installed in ActivityRetainedComponent; every BindsModule
     * listed here has its KeyModule counterpart there, and a new ViewModel module needs both
     * halves. OfferDetailsViewModelModule appears twice, once fully qualified, because two classes
     * in different packages share that simple name. Besides these, it installs PlayerModule and
     * Hilt's ViewModel factory module.
     */
    @dagger.Subcomponent(modules = {BannersViewModelHiltModule.BindsModule.class, BlinkAccountLinkingViewModelModule.BindsModule.class,
            BrandedLookbookViewModelHiltModule.BindsModule.class, CaptureViewModelHiltModule.BindsModule.class,
            DebugSettingsViewModelHiltModule.BindsModule.class, DiscoverViewModelHiltModules.BindsModule.class,
            EnvSelectorViewModelHiltModule.BindsModule.class, FourSquareDebugViewModelModule.BindsModule.class,
            dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule.class, HomeActivityViewModelModule.BindsModule.class,
            InviteFriendsViewModelModule.BindsModule.class, JwtPocViewModelModule.BindsModule.class,
            LookbookViewModelModule.BindsModule.class, MoburstBirthdateViewModelHiltModule.BindsModule.class,
            GetStartedViewModelModule.BindsModule.class, SignInViewModelModule.BindsModule.class,
            NearbyViewModelModule.BindsModule.class, OfferDetailsViewModelModule.BindsModule.class,
            com.melmetro.app.products.productsfactor.OfferDetailsViewModelModule.BindsModule.class,
            OnlineViewModelHiltModule.BindsModule.class,
            PhoneVerificationEnterPhoneNumberViewModelModule.BindsModule.class,
            PromoUnitsViewModelHiltModule.BindsModule.class,
            QuantityAwardingIntroViewModelModule.BindsModule.class, ReceiptsCaptureModule.BindsModule.class,
            ReceiptsDetailsViewModelModule.BindsModule.class,
            ReceiptsReportProblemViewModelModule.BindsModule.class,
            ReferralsViewModelModule.BindsModule.class, SaveScreenViewModelModule.BindsModule.class,
            ScanScreenViewModelModule.BindsModule.class, SplashViewModelModule.BindsModule.class,
            StoreDetailsViewModelModule.BindsModule.class, StoreListDebugViewModelModule.BindsModule.class,
            StoreListSearchViewModelHiltModule.BindsModule.class, UserMenuViewModelHiltModule.BindsModule.class,
            UserProfileViewModelHiltModule.BindsModule.class, UserSettingsViewModelModule.BindsModule.class,
            VastUrlOverrideViewModelHiltModule.BindsModule.class, VideoControlViewModelModule.BindsModule.class,
            PlayerModule.class, VideoPlayerViewModelModule.BindsModule.class,
            VideoViewModelModule.BindsModule.class})
    @dagger.hilt.android.scopes.ViewModelScoped
    public abstract static class ViewModelComponent implements dagger.hilt.android.components.ViewModelComponent,
            dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {
        // The Hilt ViewModel factory requests this builder through the ViewModelComponentBuilder
        // binding.
        @dagger.Subcomponent.Builder
        public interface Builder extends dagger.hilt.android.internal.builders.ViewModelComponentBuilder {}
    }

    /**
     * Activity-scoped component whose modules are Hilt's activity module, the default ViewModel
     * factory module for activities, and the two builder modules that make FragmentComponent and
     * ViewComponent its children. Because of that, activity-scoped bindings are shared between an
     * activity and all fragments and views beneath it. The activity injector interfaces it
     * implements are fulfilled with bindings visible here.
     */
    @dagger.Subcomponent(modules = {dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule.class, dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
            FragmentComponentBuilderModule.class, ViewComponentBuilderModule.class})
    @dagger.hilt.android.scopes.ActivityScoped
    public abstract static class ActivityComponent implements DeeplinkInvisibleActivityInjector,
            MultiScreenActivityInjector, VideoFullscreenActivityInjector, HomeActivityInjector,
            SplashActivityInjector, ReceiptsActivityComponent, dagger.hilt.android.components.ActivityComponent,
            dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
            dagger.hilt.android.internal.managers.ViewComponentManager.ViewComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent {
        // Reached through the ActivityComponentBuilder binding that ActivityRetainedComponent
        // exposes.
        @dagger.Subcomponent.Builder
        public interface Builder extends dagger.hilt.android.internal.builders.ActivityComponentBuilder {}
    }

    /**
     * Component that Hilt keeps across activity recreation, sitting between SingletonComponent and
     * ActivityComponent. It holds the KeyModule half of each ViewModel module, the keys that mark
     * which ViewModels Hilt may create. It also holds the builder modules for ActivityComponent
     * and ViewModelComponent, so each ViewModelComponent created from it sees retained-scoped
     * bindings. Adding a ViewModel module only on the ViewModelComponent side leaves its key
     * missing here.
     */
    @dagger.Subcomponent(modules = {BannersViewModelHiltModule.KeyModule.class, BlinkAccountLinkingViewModelModule.KeyModule.class,
            BrandedLookbookViewModelHiltModule.KeyModule.class, CaptureViewModelHiltModule.KeyModule.class,
            DebugSettingsViewModelHiltModule.KeyModule.class, DiscoverViewModelHiltModules.KeyModule.class,
            EnvSelectorViewModelHiltModule.KeyModule.class, FourSquareDebugViewModelModule.KeyModule.class,
            dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HomeActivityViewModelModule.KeyModule.class,
            InviteFriendsViewModelModule.KeyModule.class, JwtPocViewModelModule.KeyModule.class,
            LookbookViewModelModule.KeyModule.class, MoburstBirthdateViewModelHiltModule.KeyModule.class,
            GetStartedViewModelModule.KeyModule.class, SignInViewModelModule.KeyModule.class,
            NearbyViewModelModule.KeyModule.class, OfferDetailsViewModelModule.KeyModule.class,
            com.melmetro.app.products.productsfactor.OfferDetailsViewModelModule.KeyModule.class,
            OnlineViewModelHiltModule.KeyModule.class,
            PhoneVerificationEnterPhoneNumberViewModelModule.KeyModule.class,
            PromoUnitsViewModelHiltModule.KeyModule.class,
            QuantityAwardingIntroViewModelModule.KeyModule.class, ReceiptsCaptureModule.KeyModule.class,
            ReceiptsDetailsViewModelModule.KeyModule.class, ReceiptsReportProblemViewModelModule.KeyModule.class,
            ReferralsViewModelModule.KeyModule.class, ActivityComponentBuilderModule.class,
            ViewModelComponentBuilderModule.class, SaveScreenViewModelModule.KeyModule.class,
            ScanScreenViewModelModule.KeyModule.class, SplashViewModelModule.KeyModule.class,
            StoreDetailsViewModelModule.KeyModule.class, StoreListDebugViewModelModule.KeyModule.class,
            StoreListSearchViewModelHiltModule.KeyModule.class, UserMenuViewModelHiltModule.KeyModule.class,
            UserProfileViewModelHiltModule.KeyModule.class, UserSettingsViewModelModule.KeyModule.class,
            VastUrlOverrideViewModelHiltModule.KeyModule.class, VideoControlViewModelModule.KeyModule.class,
            VideoPlayerViewModelModule.KeyModule.class, VideoViewModelModule.KeyModule.class})
    @dagger.hilt.android.scopes.ActivityRetainedScoped
    public abstract static class ActivityRetainedComponent implements dagger.hilt.android.components.ActivityRetainedComponent, dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, dagger.hilt.internal.GeneratedComponent {
        // Reached through the ActivityRetainedComponentBuilder binding declared for
        // SingletonComponent.
        @dagger.Subcomponent.Builder
        public interface Builder extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {}
    }

    /**
     * Service-scoped child of SingletonComponent with no modules of its own. Implementing
     * FcmServiceInjector makes Dagger fulfil that interface's methods with singleton bindings plus
     * any service-scoped ones.
     */
    @dagger.Subcomponent
    @dagger.hilt.android.scopes.ServiceScoped
    public abstract static class ServiceComponent implements FcmServiceInjector, dagger.hilt.android.components.ServiceComponent, dagger.hilt.internal.GeneratedComponent {
        /**
         * Reached through the ServiceComponentBuilder binding declared for SingletonComponent.
         */
        @dagger.Subcomponent.Builder
        public interface Builder extends dagger.hilt.android.internal.builders.ServiceComponentBuilder {}
    }

    /**
     * Root component: Singleton bindings live once per instance of it, and Hilt keeps one instance
     * for the application. ApplicationContextModule supplies the application Context and the app
     * modules add the rest. ActivityRetainedComponentBuilderModule and
     * ServiceComponentBuilderModule attach the two child trees. Implementing SKAppInjector gives
     * it the method that injects SKApp's fields, and the entry point interfaces let Hilt's
     * managers obtain the child builders from it.
     */
    @Singleton
    @dagger.Component(modules = {dagger.hilt.android.internal.modules.ApplicationContextModule.class, AppModule.class, DispatcherModule.class, ApplicationScopeModule.class,
            SupportModule.class, dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, ExternalModule.class, RepositoryModule.class,
            SupportBindingsModule.class, LocationModule.class, LoggingModule.class, PlatformModule.class,
            ServicesModule.class, DataRepositoryModule.class, ActivityRetainedComponentBuilderModule.class,
            ServiceComponentBuilderModule.class, DeviceModule.class, BelritraModule.class,
            DeviceServicesModule.class})
    public abstract static class SingletonComponent implements SKAppInjector, dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint,
            dagger.hilt.components.SingletonComponent, dagger.hilt.internal.GeneratedComponent {}

    /**
     * Declares ViewWithFragmentComponent as a subcomponent so a parent that includes this module
     * can build it. DisableInstallInCheck exempts the module from Hilt's rule that modules carry
     * InstallIn; this holds because it is listed by hand in FragmentComponent's modules.
     */
    @dagger.Module(subcomponents = ViewWithFragmentComponent.class)
    @dagger.hilt.migration.DisableInstallInCheck
    public interface ViewWithFragmentComponentBuilderModule {
        /**
         * Binds Hilt's builder type to the concrete builder, so code asking for a
         * ViewWithFragmentComponentBuilder receives a builder for this subcomponent.
         */
        @dagger.Binds
        dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder bind(ViewWithFragmentComponent.Builder builder);
    }

    /**
     * Makes FragmentComponent a child of whichever component includes this module, here
     * ActivityComponent.
     */
    @dagger.Module(subcomponents = FragmentComponent.class)
    @dagger.hilt.migration.DisableInstallInCheck
    public interface FragmentComponentBuilderModule {
        /**
         * Exposes the fragment builder under Hilt's FragmentComponentBuilder type, which Hilt
         * reaches through the FragmentComponentBuilderEntryPoint that ActivityComponent
         * implements.
         */
        @dagger.Binds
        dagger.hilt.android.internal.builders.FragmentComponentBuilder bind(FragmentComponent.Builder builder);
    }

    /**
     * Included by ActivityComponent, making ViewComponent its child.
     */
    @dagger.Module(subcomponents = ViewComponent.class)
    @dagger.hilt.migration.DisableInstallInCheck
    public interface ViewComponentBuilderModule {
        /**
         * Bound so the ViewComponentBuilderEntryPoint on ActivityComponent can hand Hilt's view
         * manager a builder.
         */
        @dagger.Binds
        dagger.hilt.android.internal.builders.ViewComponentBuilder bind(ViewComponent.Builder builder);
    }

    /**
     * Included by ActivityRetainedComponent rather than ActivityComponent, so ViewModel bindings
     * cannot reach activity-scoped ones.
     */
    @dagger.Module(subcomponents = ViewModelComponent.class)
    @dagger.hilt.migration.DisableInstallInCheck
    public interface ViewModelComponentBuilderModule {
        /**
         * The Hilt ViewModel factory obtains ViewModelComponent instances through this builder
         * type.
         */
        @dagger.Binds
        dagger.hilt.android.internal.builders.ViewModelComponentBuilder bind(ViewModelComponent.Builder builder);
    }

    /**
     * Included by ActivityRetainedComponent, making ActivityComponent its child.
     */
    @dagger.Module(subcomponents = ActivityComponent.class)
    @dagger.hilt.migration.DisableInstallInCheck
    public interface ActivityComponentBuilderModule {
        /**
         * ActivityRetainedComponent exposes this builder through the
         * ActivityComponentBuilderEntryPoint it implements.
         */
        @dagger.Binds
        dagger.hilt.android.internal.builders.ActivityComponentBuilder bind(ActivityComponent.Builder builder);
    }

    /**
     * Included by SingletonComponent, attaching the retained tree to the root.
     */
    @dagger.Module(subcomponents = ActivityRetainedComponent.class)
    @dagger.hilt.migration.DisableInstallInCheck
    public interface ActivityRetainedComponentBuilderModule {
        /**
         * Reached through the ActivityRetainedComponentBuilderEntryPoint that SingletonComponent
         * implements.
         */
        @dagger.Binds
        dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder bind(ActivityRetainedComponent.Builder builder);
    }

    /**
     * Included by SingletonComponent, making ServiceComponent its child.
     */
    @dagger.Module(subcomponents = ServiceComponent.class)
    @dagger.hilt.migration.DisableInstallInCheck
    public interface ServiceComponentBuilderModule {
        /**
         * Reached through the ServiceComponentBuilderEntryPoint that SingletonComponent
         * implements.
         */
        @dagger.Binds
        dagger.hilt.android.internal.builders.ServiceComponentBuilder bind(ServiceComponent.Builder builder);
    }
}
