/*
 * Each static method answers whether a feature is on by combining named flags from SKFlags with
 * values from AppConfig's config, saved config or state settings, a ClientFlagsManager's
 * clientFlags, AppPreferences or the SDK level. Most join a flag and a config value with a
 * short-circuiting &&, so whichever is written first decides whether the other is read at all. A
 * few use || so either source alone turns the feature on, and a few return int settings. Nothing
 * is cached, so every call reads the sources again.
 */
package com.melmetro.app.util;

import android.os.Build;

import com.melmetro.app.flags.SKFlags;

import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;

public class FeatureFlagHelper {

    /**
     * Both the named flag and the config's enableFtueTutorial must hold; when the flag is off, the
     * config is never read.
     */
    public static boolean isFtueTutorialEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_FIRST_TIME_USER_EXPERIENCE")
                && TypeUtils.isTrue(AppConfig.getConfig().enableFtueTutorial);
    }

    /**
     * The intro lesson has its own flag and config field and does not call isFtueTutorialEnabled,
     * so it can be on while the tutorial check is off.
     */
    public static boolean isFtueIntroLessonEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_FIRST_TIME_USER_EXPERIENCE_INTRO_LESSON")
                && TypeUtils.isTrue(AppConfig.getConfig().enableFtueIntroLesson);
    }

    public static boolean isFtueStoreDetailsLessonEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_FIRST_TIME_USER_EXPERIENCE_STORE_DETAILS_LESSON")
                && TypeUtils.isTrue(AppConfig.getConfig().enableFtueStoreDetailsLesson);
    }

    /**
     * Both the GPS failback flag and the config's useGpsFailback must hold.
     */
    public static boolean isGpsFailbackForStoresEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_GPS_FAILBACK_FOR_STORES")
                && TypeUtils.isTrue(AppConfig.getConfig().useGpsFailback);
    }

    public static boolean isHighlightElevatedK4pKicksEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_HIGHLIGHT_ELEVATED_K4P_KICKS")
                && TypeUtils.isTrue(AppConfig.getConfig().highlightElevatedK4pKicks);
    }

    public static boolean isInlineProgrammaticVideoEnabled() {
       return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_INLINE_PROGRAMMATIC_VIDEO")
               && TypeUtils.isTrue(AppConfig.getConfig().enableInlineProgrammaticVideo);
    }

    /**
     * Only the state settings decide here, with no SKFlags check, so no flag can turn this off.
     */
    public static boolean isInviteNearbyPlacementEnabled() {
        return TypeUtils.isTrue(AppConfig.getState().settings.enableInviteNearbyPlacement);
    }

    public static boolean isInviteSystemRedesignEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_INVITE_SYSTEM_REDESIGN")
                && TypeUtils.isTrue(AppConfig.getConfig().enableRedesignedInviteUi);
    }

    /**
     * This is a plain flag lookup, like the two methods below it; no config value takes part.
     */
    public static boolean isK4pEverywhereEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_K4P_EVERYWHERE");
    }

    public static boolean isMultipleLoginTypesEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_MULTIPLE_LOGIN_TYPES");
    }

    public static boolean isMultipleProductImagesEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_MULTIPLE_PRODUCT_IMAGES");
    }

    /**
     * At API level 26 and above the answer is always true. Below that, the stored preference
     * decides: SDK 25 with the setting off gives false.
     */
    public static boolean isAllowedOnDevice(AppPreferences appPrefs) {
        if(Build.VERSION.SDK_INT >= 26) {
            return true;
        }
        return appPrefs.isSettingEnabled();
    }

    public static boolean isNewProfileScreensEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_NEW_PROFILE_SCREENS") &&
                TypeUtils.isTrue(AppConfig.getConfig().enableNewProfileScreens);
    }

    /**
     * The config field is a disable switch and is negated, so the unit is on only when the flag is
     * on and disableNewOnlineKicksUnit is not true.
     */
    public static boolean isNewOnlineKicksUnitEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_NEW_ONLINE_KICKS_UNIT") &&
                !TypeUtils.isTrue(AppConfig.getConfig().disableNewOnlineKicksUnit);
    }

    /**
     * The flag is looked up under the short name given here, and the setting is read from the
     * state settings rather than the config.
     */
    public static boolean isLocationInformationEndpointEnabled() {
        return SKFlags.getInstance().isFlagEnabled("oso") &&
                TypeUtils.isTrue(AppConfig.getState().settings.enableLocationInformationEndpoint);
    }

    /**
     * The banner needs its flag and the state settings' enablePermissionBanner.
     */
    public static boolean isPermissionBannerEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_PERMISSION_BANNER") &&
                TypeUtils.isTrue(AppConfig.getState().settings.enablePermissionBanner);
    }

    /**
     * The redesign is on when the flag holds and keepAllPromoUnitOnTop does not convert to true;
     * false is passed to toBoolean as the fallback argument.
     */
    public static boolean isPhysicalStoreDetailRedesignEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_PHYSICAL_STORE_DETAIL_REDESIGN")
                && !TypeUtils.toBoolean(AppConfig.getConfig().keepAllPromoUnitOnTop, false);
    }

    /**
     * No SKFlags flag takes part. The enable switch must convert to true, and TypeUtils.hasValue
     * must accept both hour settings, so a missing hour value turns the whole notification off.
     */
    public static boolean isPostScanNotificationEnabled() {
        return TypeUtils.toBoolean(AppConfig.getConfig().postScanNotificationEnabled, false)
                && TypeUtils.hasValue(AppConfig.getConfig().postScanNotificationInHours)
                && TypeUtils.hasValue(AppConfig.getConfig().postScanNotificationTonightHours);
    }

    public static boolean isProductSelectorForceItemCheckHeaderEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_PRODUCT_SELECTOR_FORCE_ITEM_CHECK_HEADER")
                && TypeUtils.isTrue(AppConfig.getConfig().enableProductSelectorForceItems);
    }

    /**
     * This flag name is lowercase, unlike most names here, and lookups go by the exact string.
     */
    public static boolean isQuickKicksWidgetEnabled() {
        return SKFlags.getInstance().isFlagEnabled("enable_quick_kicks_widget")
                && TypeUtils.isTrue(AppConfig.getConfig().enableQuickKicksWidget);
    }

    public static boolean isRemoveLookbookSavesEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_REMOVE_LOOKBOOK_SAVES");
    }

    /**
     * Only the config decides here, with no flag check.
     */
    public static boolean requiresActionForFtueLessonCompletion() {
       return TypeUtils.isTrue(AppConfig.getConfig().requireActionForFtueLessonCompletion);
    }

    public static boolean isRewardsProgressButtonEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_REWARDS_PROGRESS_BUTTON")
                && TypeUtils.isTrue(AppConfig.getConfig().enableRewardsProgressButton);
    }

    /**
     * The config is read first here. It is converted with true as the fallback argument and then
     * negated, so the flag is looked up only when disableNewRussellButton converts to false.
     */
    public static boolean isRussellButtonStoreDetailsEnabled() {
        return !TypeUtils.toBoolean(AppConfig.getConfig().disableNewRussellButton, true)
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_RUSSELL_BUTTON_STORE_DETAILS");
    }

    public static boolean isScanBonusCountdownEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_SCAN_BONUS_COUNTDOWN")
                && TypeUtils.isTrue(AppConfig.getConfig().enableCountdownScanBonus);
    }

    public static boolean isWidgetOnScanOffersEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_USE_WIDGET_ON_SCAN_OFFERS");
    }

    public static boolean isProgrammaticSurveyEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_PROGRAMMATIC_SURVEY")
                && TypeUtils.isTrue(AppConfig.getConfig().enableProgrammaticSurvey);
    }

    /**
     * The config is checked before the flag, and false is the fallback argument to toBoolean.
     */
    public static boolean isSendLocationHeaderEnabled() {
        return TypeUtils.toBoolean(AppConfig.getConfig().sendLocationHeaderAndroid, false)
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_SENDING_LOCATION_HEADER");
    }

    /**
     * This is a flag-only check; no config value can change it.
     */
    public static boolean isDayNotificationsOnly() {
        return SKFlags.getInstance().isFlagEnabled("DAY_NOTIFICATIONS_ONLY");
    }

    public static boolean isShareLookbookEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_SHARE_LOOKBOOK");
    }

    public static boolean isForceReceiptInstructionsEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_FORCE_RECEIPT_INSTRUCTIONS");
    }

    public static boolean isSiftIntegrationEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_SIFT_INTEGRATION");
    }

    /**
     * This returns an int option rather than a boolean, with 1 passed to toInt as the fallback.
     */
    public static int getDefaultEarnTabToggleOption() {
        return TypeUtils.toInt(AppConfig.getConfig().defaultEarnTabToggleOption, 1);
    }

    public static boolean isStoreDetailCategoryKicksTileEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_STORE_DETAIL_SCREEN_CATEGORY_KICKS_TILE");
    }

    /**
     * The raw int field from the config is returned unchanged, with no fallback.
     */
    public static int getMcommTutorialIntervalInDays() {
        return AppConfig.getConfig().showMcommTutorialIntervalInDays;
    }

    /**
     * Only the config decides here, with no SKFlags check.
     */
    public static boolean isStoreDetailsGroceryOffersWidgetEnabled() {
        return TypeUtils.isTrue(AppConfig.getConfig().storeDetailsGroceryOffersWidgetEnabled);
    }

    /**
     * The offset comes from the state settings, with Integer.MAX_VALUE passed to toInt as the
     * fallback.
     */
    public static int getInviteNearbyTabInitialOffset() {
        return TypeUtils.toInt(AppConfig.getState().settings.inviteNearbyTabInitialOffset, Integer.MAX_VALUE);
    }

    /**
     * There are three steps in order: the flag, then a non-null state, then the config's
     * enableStoreDetailsPageV2. Each step is reached only when the one before it holds.
     */
    public static boolean isStoreDetailsScreenV2Enabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_STORE_DETAILS_SCREENV2")
                && AppConfig.getState() != null
                && TypeUtils.isTrue(AppConfig.getConfig().enableStoreDetailsPageV2);
    }



    /**
     * This returns the int value of the config's numScansToUnlockReceipts.
     */
    public static int getNumScansToUnlockReceipts() {
        return AppConfig.getConfig().numScansToUnlockReceipts.intValue();
    }

    public static boolean isStoreSearchEnabled() {
        return TypeUtils.isTrue(AppConfig.getConfig().enableSearchButton)
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_STORE_SEARCH");
    }

    /**
     * The result is one of 0, 1 or 2. When dontUseReceiptScanInstructionFlow is false and the flag
     * is on, enforceFullFlowForReceiptScanInstruction picks between the two non-zero values; with
     * both true the result is 2, with enforce false it is 1.
     */
    public static int getReceiptScanInstructionFlow() {
        if(!AppConfig.getConfig().dontUseReceiptScanInstructionFlow
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_USE_RECEIPT_INSTRUCTIONS")) {
            return AppConfig.getConfig().enforceFullFlowForReceiptScanInstruction ? 2 : 1;
        }
        // Default: do not use the scan instruction flow.
        return 0;
    }

    public static boolean isShoppingTripReminderEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_TRIP_REMINDER")
                && TypeUtils.isTrue(AppConfig.getConfig().enableShoppingTripReminders);
    }

    public static boolean isSettingWithUserProfileEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_SETTING_WITH_USER_PROFILE");
    }

    /**
     * The unlocking check uses the config's receiptLockingEnabled field together with its own
     * flag.
     */
    public static boolean isReceiptUnlockingEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_UNLOCKING_RECEIPTS")
                && TypeUtils.isTrue(AppConfig.getConfig().receiptLockingEnabled);
    }

    public static boolean isAffiliateStoreEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_AFFILIATE_STORE");
    }

    /**
     * This is the inverse of the primitive config field, read directly:
     * useShortWalkinTextAnimation false gives true.
     */
    public static boolean isLongWalkinTextAnimation() {
        return !AppConfig.getConfig().useShortWalkinTextAnimation;
    }

    /**
     * This builds on isWalkinButtonEnabled, so automatic check-in can only be reported as disabled
     * while the walk-in button itself is enabled.
     */
    public static boolean isWalkinAutomaticCheckInDisabled() {
        return isWalkinButtonEnabled()
                && TypeUtils.isTrue(AppConfig.getConfig().walkinButtonDisableAutomaticWalkins);
    }

    public static boolean isUrgencyFlagsEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_URGENCY_FLAGS");
    }

    /**
     * This needs the enhancements flag, and the config's dontDisplayBarcodeDigitsForBestBuy must
     * not be true.
     */
    public static boolean isBarcodeDigitsVisible() {
        return isBbyEnhancementsEnabled()
                && !TypeUtils.isTrue(AppConfig.getConfig().dontDisplayBarcodeDigitsForBestBuy);
    }

    public static boolean isWalkinBonusCountdownEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_WALK_IN_BONUS_COUNTDOWN")
                && TypeUtils.isTrue(AppConfig.getConfig().enableCountdownBonus);
    }

    /**
     * Three conditions must all hold: the enhancements flag, the brightness-control flag and the
     * absence of the config opt-out. Any one of them failing turns the boost off.
     */
    public static boolean isBrightnessBoostForBestBuyEnabled() {
        return isBbyEnhancementsEnabled()
                && isBrightnessControlEnabled()
                && !TypeUtils.isTrue(AppConfig.getConfig().dontIncreaseBrightnessForBestBuy);
    }

    /**
     * This reads getSavedConfig rather than getConfig. dontUseWalkinButton is converted with true
     * as the fallback and then negated, so the button is on only when that value converts to false
     * and the flag is on.
     */
    public static boolean isWalkinButtonEnabled() {
        return !TypeUtils.toBoolean(AppConfig.getSavedConfig().dontUseWalkinButton, true)
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_WALKIN_BUTTON");
    }

    /**
     * This follows the same pattern as isBarcodeDigitsVisible, with its own opt-out field.
     */
    public static boolean isEmailBarcodeVisible() {
        return isBbyEnhancementsEnabled()
                && !TypeUtils.isTrue(AppConfig.getConfig().dontDisplayEmailBarcodeForBestBuy);
    }

    /**
     * The background, foreground and no-geofencing wifi checks share
     * FEATURE_FLAG_ENABLE_WIFI_SCANNING, so turning that flag off disables all three. Each also
     * has its own primitive config boolean, which is read first.
     */
    public static boolean isWifiScanningInBackgroundEnabled() {
        return AppConfig.getConfig().enableWifiScanningInBackground
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_WIFI_SCANNING");
    }

    public static boolean isBleMessagingEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_BLE_MESSAGING");
    }

    public static boolean isWifiScanningInForegroundEnabled() {
        return AppConfig.getConfig().enableWifiScanningInForeground
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_WIFI_SCANNING");
    }

    /** The visa-only rules switch that BCRulesScreen reads. No flag in FeatureFlags names it, so it reads as off. */
    public static boolean I() {
        // This is a plain flag lookup; no config or state value gates it.
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_VISA_ONLY_LOCATION");
    }

    public static boolean isBbyEnhancementsEnabled() {
        return SKFlags.getInstance().isFlagEnabled("BBY_ENHANCEMENTS_ENABLED");
    }

    public static boolean isWifiScanningWithoutGeofencingEnabled() {
        return AppConfig.getConfig().enableWifiScanningWithoutGeofencing
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_WIFI_SCANNING");
    }

    /**
     * This needs the flag looked up as "ereceipts" and the state settings' enableBlinkPelmedor.
     */
    public static boolean isBlinkPelmedorEnabled() {
        return SKFlags.getInstance().isFlagEnabled("ereceipts") && TypeUtils.isTrue(AppConfig.getState().settings.enableBlinkPelmedor);
    }

    public static boolean isNotificationCenterEnabled() {
        return TypeUtils.isTrue(AppConfig.getConfig().enableNotificationCenter)
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_NOTIFICATION_CENTER");
    }

    /**
     * This needs the flag looked up as "bocr" and the state settings' enableBlinkOcr.
     */
    public static boolean isBlinkOcrEnabled() {
        return SKFlags.getInstance().isFlagEnabled("bocr") && TypeUtils.isTrue(AppConfig.getState().settings.enableBlinkOcr);
    }

    /**
     * dontUseReceiptScanInstructionFlow is shared with getReceiptScanInstructionFlow, so setting
     * it disables both. Each has its own flag.
     */
    public static boolean isReceiptInstructionFlowOnReceiptScreen() {
        return !AppConfig.getConfig().dontUseReceiptScanInstructionFlow
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_USE_RECEIPT_INSTRUCTIONS_ON_RECEIPT_SCREEN");
    }

    public static boolean isBrightnessControlEnabled() {
        return SKFlags.getInstance().isFlagEnabled("BRIGHTNESS_CONTROL_ENABLED");
    }

    public static boolean isKicksActivityV2Enabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_USE_KICKS_ACTIVITY_V2");
    }

    public static boolean isCharitableRewardsEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_CHARITABLE_REWARDS");
    }

    /**
     * The config is checked before the flag here.
     */
    public static boolean isGoogleBarcodeSdkEnabled() {
        return TypeUtils.isTrue(AppConfig.getConfig().useAndroidGoogleBarcodeSdk)
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_USE_GOOGLE_BARCODE_API");
    }

    /**
     * This uses ||, so either the flag or the state setting alone enables the layer; the state
     * setting is read only when the flag is off.
     */
    public static boolean isDiscoverPremiumVideoLayerEnabled() {
        return SKFlags.getInstance().isFlagEnabled("enable_discover_premium_video_layer")
                || TypeUtils.isTrue(AppConfig.getState().settings.enableDiscoverPremiumVideoLayer);
    }

    public static boolean isSiftProductionKeyEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_USE_SIFT_PRODUCTION_KEY");
    }
    public static boolean isFtueKicksLessonEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_FTUE_KICKS_LESSON")
                && TypeUtils.isTrue(AppConfig.getConfig().enableFtueKicksLesson);
    }

    /**
     * The config boolean is returned directly.
     */
    public static boolean hasPersonalizedProfile() {
        return AppConfig.getConfig().userHasPersonalizedProfile;
    }

    /**
     * The mcomm lesson is gated by the config's enableMcommTutorial, not by a lesson-specific
     * field.
     */
    public static boolean isFtueMcommLessonEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_FTUE_MCOMM_LESSON")
                && TypeUtils.isTrue(AppConfig.getConfig().enableMcommTutorial);
    }

    /**
     * This has the same three-step order as isStoreDetailsScreenV2Enabled: the flag, a non-null
     * state, then the config value.
     */
    public static boolean isFavoriteChainsTileEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_FAVORITE_CHAINS_TILE") &&
                AppConfig.getState() != null && TypeUtils.isTrue(AppConfig.getConfig().enableFavoriteChainsTile);
    }

    public static boolean isFirebaseAuthenticationEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_FIREBASE_AUTHENTICATION");
    }

    public static boolean isFtueDiscoverLessonEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_FIRST_TIME_USER_EXPERIENCE_DISCOVER_LESSON") &&
                TypeUtils.isTrue(AppConfig.getConfig().enableFtueDiscoverTabLesson);
    }

    /*
     * Checks the other screens ask for under these names.
     */

    public static boolean isOfflineScansEnabled(ClientFlagsManager clientFlagsManager) {
        // The client flag from the passed manager is checked before the SKFlags lookup.
        return TypeUtils.isTrue(clientFlagsManager.clientFlags.enableOfflineScan)
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_OFFLINE_SCANS");
    }

    public static boolean useNewPermissions() {
        return SKFlags.getInstance().isFlagEnabled("NEW_PERMISSIONS_LOGIC");
    }

    /**
     * The result comes only from the flag lookup.
     */
    public static boolean isProductBasedListEntryEnabled(ClientFlagsManager clientFlagsManager) {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_PRODUCT_BASED_LIST_ENTRY");
    }

    /**
     * This needs the manager's shouldUseKickDetailsOverlayForScans and the KICK_DETAILS_PAGE flag.
     */
    public static boolean isKickDetailsPageEnabled(ClientFlagsManager clientFlagsManager) {
        return TypeUtils.isTrue(clientFlagsManager.clientFlags.shouldUseKickDetailsOverlayForScans)
                && SKFlags.getInstance().isFlagEnabled("KICK_DETAILS_PAGE");
    }

    public static boolean isFeaturedContentTilesEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURED_CONTENT_TILES");
    }

    public static boolean isVideoForCPGScreensEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_VIDEO_FOR_CPG_SCREENS");
    }

    /**
     * No SKFlags flag takes part: the user's geofencing-notification preference and the client
     * flag for local alerts must both hold.
     */
    public static boolean isNearOrInStoreNotificationEnabled(AppPreferences appPrefs, ClientFlagsManager clientFlagsManager) {
        return appPrefs.isGeofencingNotificationsEnabled()
                && TypeUtils.isTrue(clientFlagsManager.clientFlags.geofencingEnableLocalAlerts);
    }

    /**
     * Only the client flag decides here.
     */
    public static boolean isDealsWithProductsEnabled(ClientFlagsManager clientFlagsManager) {
        return TypeUtils.isTrue(clientFlagsManager.clientFlags.dealsWithProductsEnabled);
    }

    /**
     * The result comes only from the flag lookup, like the list and video checks below.
     */
    public static boolean isAnimationOnTogglingEnabled(ClientFlagsManager clientFlagsManager) {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_USE_ANIM_COMPLETED");
    }

    public static boolean isScanBasedListEntryEnabled(ClientFlagsManager clientFlagsManager) {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_SCAN_BASED_LIST_ENTRY");
    }

    public static boolean isQuickKickVideoEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_QUICK_KICK_VIDEO");
    }

    public static boolean isShoppingListsTabEnabled(ClientFlagsManager clientFlagsManager) {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_LISTS_TAB");
    }

    public static boolean isShoppingListRealApiCallEnabled(ClientFlagsManager clientFlagsManager) {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_SHOPPING_LIST_USE_API_CALL");
    }

    public static boolean isOnlineOffersGalleryEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ONLINE_OFFERS_GALLERY");
    }

    /**
     * This uses ||: either the flag behind isKicksActivityV2Enabled or the client flag enables it,
     * and the client flags are read only when that flag is off.
     */
    public static boolean useKicksActivityV2(ClientFlagsManager clientFlagsManager) {
        return isKicksActivityV2Enabled()
                || TypeUtils.isTrue(clientFlagsManager.clientFlags.enableNewKicksActivityScreen);
    }

    public static boolean isShoppingListOnStoreDetailsEnabled(ClientFlagsManager clientFlagsManager) {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_SHOPPING_LIST_ON_STORES_DETAIL_SCREEN");
    }

    /**
     * This is on by default and turns off only when disableReportWalkinIssue is true.
     */
    public static boolean isReportWalkinProblemButtonEnabled() {
        return !TypeUtils.isTrue(AppConfig.getConfig().disableReportWalkinIssue);
    }

    /**
     * This is on by default and turns off only when dontUseNewReceiptScanFlow is true.
     */
    public static boolean isReceiptScanFlowEnabled() {
        return !TypeUtils.isTrue(AppConfig.getConfig().dontUseNewReceiptScanFlow);
    }

    public static boolean isProductScanEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_PRODUCT_SCAN");
    }

    /**
     * The client flag is checked before the flag lookup.
     */
    public static boolean isMOATEnabled(ClientFlagsManager clientFlagsManager) {
        return TypeUtils.isTrue(clientFlagsManager.clientFlags.enableMoatTracking)
                && SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_ENABLE_MOAT");
    }

    public static boolean isDynamicTabsEnabled() {
        return SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_DYNAMIC_TABS");
    }

    public static boolean isContactPickerRedesignV1Enabled() {
        return SKFlags.getInstance().isFlagEnabled("CONTACT_PICKER_REDESIGN_V1");
    }
}
