/*
 * Declares the dependency tree that Hilt's annotation processor builds the app's generated
 * components from. It puts one @ComponentTreeDeps annotation on an empty final class, and nothing
 * here runs at runtime. The annotation lists the modules, injectors, entry points and view-model
 * key and binds holders to include, the root holder, and the component and lifecycle definitions
 * they attach to. The class body stays empty because the annotation carries all of the content.
 */
package com.melmetro.app.application;

import components.ActivityComponentDeps;
import components.ActivityLifecycleDeps;
import components.ActivityRetainedComponentDeps;
import components.ApplicationLifecycleDeps;
import components.FragmentComponentDeps;
import components.FragmentLifecycleDeps;
import components.ReceiverComponentDeps;
import components.ServiceComponentDeps;
import components.ServiceLifecycleDeps;
import components.SingletonComponentDeps;
import components.SingletonLifecycleDeps;
import components.ViewComponentDeps;
import components.ViewLifecycleDeps;
import components.ViewModelComponentDeps;
import components.ViewWithFragmentComponentDeps;
import dagger.hilt.internal.componenttreedeps.ComponentTreeDeps;
import app.hilt.deps.BrandedLookbookScreenInjector;
import app.hilt.deps.OfferDetailsKeyModuleDeps;
import app.hilt.deps.LibModuleDeps;
import app.hilt.deps.PromoUnitsBindsModuleDeps;
import deps.ApplicationModuleDeps;
import app.hilt.deps.LookbookScreenInjector;
import app.hilt.deps.ScanScreenBindsDeps;
import app.hilt.deps.DiscoverViewModelBindsDeps;
import app.hilt.deps.PromoUnitsKeyDeps;
import app.hilt.deps.LookbookViewModelBindsDeps;
import app.hilt.deps.ScanScreenKeyDeps;
import app.hilt.deps.DiscoverViewModelKeyDeps;
import app.hilt.deps.StoreListSearchBindsDeps;
import app.hilt.deps.ChangePasswordScreenInjector;
import app.hilt.deps.RemoteConfigModuleDeps;
import app.hilt.deps.LookbookViewModelKeyDeps;
import app.hilt.deps.UserSettingsScreenInjector;
import app.hilt.deps.InviteFriendsViewModelBindsDeps;
import app.hilt.deps.StoreListSearchKeyDeps;
import app.hilt.deps.RepositoryModuleDeps;
import app.hilt.deps.BrandedLookbookScreenV2Injector;
import app.hilt.deps.UserSettingsViewModelBindsDeps;
import app.hilt.deps.InviteFriendsViewModelKeyDeps;
import app.hilt.deps.VideoPlayerViewModelBindsDeps;
import app.hilt.deps.ThirdPartyModuleDeps;
import app.hilt.deps.BrandedLookbookViewModelBindsDeps;
import app.hilt.deps.UserSettingsViewModelKeyDeps;
import app.hilt.deps.ReferralsInlinePromptBindsDeps;
import app.hilt.deps.VideoPlayerViewModelKeyDeps;
import app.hilt.deps.UtilityModuleDeps;
import app.hilt.deps.BrandedLookbookViewModelKeyDeps;
import app.hilt.deps.StoreDetailsScreenInjector;
import app.hilt.deps.ReferralsInlinePromptKeyDeps;
import app.hilt.deps.VideoViewModelBindsDeps;
import app.hilt.deps.DebugSettingsViewModelBindsDeps;
import app.hilt.deps.NearbyStoresScreenInjector;
import app.hilt.deps.NetworkModuleDeps;
import app.hilt.deps.VideoViewModelKeyDeps;
import app.hilt.deps.DebugSettingsViewModelKeyDeps;
import app.hilt.deps.VirtualStoresScreenInjector;
import app.hilt.deps.ReceiptsActivityInjector;
import app.hilt.deps.VideoModuleDeps;
import app.hilt.deps.DeeplinkInvisibleActivityInjector;
import app.hilt.deps.DtpvDebuggingOptionScreenInjector;
import app.hilt.deps.StoreDetailsScreenViewModelsBindsDeps;
import app.hilt.deps.ReceiptsCaptureViewModelBindsDeps;
import deps.ReceiptsCaptureScreenInjector;
import app.hilt.deps.EnvSelectorDialogFragmentInjector;
import app.hilt.deps.StoreDetailsScreenViewModelsKeyDeps;
import app.hilt.deps.ReceiptsCaptureViewModelKeyDeps;
import app.hilt.deps.FragmentGetContextFixDeps;
import app.hilt.deps.EnvSelectorViewModelBindsDeps;
import app.hilt.deps.HomeTabScreenInjector;
import app.hilt.deps.ReceiptsDetailsViewModelBindsDeps;
import deps.HomeTabViewModelKeyDeps;
import deps.HomeTabViewModelBindsDeps;
import app.hilt.deps.EnvSelectorViewModelKeyDeps;
import app.hilt.deps.ReceiptScanBlinkScreenInjector;
import app.hilt.deps.ReceiptsDetailsViewModelKeyDeps;
import deps.ReceiptScanBlinkViewModelBindsDeps;
import app.hilt.deps.ReportWalkinProblemScreenInjector;
import app.hilt.deps.SaveScreenViewModelBindsDeps;
import app.hilt.deps.ReceiptsReportProblemViewModelBindsDeps;
import deps.ReceiptScanBlinkViewModelKeyDeps;
import app.hilt.deps.HomeActivityInjector;
import app.hilt.deps.UserMenuScreenInjector;
import app.hilt.deps.SaveScreenViewModelKeyDeps;
import app.hilt.deps.ReceiptsReportProblemViewModelKeyDeps;
import deps.UserMenuScreenEntryPoint;
import deps.OnboardingBirthdateViewModelKeyDeps;
import app.hilt.deps.UserMenuViewModelBindsDeps;
import app.hilt.deps.SavesScreenInjector;
import app.hilt.deps.QuantityAwardingIntroDialogInjector;
import deps.SavesViewModelBindsModule;
import app.hilt.deps.UserMenuViewModelKeyDeps;
import app.hilt.deps.VideoBonusKicksDialogFragmentInjector;
import app.hilt.deps.QuantityAwardingIntroductionViewModelBindsDeps;
import app.hilt.deps.HiltViewModelFactoryDeps;
import app.hilt.deps.VastUrlOverrideScreenEntryPoint;
import app.hilt.deps.VideoControlViewModelBindsModule;
import app.hilt.deps.QuantityAwardingIntroductionViewModelKeyModule;
import deps.QuantityAwardingIntroScreenInjector;
import deps.OnboardingGetStartedViewModelKeyModule;
import app.hilt.deps.VastUrlOverrideViewModelBindsModule;
import app.hilt.deps.VideoControlViewModelKeyModule;
import app.hilt.deps.NearbyViewModelBindsModule;
import app.hilt.deps.FragmentComponentManagerBuilderEntryPoint;
import deps.OnboardingNotificationScreenGeneratedInjector;
import app.hilt.deps.VastUrlOverrideViewModelKeyModule;
import app.hilt.deps.UserProfileViewModelBindsModule;
import app.hilt.deps.NearbyViewModelKeyModule;
import deps.VideoBonusKicksViewModelBindsModule;
import deps.OnboardingSignInScreenGeneratedInjector;
import app.hilt.deps.OfferDetailsReceiptTileViewModelBindsModule;
import app.hilt.deps.UserProfileViewModelKeyModule;
import app.hilt.deps.StoreListDebugViewModelBindsModule;
import deps.VastUrlOverrideViewModelEntryPoint;
import deps.OnboardingSignInViewModelBindsModule;
import app.hilt.deps.OfferDetailsReceiptTileViewModelKeyModule;
import app.hilt.deps.CoroutineDispatcherModule;
import app.hilt.deps.StoreListDebugViewModelKeyModule;
import deps.CaptureScreenEntryPoint;
import deps.OnboardingSignInViewModelKeyModule;
import app.hilt.deps.SingleImageCaptureScreenGeneratedInjector;
import app.hilt.deps.CoroutineScopeModule;
import app.hilt.deps.BannersViewModelBindsModule;
import deps.SceneSdkDebugViewModelBindsModule;
import app.hilt.deps.FourSquareDebugScreenGeneratedInjector;
import app.hilt.deps.ScanScreenGeneratedInjector;
import app.hilt.deps.SystemModule;
import app.hilt.deps.BannersViewModelKeyModule;
import app.hilt.deps.ViewComponentManagerBuilderEntryPoint;
import app.hilt.deps.BlinkAccountLinkingViewModelBindsModule;
import app.hilt.deps.FourSquareDebugViewModelBindsModule;
import app.hilt.deps.OfferDetailsScreenV2GeneratedInjector;
import app.hilt.deps.LocationModule;
import app.hilt.deps.OnlineViewModelBindsModule;
import app.hilt.deps.ViewComponentManagerViewWithFragmentBuilderEntryPoint;
import app.hilt.deps.FourSquareDebugViewModelKeyModule;
import app.hilt.deps.OfferDetailsViewModelBindsModule;
import app.hilt.deps.DatabaseModule;
import app.hilt.deps.OnlineViewModelKeyModule;
import deps.DebugDeviceInfoViewModelBindsModule;
import app.hilt.deps.HiltWrapperWorkerFactoryDeps;
import app.hilt.deps.FcmIntentServiceInjector;
import app.hilt.deps.PhoneVerificationEnterPhoneNumberScreenInjector;
import app.hilt.deps.PhoneVerificationEnterPhoneNumberViewModelBindsDeps;
import app.hilt.deps.PhoneVerificationEnterPhoneNumberViewModelKeyDeps;
import app.hilt.deps.PhoneVerificationExperiencingIssuesScreenInjector;
import app.hilt.deps.UserProfileScreenInjector;
import app.hilt.deps.MultiScreenActivityInjector;
import app.hilt.deps.VideoFullscreenActivityInjector;
import app.hilt.deps.HomeActivityViewModelBindsDeps;
import app.hilt.deps.HomeActivityViewModelKeyDeps;
import app.hilt.deps.SplashActivityInjector;
import app.hilt.deps.SplashViewModelBindsDeps;
import app.hilt.deps.SplashViewModelKeyModule;
import deps.AppGeneratedInjector;
import app.hilt.deps.BrowseScreenGeneratedInjector;
import app.hilt.deps.CaptureViewModelBindsModule;
import app.hilt.deps.CaptureViewModelKeyModule;
import app.hilt.deps.SceneSdkDebugScreenGeneratedInjector;
import app.hilt.deps.BlinkAccountLinkingDebugScreenGeneratedInjector;
import app.hilt.deps.BlinkAccountLinkingViewModelKeyModule;
import app.hilt.deps.DebugDeviceInfoScreenGeneratedInjector;
import app.hilt.deps.AttributionModuleDeps;
import app.hilt.deps.InteropModuleDeps;
import app.hilt.deps.LoggingModuleDeps;
import app.hilt.deps.DiscoverScreenInjector;
import app.hilt.deps.ContentCardNotificationScreenInjector;
import app.hilt.deps.InvitePromoCodeScreenInjector;
import app.hilt.deps.JwtDebugScreenInjector;
import app.hilt.deps.JwtPocViewModelBindsDeps;
import app.hilt.deps.JwtPocViewModelKeyDeps;
import deps.OnboardingBirthdateScreenInjector;
import deps.OnboardingBirthdateViewModelBindsDeps;
import deps.OnboardingGetStartedScreenInjector;
import deps.OnboardingGetStartedViewModelBindsModule;
import root.HiltRootDeps;

/**
 * The // headings inside aggregatedDeps only group entries for readers, and some of them repeat
 * (store, network, utils), so an entry's position in the list does not place it in a scope.
 * Screens with a view model are listed as a set: an injector plus a matching ...ViewModelBinds and
 * ...ViewModelKey holder, as the Splash, Capture and Onboarding entries show. A new screen of that
 * shape needs all three entries. defineComponentDeps pairs the standard components with their
 * lifecycle holders, and rootDeps names the holder the tree starts from.
 */
@ComponentTreeDeps(
        aggregatedDeps = {
                //HiltWrapper
                HiltWrapperWorkerFactoryDeps.class,

                // activity
                FcmIntentServiceInjector.class,
                ChangePasswordScreenInjector.class,
                PhoneVerificationEnterPhoneNumberScreenInjector.class,
                PhoneVerificationEnterPhoneNumberViewModelBindsDeps.class,
                PhoneVerificationEnterPhoneNumberViewModelKeyDeps.class,
                PhoneVerificationExperiencingIssuesScreenInjector.class,
                UserProfileScreenInjector.class,
                DeeplinkInvisibleActivityInjector.class,
                MultiScreenActivityInjector.class,
                VideoFullscreenActivityInjector.class,
                HomeActivityViewModelBindsDeps.class,
                HomeActivityViewModelKeyDeps.class,
                HomeActivityInjector.class,
                SplashActivityInjector.class,
                SplashViewModelBindsDeps.class,
                SplashViewModelKeyModule.class,
                AppGeneratedInjector.class,
                BrowseScreenGeneratedInjector.class,
                CaptureViewModelBindsModule.class,
                CaptureViewModelKeyModule.class,
                SceneSdkDebugScreenGeneratedInjector.class,
                BlinkAccountLinkingDebugScreenGeneratedInjector.class,
                BlinkAccountLinkingViewModelBindsModule.class,
                BlinkAccountLinkingViewModelKeyModule.class,
                DebugDeviceInfoScreenGeneratedInjector.class,
                // attribution
                AttributionModuleDeps.class,
                // interop
                InteropModuleDeps.class,
                // logging
                LoggingModuleDeps.class,
                // network
                RemoteConfigModuleDeps.class,
                RepositoryModuleDeps.class,
                ThirdPartyModuleDeps.class,
                UtilityModuleDeps.class,

                DiscoverScreenInjector.class,
                ContentCardNotificationScreenInjector.class,
                InvitePromoCodeScreenInjector.class,
                JwtDebugScreenInjector.class,
                JwtPocViewModelBindsDeps.class,
                JwtPocViewModelKeyDeps.class,
                OnboardingBirthdateScreenInjector.class,
                OnboardingBirthdateViewModelBindsDeps.class,
                OnboardingBirthdateViewModelKeyDeps.class,
                OnboardingGetStartedScreenInjector.class,
                OnboardingGetStartedViewModelBindsModule.class,
                OnboardingGetStartedViewModelKeyModule.class,
                OnboardingNotificationScreenGeneratedInjector.class,
                OnboardingSignInScreenGeneratedInjector.class,
                OnboardingSignInViewModelBindsModule.class,
                OnboardingSignInViewModelKeyModule.class,

                // debug
                FourSquareDebugScreenGeneratedInjector.class,
                FourSquareDebugViewModelBindsModule.class,
                FourSquareDebugViewModelKeyModule.class,

                // lookbook
                BrandedLookbookScreenInjector.class,
                LookbookScreenInjector.class,
                LookbookViewModelBindsDeps.class,
                LookbookViewModelKeyDeps.class,
                BrandedLookbookScreenV2Injector.class,
                BrandedLookbookViewModelBindsDeps.class,
                BrandedLookbookViewModelKeyDeps.class,
                // utils
                DebugSettingsViewModelBindsDeps.class,
                DebugSettingsViewModelKeyDeps.class,
                DtpvDebuggingOptionScreenInjector.class,
                EnvSelectorDialogFragmentInjector.class,
                EnvSelectorViewModelBindsDeps.class,
                EnvSelectorViewModelKeyDeps.class,
                ReportWalkinProblemScreenInjector.class,
                UserMenuScreenInjector.class,
                UserMenuViewModelBindsDeps.class,
                UserMenuViewModelKeyDeps.class,
                VastUrlOverrideScreenEntryPoint.class,
                VastUrlOverrideViewModelBindsModule.class,
                VastUrlOverrideViewModelKeyModule.class,

                OfferDetailsReceiptTileViewModelBindsModule.class,
                OfferDetailsReceiptTileViewModelKeyModule.class,

                SingleImageCaptureScreenGeneratedInjector.class,
                ScanScreenGeneratedInjector.class,
                OfferDetailsScreenV2GeneratedInjector.class,

                OfferDetailsViewModelBindsModule.class,
                OfferDetailsKeyModuleDeps.class,
                ScanScreenBindsDeps.class,
                ScanScreenKeyDeps.class,


                //user settings
                UserSettingsScreenInjector.class,
                UserSettingsViewModelBindsDeps.class,
                UserSettingsViewModelKeyDeps.class,

                //store
                StoreDetailsScreenInjector.class,
                NearbyStoresScreenInjector.class,
                VirtualStoresScreenInjector.class,
                StoreDetailsScreenViewModelsBindsDeps.class,
                StoreDetailsScreenViewModelsKeyDeps.class,

                //feature
                HomeTabScreenInjector.class,
                ReceiptScanBlinkScreenInjector.class,
                SaveScreenViewModelBindsDeps.class,
                SaveScreenViewModelKeyDeps.class,
                SavesScreenInjector.class,

                //video
                VideoBonusKicksDialogFragmentInjector.class,
                VideoControlViewModelBindsModule.class,
                VideoControlViewModelKeyModule.class,

                UserProfileViewModelBindsModule.class,
                UserProfileViewModelKeyModule.class,

                //dispatcher
                CoroutineDispatcherModule.class,
                //scope
                CoroutineScopeModule.class,

                //system
                SystemModule.class,
                LocationModule.class,
                DatabaseModule.class,

                //library
                LibModuleDeps.class,

                //discover
                DiscoverViewModelBindsDeps.class,
                DiscoverViewModelKeyDeps.class,

                //referrals
                InviteFriendsViewModelBindsDeps.class,
                InviteFriendsViewModelKeyDeps.class,
                ReferralsInlinePromptBindsDeps.class,
                ReferralsInlinePromptKeyDeps.class,

                //network
                NetworkModuleDeps.class,

                //receipt
                ReceiptsActivityInjector.class,
                ReceiptsCaptureViewModelBindsDeps.class,
                ReceiptsCaptureViewModelKeyDeps.class,
                ReceiptsDetailsViewModelBindsDeps.class,
                ReceiptsDetailsViewModelKeyDeps.class,
                ReceiptsReportProblemViewModelBindsDeps.class,
                ReceiptsReportProblemViewModelKeyDeps.class,

                //reward
                QuantityAwardingIntroDialogInjector.class,
                QuantityAwardingIntroductionViewModelBindsDeps.class,
                QuantityAwardingIntroductionViewModelKeyModule.class,

                //nearby
                NearbyViewModelBindsModule.class,
                NearbyViewModelKeyModule.class,
                StoreListDebugViewModelBindsModule.class,
                StoreListDebugViewModelKeyModule.class,

                //banner
                BannersViewModelBindsModule.class,
                BannersViewModelKeyModule.class,

                //online kicks
                OnlineViewModelBindsModule.class,
                OnlineViewModelKeyModule.class,

                //promounits
                PromoUnitsBindsModuleDeps.class,
                PromoUnitsKeyDeps.class,

                //store
                StoreListSearchBindsDeps.class,
                StoreListSearchKeyDeps.class,

                //videoplayerviewmodel
                VideoPlayerViewModelBindsDeps.class,
                VideoPlayerViewModelKeyDeps.class,

                //videoviewmodel
                VideoViewModelBindsDeps.class,
                VideoViewModelKeyDeps.class,

                //video module
                VideoModuleDeps.class,

                ReceiptsCaptureScreenInjector.class,
                FragmentGetContextFixDeps.class,

                HomeTabViewModelBindsDeps.class,
                HomeTabViewModelKeyDeps.class,

                //blink
                ReceiptScanBlinkViewModelBindsDeps.class,
                ReceiptScanBlinkViewModelKeyDeps.class,

                UserMenuScreenEntryPoint.class,
                SavesViewModelBindsModule.class,

                //utils
                HiltViewModelFactoryDeps.class,

                QuantityAwardingIntroScreenInjector.class,
                FragmentComponentManagerBuilderEntryPoint.class,
                VideoBonusKicksViewModelBindsModule.class,

                VastUrlOverrideViewModelEntryPoint.class,
                CaptureScreenEntryPoint.class,

                SceneSdkDebugViewModelBindsModule.class,

                ViewComponentManagerBuilderEntryPoint.class,
                ViewComponentManagerViewWithFragmentBuilderEntryPoint.class,
                DebugDeviceInfoViewModelBindsModule.class,
                ApplicationModuleDeps.class,
        },
        rootDeps = HiltRootDeps.class,
        defineComponentDeps = {
        SingletonComponentDeps.class,

        ActivityRetainedComponentDeps.class,
        ActivityComponentDeps.class,

        FragmentComponentDeps.class,
        ViewWithFragmentComponentDeps.class,

        ViewComponentDeps.class,

        ViewModelComponentDeps.class,

        ServiceComponentDeps.class,
        ReceiverComponentDeps.class,

        ServiceLifecycleDeps.class,
        ViewLifecycleDeps.class,

        FragmentLifecycleDeps.class,
        ActivityLifecycleDeps.class,

        SingletonLifecycleDeps.class,
        ApplicationLifecycleDeps.class,
})
public final class AppDependencyModule {

}
