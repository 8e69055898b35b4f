/*
 * Defines the screen registry. It holds int codes for screens and for a few per-screen option
 * values, a static table from those codes back to their constant names, the string keys used for
 * screen parameters, and one shared instance whose four HashMaps link a string key, an AppScreen
 * subclass, that class's list of primary-key parameter names and its int code. The static block
 * builds the name table once, when the class loads, and wraps its outer map read-only. getInstance
 * creates the instance lazily, and its constructor fills the four maps before the reference is
 * published. classForKey and keyForClass translate between key and class, getPrimaryKeys and
 * getScreenEnum read the other two maps, and registerScreenClass writes one entry into all four at
 * once. For a few keys, two classes report the same key while the key itself opens only one of
 * them.
 */
package com.melmetro.app.screens;

import com.melmetro.app.account.EditProfileScreen;
import com.melmetro.app.bnc.BCPostEnrollmentScreen;
import com.melmetro.app.buyandcollect.BCRulesScreen;
import com.melmetro.app.bnc.GenericCardEnrollmentScreen;
import com.melmetro.app.buyandcollect.GenericCardLinkingScreen;
import com.melmetro.app.bnc.VisaCardEnrollmentScreen;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.btledetector.BTLEDetectorScreen;
import app.chainlist.ChainListScreen;
import com.melmetro.app.contacts.ContactPickerScreen;
import com.melmetro.app.contacts.ContactPickerV2Screen;
import com.melmetro.app.cpg.CPGCategoryScreen;
import app.location2.CpgLocationScreen;
import app.location2.FilteredOffersScreen;
import com.melmetro.app.cpg.CPGScreen;
import com.melmetro.app.deals.AggregateDealsScreen;
import com.melmetro.app.deals.DealCodeScreen;
import com.melmetro.app.deals.DealCouponScreen;
import com.melmetro.app.deals.DealDetailsScreen;
import com.melmetro.app.deals.DealsAndSaleOffersForLocationScreen;
import com.melmetro.app.deals.DealsForLocationScreen;
import com.melmetro.app.friends.CompletedInvitesScreen;
import com.melmetro.app.friends.FriendsScreen;
import com.melmetro.app.friends.InviteLandingScreen;
import com.melmetro.app.friends.PendingInvitesScreen;
import com.melmetro.app.invite.MikaReceiverTutorialScreen;
import com.melmetro.app.kicksActivity.KicksActivityScreen;
import com.melmetro.app.mivaNia.MivaNiaScreen;
import com.melmetro.app.kickstarter.HowToWalkInScreen;
import com.melmetro.app.launch.CountryPickerScreen;
import com.melmetro.app.launch.FirstUseV2DealsEducationScreen;
import com.melmetro.app.launch.FirstUseV2InviteScreen;
import com.melmetro.app.launch.MoburstBirthdateScreen;
import com.melmetro.app.launch.FirstUseV2RewardsEducationScreen;
import com.melmetro.app.launch.WalkInEducationScreen;
import com.melmetro.app.launch.FirstUseV3RegistrationIntroScreen;
import location.LocationMapScreen;
import com.melmetro.app.lookbooks.BrandedLookbookScreen;
import com.melmetro.app.lookbooks.LookbookScreen;
import com.melmetro.app.lookbooks.LookbooksForLocationScreen;
import com.melmetro.app.more.MoreScreen;
import com.melmetro.app.more.ReportWalkinProblemScreen;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusIntroScreen;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusInviteScreen;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusKicksWidgetScreen;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusScanScreen;
import com.melmetro.app.offers.SavedOffersForChainScreen;
import com.melmetro.app.offers.TrendingOffersForLocationScreen;
import com.melmetro.app.onboarding.WalkinSimulationScreen;
import com.melmetro.app.products.ProductDetailsScreen;
import com.melmetro.app.products.ScanScreen;
import com.melmetro.app.products.productsfactor.OfferDetailsScreenV2;
import com.melmetro.app.products.ScansForLocationScreenV2;
import com.melmetro.app.profile.ProfileScreen;
import com.melmetro.app.receipts.ReceiptProductSelectorScreen;
import com.melmetro.app.receipts.ReceiptRulesScreen;
import com.melmetro.app.receipts.ReceiptRulesScreenV2;
import com.melmetro.app.receipts.ReceiptScanScreen;
import com.melmetro.app.ui.receipts.ReceiptScanBlinkScreen;
import com.melmetro.app.registration.EmailLoginV3Screen;
import com.melmetro.app.registration.EnterCodeScreen;
import com.melmetro.app.registration.LinkPhoneNumberScreen;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.registration.RegistrationV3Screen;
import com.melmetro.app.registration.ResetPasswordV3Screen;
import com.melmetro.app.registration.TermsOfServiceConfirmationScreen;
import com.melmetro.app.registration.VerifyPhoneScreen;
import com.melmetro.app.rewards.RedeemedRewardConfirmationScreen;
import com.melmetro.app.rewards.RedeemedRewardDetailsScreen;
import com.melmetro.app.rewards.RedeemedRewardEmailConfirmationScreen;
import com.melmetro.app.rewards.RedeemedRewardsScreen;
import com.melmetro.app.rewards.RewardDetailsV2Screen;
import com.melmetro.app.rewards.TaldaRoScreen;
import app.rewards.mall.RewardsMallScreen;
import com.melmetro.app.saves.SavesScreen;
import com.melmetro.app.shoppinglists.SelectShoppingListScreen;
import com.melmetro.app.shoppinglists.ShoppingListScreen;
import com.melmetro.app.shoppinglists.ShoppingListsScreen;
import com.melmetro.app.store.FilteredStoresScreen;
import com.melmetro.app.store.PhysicalStoreDetailsScreen;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.store.StoreFeedScreen;
import com.melmetro.app.store.StoresScreen;
import storycard.StoryCardScreen;
import com.melmetro.app.tabs.SelectCityScreen;
import com.melmetro.app.tutorials.TutorialDetailsScreen;
import com.melmetro.app.tutorials.TutorialHomeScreen;
import com.melmetro.app.updates.ActivityScreen;
import com.melmetro.app.updates.KicksBankScreen;
import com.melmetro.app.webview.WebViewScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Mixes static constants with instance state. The constants and enumToStringMap are usable without
 * an instance. The four lookup maps exist only on an instance, and getInstance hands out one
 * lazily built copy. Code that needs a key, class or code mapping should go through getInstance()
 * so that every caller sees the same maps, including anything added later through
 * registerScreenClass.
 */
public class  ScreenInfo {
 

    // ScreenEnum; this maps screens to ints
    public static final int ScreenEnumFbContactPicker = 1;
    /**
     * The ScreenEnum codes run from 1 to 151 with no gaps and none at 0. Each code is repeated as
     * a name string in the "ScreenEnum" table of enumToStringMap, so a new screen needs a new
     * constant here and a matching mapScreenEnum.put below. Without that put,
     * enumToStringMap.get("ScreenEnum").get(code) returns null for the new code. Giving a class
     * the code is a separate put into screenEnumByClass in the constructor.
     */
    public static final int ScreenEnumWebview = 2;
    public static final int ScreenEnumWelcome = 3;
    public static final int ScreenEnumStories = 4;
    public static final int ScreenEnumOaMap = 5;
    public static final int ScreenEnumContacts = 6;
    public static final int ScreenEnumOaStoreList = 7;
    public static final int ScreenEnumOaStoreDetail = 8;
    /**
     * This code is attached to TaldaRoScreen, which the constructor registers under the key
     * "reward_picker". A search for the screen name will not find the key, so use this constant
     * when looking up the screen by its code.
     */
    public static final int ScreenEnumTaldaRo = 9;
    public static final int ScreenEnumOfferCardDeck = 10;
    public static final int ScreenEnumOfferUse = 11;
    public static final int ScreenEnumProducts = 12;
    public static final int ScreenEnumProductDetails = 13;
    public static final int ScreenEnumScan = 14;
    public static final int ScreenEnumReportWalkinProblem = 15;
    public static final int ScreenEnumRewardDetails = 16;
    public static final int ScreenEnumRewardsMall = 17;
    public static final int ScreenEnumLocalCluster = 18;
    public static final int ScreenEnumBonusBoard = 19;
    public static final int ScreenEnumSavedOffers = 20;
    public static final int ScreenEnumSupportOptions = 21;
    public static final int ScreenEnumProfile = 22;
    /**
     * The constructor registers ProfileScreen under this code with "user_id" as its one
     * primary-key parameter.
     */
    public static final int ScreenEnumFriends = 23;
    public static final int ScreenEnumChoosePhoto = 24;
    public static final int ScreenEnumModifyBook = 25;
    public static final int ScreenEnumCreateAccount = 26;
    public static final int ScreenEnumLogin = 27;
    public static final int ScreenEnumBcPostEnrollment = 28;
    public static final int ScreenEnumBcCardEnrollment = 29;
    public static final int ScreenEnumBcEnrollment = 30;
    public static final int ScreenEnumFbPostConfirmation = 31;
    public static final int ScreenEnumOfferConfirmation = 32;
    public static final int ScreenEnumActivity = 33;
    public static final int ScreenEnumKicksBank = 34;
    public static final int ScreenEnumBoosters = 35;
    public static final int ScreenEnumRewards = 36;
    public static final int ScreenEnumTopItems = 37;
    public static final int ScreenEnumPhoneAndZip = 38;
    /**
     * The constructor gives this code to MoreScreen, which it registers under the key "settings".
     * The class name, the key and the code name therefore do not match, and a lookup of code 39 by
     * name leads to "ScreenEnumSettings", not to anything named More.
     */
    public static final int ScreenEnumSettings = 39;
    public static final int ScreenEnumMoveBook = 40;
    public static final int ScreenEnumRelatedOffers = 41;
    public static final int ScreenEnumPermissions = 42;
    public static final int ScreenEnumFirstUse = 43;
    public static final int ScreenEnumFirstUseUpgrade = 44;
    public static final int ScreenEnumFirstUseWebview = 45;
    public static final int ScreenEnumSelectLoginFlow = 46;
    public static final int ScreenEnumLocationsList = 47;
    public static final int ScreenEnumFirstUseSplash = 48;
    public static final int ScreenEnumHome = 49;
    public static final int ScreenEnumDistrict = 50;
    public static final int ScreenEnumLookbook = 51;
    public static final int ScreenEnumGetToKnowMelmetro = 52;
    public static final int ScreenEnumGmailLogin = 53;
    public static final int ScreenEnumSavedOffersForChain = 54;
    public static final int ScreenEnumFilter = 55;
    public static final int ScreenEnumLocationMap = 56;
    public static final int ScreenEnumSelectRegFlow = 57;
    public static final int ScreenEnumMicrophonePermission = 58;
    public static final int ScreenEnumLeftNav = 59;
    public static final int ScreenEnumMultiStepSms = 60;
    public static final int ScreenEnumExtraUserInfo = 61;
    public static final int ScreenEnumAppLaunch = 62;
    public static final int ScreenEnumOfferRegistrationRequired = 63;
    public static final int ScreenEnumEmailRegLogin = 64;
    public static final int ScreenEnumFilterView = 65;
    public static final int ScreenEnumNearbyDistrictsListScreen = 66;
    public static final int ScreenEnumFirstUseInvite = 67;
    public static final int ScreenEnumFirstUseReward = 68;
    public static final int ScreenEnumVerifyPhone = 69;
    public static final int ScreenEnumEnterCode = 70;
    public static final int ScreenEnumContactPickerScreen = 71;
    public static final int ScreenEnumBtleDetectorScreen = 72;
    public static final int ScreenEnumInviteLanding = 73;
    public static final int ScreenEnumPendingInvites = 74;
    public static final int ScreenEnumCompletedInvites = 75;
    public static final int ScreenEnumFirstUseWelcome = 76;
    /**
     * Two classes carry this code, RedeemedRewardDetailsScreen and
     * rewards2.RedeemedRewardDetailsScreen. getScreenEnum returns 77 for either class, so the code
     * alone cannot tell which of them produced it.
     */
    public static final int ScreenEnumRedeemedRewardDetails = 77;
    public static final int ScreenEnumFirstUseV2Education = 78;
    public static final int ScreenEnumFirstUseV2Invite = 79;
    /**
     * Shared by RedeemedRewardsScreen and app.rewards2.RewardsScreen in screenEnumByClass.
     * getScreenEnum returns 80 for both classes.
     */
    public static final int ScreenEnumRedeemedRewards = 80;
    public static final int ScreenEnumPnsPermissionScreen = 81;
    public static final int ScreenEnumHorizontalLookbook = 82;
    public static final int ScreenEnumWalkinSimulation = 83;
    public static final int ScreenEnumScanSimulation = 84;
    public static final int ScreenEnumBrowse = 85;
    public static final int ScreenEnumStoreFeed = 86;
    public static final int ScreenEnumStores = 87;
    public static final int ScreenEnumDealDetails = 88;
    public static final int ScreenEnumDeals = 89;
    public static final int ScreenEnumSelectCity = 90;
    public static final int ScreenEnumDealCoupon = 91;
    public static final int ScreenEnumStoreDetails = 92;
    public static final int ScreenEnumNewUserScanBonusIntroScreen = 93;
    public static final int ScreenEnumNewUserScanBonusScanScreen = 94;
    public static final int ScreenEnumNewUserScanBonusInviteScreen = 95;
    /**
     * This code appears here and in the name table, but no put in the constructor assigns it to a
     * class. getScreenEnum can only return it for a class added later through registerScreenClass.
     */
    public static final int ScreenEnumNewUserScanBonusCompleteScreen = 96;
    /**
     * Shared by RedeemedRewardEmailConfirmationScreen and rewards2.RewardCardScreen. Both classes
     * also share one primary-key list holding "reward_id" and "denomination_id".
     */
    public static final int ScreenEnumRedeemedRewardEmailConfirmation = 97;
    public static final int ScreenEnumRedeemedRewardConfirmation = 98;
    public static final int ScreenEnumFirstUseV2DealsEducation = 99;
    public static final int ScreenEnumFirstUseV2WalkinEducation = 100;
    public static final int ScreenEnumFirstUseV2RewardsEducation = 101;
    public static final int ScreenEnumFirstUseV2RegistrationIntro = 102;
    public static final int ScreenEnumTrendingOffersForLocation = 103;
    public static final int ScreenEnumScansForLocation = 104;
    public static final int ScreenEnumTermsOfServiceConfirmation = 105;
    public static final int ScreenEnumCountryPicker = 106;
    public static final int ScreenEnumBcRules = 107;
    /**
     * Assigned to MivaNiaScreen, which is registered under the key "kicks_center_screen". The key,
     * the class and this constant name share no common word.
     */
    public static final int ScreenEnumMivaNiaScreen = 108;
    public static final int ScreenEnumTutorialHomeScreen = 109;
    public static final int ScreenEnumTutorialDetailsScreen = 110;
    public static final int ScreenEnumLookbooksForLocation = 111;
    public static final int ScreenEnumDealsAndSaleOffersForLocation = 112;
    public static final int ScreenEnumSaves = 113;
    public static final int ScreenEnumChainList = 114;
    public static final int ScreenEnumDealCode = 115;
    public static final int ScreenEnumAggregateDeals = 116;
    public static final int ScreenEnumDealsForLocation = 117;
    public static final int ScreenEnumNewUserScanBonusKicksWidgetScreen = 118;
    public static final int ScreenEnumScansForLocationV2 = 119;
    public static final int ScreenEnumVisaEnrollment = 120;
    public static final int ScreenEnumGenericEnrollment = 121;
    public static final int ScreenEnumLinkPhone = 122;
    /**
     * The constructor gives code 123 to both ReceiptScanScreen and ReceiptScanBlinkScreen. Only
     * ReceiptScanScreen also has the key "receipt_scan".
     */
    public static final int ScreenEnumReceiptScan = 123;
    public static final int ScreenEnumGenericCardLinking = 124;
    public static final int ScreenEnumEditProfile = 125;
    public static final int ScreenEnumFirstUseV3RegistrationIntro = 126;
    public static final int ScreenEnumRegV3 = 127;
    public static final int ScreenEnumEmailLoginV3 = 128;
    public static final int ScreenEnumLoginPickerV3 = 129;
    public static final int ScreenEnumResetPasswordV3 = 130;
    public static final int ScreenEnumRewardDetailsV2 = 131;
    public static final int ScreenEnumStoryCard = 132;
    public static final int ScreenEnumFilteredStores = 133;
    public static final int ScreenEnumKicksActivity = 134;
    public static final int ScreenEnumBrandedLookbook = 135;
    public static final int ScreenEnumMikaReceiverTutorial = 136;
    public static final int ScreenEnumReceiptRules = 137;
    public static final int ScreenEnumCpg = 138;
    public static final int ScreenEnumCpgCategory = 139;
    public static final int ScreenEnumCpgLocation = 140;
    public static final int ScreenEnumReceiptProductSelector = 141;
    public static final int ScreenEnumHowToWalkIn = 142;
    public static final int ScreenEnumInviteProgramDetails = 143;
    public static final int ScreenEnumReceiptRulesV2 = 144;
    public static final int ScreenEnumContactPickerV2Screen = 145;
    public static final int ScreenEnumContactPickerV2InvitesCarouselScreen = 146;
    public static final int ScreenEnumShoppingLists = 147;
    public static final int ScreenEnumRewardDetailsV3 = 148;
    public static final int ScreenEnumSelectShoppingList = 149;
    public static final int ScreenEnumShoppingList = 150;
    public static final int ScreenEnumKicksActivityReceiptDetails = 151;

    /**
     * Outer key is the name of a value family, such as "ScreenEnum" or "FilteredStoresScreenType".
     * Each inner map goes from an int value back to the name of its constant. For example,
     * get("ScreenEnum").get(34) gives "ScreenEnumKicksBank", and
     * get("FilteredStoresScreenType").get(2) gives "FilteredStoresScreenTypeScan". An unknown
     * family or value gives null at whichever get misses.
     */
    public static final Map<String, Map<Integer, String>> enumToStringMap;
    static {
        // The table is built in a plain local HashMap and assigned to the final field only at the
        // end. A blank static final must be assigned exactly once in the initializer, and this
        // order lets all six families be added first.
        Map<String, Map<Integer, String>> map = new HashMap<String, Map<Integer, String>>();

                { // RegistrationLoginLaunchReason
            // Each family sits in its own brace block, so its local map name cannot clash with the
            // next block's. The ints 0 to 3 mirror the RegistrationLoginLaunchReason constants
            // defined among the screen parameter keys.
            Map<Integer, String> mapRegistrationLoginLaunchReason = new HashMap<Integer, String>();
            mapRegistrationLoginLaunchReason.put(0,
                                                 "RegistrationLoginLaunchReasonNone");
            mapRegistrationLoginLaunchReason.put(1,
                                                 "RegistrationLoginLaunchReasonFirstUse");
            mapRegistrationLoginLaunchReason.put(2,
                                                 "RegistrationLoginLaunchReasonInvite");
            // The spelling "Neue" is stored as written. Lookups that compare this name as text
            // must use it exactly, since value 3 maps back to this string and to nothing else.
            mapRegistrationLoginLaunchReason.put(3,
                                                 "RegistrationLoginLaunchReasonNeueUserScanBonus");
            // The outer key must be spelled exactly like this.
            // enumToStringMap.get("RegistrationLoginLaunchReason") finds the family, while any
            // other casing or spacing returns null.
            map.put("RegistrationLoginLaunchReason",
                    mapRegistrationLoginLaunchReason);
        }

                { // NewUserScanBonusKicksWidgetScreenUseCase
            // Values 0 to 2 mirror the NewUserScanBonusKicksWidgetScreenUseCase constants. Those
            // are the int values carried under the "use_case" parameter key, so get(...).get(1)
            // names the "RegisteredNotInvited" case.
            Map<Integer, String> mapNewUserScanBonusKicksWidgetScreenUseCase = new HashMap<Integer, String>();
            mapNewUserScanBonusKicksWidgetScreenUseCase
                    .put(0,
                         "NewUserScanBonusKicksWidgetScreenUseCaseNotRegistered");
            mapNewUserScanBonusKicksWidgetScreenUseCase
                    .put(1,
                         "NewUserScanBonusKicksWidgetScreenUseCaseRegisteredNotInvited");
            mapNewUserScanBonusKicksWidgetScreenUseCase
                    .put(2,
                         "NewUserScanBonusKicksWidgetScreenUseCaseRegisteredAndInvited");
            map.put("NewUserScanBonusKicksWidgetScreenUseCase",
                    mapNewUserScanBonusKicksWidgetScreenUseCase);
        }

                { // MicrophonePermissionScreenMode
            // Values 0 to 3 mirror the MicrophonePermissionScreenMode constants sent under the
            // "mode" key. ChoosePhotoScreenParamsMode and BCEnrollmentScreenParamsMode use the
            // same "mode" string with text values, so only this family holds ints under that key.
            Map<Integer, String> mapMicrophonePermissionScreenMode = new HashMap<Integer, String>();
            mapMicrophonePermissionScreenMode
                    .put(0, "MicrophonePermissionScreenModeFirstUse");
            mapMicrophonePermissionScreenMode.put(1,
                                                  "MicrophonePermissionScreenModeTilePrompt");
            mapMicrophonePermissionScreenMode.put(2,
                                                  "MicrophonePermissionScreenModePopup");
            mapMicrophonePermissionScreenMode.put(3,
                                                  "MicrophonePermissionScreenModeWalkinSim");
            map.put("MicrophonePermissionScreenMode",
                    mapMicrophonePermissionScreenMode);
        }

                { // TutorialDetailsScreenId
            // Values 0 to 3 mirror the TutorialDetailsScreenId constants.
            // "tutorial_details_screen_id" is also TutorialDetailsScreen's only primary-key
            // parameter, so these ints are what tell its instances apart.
            Map<Integer, String> mapTutorialDetailsScreenId = new HashMap<Integer, String>();
            mapTutorialDetailsScreenId
                    .put(0, "TutorialDetailsScreenIdDetailsScreenWalkIn");
            mapTutorialDetailsScreenId
                    .put(1, "TutorialDetailsScreenIdDetailsScreenScan");
            mapTutorialDetailsScreenId
                    .put(2, "TutorialDetailsScreenIdDetailsScreenPurchases");
            mapTutorialDetailsScreenId
                    .put(3, "TutorialDetailsScreenIdDetailsScreenInviteFriends");
            map.put("TutorialDetailsScreenId", mapTutorialDetailsScreenId);
        }

                { // ScreenEnum
            // The largest family: 151 entries keyed 1 to 151, matching the ScreenEnum constants
            // one for one. Value 0 is absent, so get(0) returns null.
            Map<Integer, String> mapScreenEnum = new HashMap<Integer, String>();
            // Each put pairs a code with its own constant's name, so a logged code can be turned
            // back into a readable name. For example, 1 becomes "ScreenEnumFbContactPicker".
            mapScreenEnum.put(1, "ScreenEnumFbContactPicker");
            mapScreenEnum.put(2, "ScreenEnumWebview");
            mapScreenEnum.put(3, "ScreenEnumWelcome");
            mapScreenEnum.put(4, "ScreenEnumStories");
            mapScreenEnum.put(5, "ScreenEnumOaMap");
            mapScreenEnum.put(6, "ScreenEnumContacts");
            mapScreenEnum.put(7, "ScreenEnumOaStoreList");
            mapScreenEnum.put(8, "ScreenEnumOaStoreDetail");
            mapScreenEnum.put(9, "ScreenEnumTaldaRo");
            mapScreenEnum.put(10, "ScreenEnumOfferCardDeck");
            mapScreenEnum.put(11, "ScreenEnumOfferUse");
            mapScreenEnum.put(12, "ScreenEnumProducts");
            mapScreenEnum.put(13, "ScreenEnumProductDetails");
            mapScreenEnum.put(14, "ScreenEnumScan");
            mapScreenEnum.put(15, "ScreenEnumReportWalkinProblem");
            mapScreenEnum.put(16, "ScreenEnumRewardDetails");
            mapScreenEnum.put(17, "ScreenEnumRewardsMall");
            mapScreenEnum.put(18, "ScreenEnumLocalCluster");
            mapScreenEnum.put(19, "ScreenEnumBonusBoard");
            mapScreenEnum.put(20, "ScreenEnumSavedOffers");
            mapScreenEnum.put(21, "ScreenEnumSupportOptions");
            mapScreenEnum.put(22, "ScreenEnumProfile");
            mapScreenEnum.put(23, "ScreenEnumFriends");
            mapScreenEnum.put(24, "ScreenEnumChoosePhoto");
            mapScreenEnum.put(25, "ScreenEnumModifyBook");
            mapScreenEnum.put(26, "ScreenEnumCreateAccount");
            mapScreenEnum.put(27, "ScreenEnumLogin");
            mapScreenEnum.put(28, "ScreenEnumBcPostEnrollment");
            mapScreenEnum.put(29, "ScreenEnumBcCardEnrollment");
            mapScreenEnum.put(30, "ScreenEnumBcEnrollment");
            mapScreenEnum.put(31, "ScreenEnumFbPostConfirmation");
            mapScreenEnum.put(32, "ScreenEnumOfferConfirmation");
            mapScreenEnum.put(33, "ScreenEnumActivity");
            mapScreenEnum.put(34, "ScreenEnumKicksBank");
            mapScreenEnum.put(35, "ScreenEnumBoosters");
            mapScreenEnum.put(36, "ScreenEnumRewards");
            mapScreenEnum.put(37, "ScreenEnumTopItems");
            mapScreenEnum.put(38, "ScreenEnumPhoneAndZip");
            mapScreenEnum.put(39, "ScreenEnumSettings");
            mapScreenEnum.put(40, "ScreenEnumMoveBook");
            mapScreenEnum.put(41, "ScreenEnumRelatedOffers");
            mapScreenEnum.put(42, "ScreenEnumPermissions");
            mapScreenEnum.put(43, "ScreenEnumFirstUse");
            mapScreenEnum.put(44, "ScreenEnumFirstUseUpgrade");
            mapScreenEnum.put(45, "ScreenEnumFirstUseWebview");
            mapScreenEnum.put(46, "ScreenEnumSelectLoginFlow");
            mapScreenEnum.put(47, "ScreenEnumLocationsList");
            mapScreenEnum.put(48, "ScreenEnumFirstUseSplash");
            mapScreenEnum.put(49, "ScreenEnumHome");
            mapScreenEnum.put(50, "ScreenEnumDistrict");
            mapScreenEnum.put(51, "ScreenEnumLookbook");
            mapScreenEnum.put(52, "ScreenEnumGetToKnowMelmetro");
            mapScreenEnum.put(53, "ScreenEnumGmailLogin");
            mapScreenEnum.put(54, "ScreenEnumSavedOffersForChain");
            mapScreenEnum.put(55, "ScreenEnumFilter");
            mapScreenEnum.put(56, "ScreenEnumLocationMap");
            mapScreenEnum.put(57, "ScreenEnumSelectRegFlow");
            mapScreenEnum.put(58, "ScreenEnumMicrophonePermission");
            mapScreenEnum.put(59, "ScreenEnumLeftNav");
            mapScreenEnum.put(60, "ScreenEnumMultiStepSms");
            mapScreenEnum.put(61, "ScreenEnumExtraUserInfo");
            mapScreenEnum.put(62, "ScreenEnumAppLaunch");
            mapScreenEnum.put(63, "ScreenEnumOfferRegistrationRequired");
            mapScreenEnum.put(64, "ScreenEnumEmailRegLogin");
            mapScreenEnum.put(65, "ScreenEnumFilterView");
            mapScreenEnum.put(66, "ScreenEnumNearbyDistrictsListScreen");
            mapScreenEnum.put(67, "ScreenEnumFirstUseInvite");
            mapScreenEnum.put(68, "ScreenEnumFirstUseReward");
            mapScreenEnum.put(69, "ScreenEnumVerifyPhone");
            mapScreenEnum.put(70, "ScreenEnumEnterCode");
            mapScreenEnum.put(71, "ScreenEnumContactPickerScreen");
            mapScreenEnum.put(72, "ScreenEnumBtleDetectorScreen");
            mapScreenEnum.put(73, "ScreenEnumInviteLanding");
            mapScreenEnum.put(74, "ScreenEnumPendingInvites");
            mapScreenEnum.put(75, "ScreenEnumCompletedInvites");
            mapScreenEnum.put(76, "ScreenEnumFirstUseWelcome");
            mapScreenEnum.put(77, "ScreenEnumRedeemedRewardDetails");
            mapScreenEnum.put(78, "ScreenEnumFirstUseV2Education");
            mapScreenEnum.put(79, "ScreenEnumFirstUseV2Invite");
            mapScreenEnum.put(80, "ScreenEnumRedeemedRewards");
            mapScreenEnum.put(81, "ScreenEnumPnsPermissionScreen");
            mapScreenEnum.put(82, "ScreenEnumHorizontalLookbook");
            mapScreenEnum.put(83, "ScreenEnumWalkinSimulation");
            mapScreenEnum.put(84, "ScreenEnumScanSimulation");
            mapScreenEnum.put(85, "ScreenEnumBrowse");
            mapScreenEnum.put(86, "ScreenEnumStoreFeed");
            mapScreenEnum.put(87, "ScreenEnumStores");
            mapScreenEnum.put(88, "ScreenEnumDealDetails");
            mapScreenEnum.put(89, "ScreenEnumDeals");
            mapScreenEnum.put(90, "ScreenEnumSelectCity");
            mapScreenEnum.put(91, "ScreenEnumDealCoupon");
            mapScreenEnum.put(92, "ScreenEnumStoreDetails");
            mapScreenEnum.put(93, "ScreenEnumNewUserScanBonusIntroScreen");
            mapScreenEnum.put(94, "ScreenEnumNewUserScanBonusScanScreen");
            mapScreenEnum.put(95, "ScreenEnumNewUserScanBonusInviteScreen");
            mapScreenEnum.put(96, "ScreenEnumNewUserScanBonusCompleteScreen");
            mapScreenEnum.put(97, "ScreenEnumRedeemedRewardEmailConfirmation");
            mapScreenEnum.put(98, "ScreenEnumRedeemedRewardConfirmation");
            mapScreenEnum.put(99, "ScreenEnumFirstUseV2DealsEducation");
            mapScreenEnum.put(100, "ScreenEnumFirstUseV2WalkinEducation");
            mapScreenEnum.put(101, "ScreenEnumFirstUseV2RewardsEducation");
            mapScreenEnum.put(102, "ScreenEnumFirstUseV2RegistrationIntro");
            mapScreenEnum.put(103, "ScreenEnumTrendingOffersForLocation");
            mapScreenEnum.put(104, "ScreenEnumScansForLocation");
            mapScreenEnum.put(105, "ScreenEnumTermsOfServiceConfirmation");
            mapScreenEnum.put(106, "ScreenEnumCountryPicker");
            mapScreenEnum.put(107, "ScreenEnumBcRules");
            mapScreenEnum.put(108, "ScreenEnumMivaNiaScreen");
            mapScreenEnum.put(109, "ScreenEnumTutorialHomeScreen");
            mapScreenEnum.put(110, "ScreenEnumTutorialDetailsScreen");
            mapScreenEnum.put(111, "ScreenEnumLookbooksForLocation");
            mapScreenEnum.put(112, "ScreenEnumDealsAndSaleOffersForLocation");
            mapScreenEnum.put(113, "ScreenEnumSaves");
            mapScreenEnum.put(114, "ScreenEnumChainList");
            mapScreenEnum.put(115, "ScreenEnumDealCode");
            mapScreenEnum.put(116, "ScreenEnumAggregateDeals");
            mapScreenEnum.put(117, "ScreenEnumDealsForLocation");
            mapScreenEnum
                    .put(118, "ScreenEnumNewUserScanBonusKicksWidgetScreen");
            mapScreenEnum.put(119, "ScreenEnumScansForLocationV2");
            mapScreenEnum.put(120, "ScreenEnumVisaEnrollment");
            mapScreenEnum.put(121, "ScreenEnumGenericEnrollment");
            mapScreenEnum.put(122, "ScreenEnumLinkPhone");
            mapScreenEnum.put(123, "ScreenEnumReceiptScan");
            mapScreenEnum.put(124, "ScreenEnumGenericCardLinking");
            mapScreenEnum.put(125, "ScreenEnumEditProfile");
            mapScreenEnum.put(126, "ScreenEnumFirstUseV3RegistrationIntro");
            mapScreenEnum.put(127, "ScreenEnumRegV3");
            mapScreenEnum.put(128, "ScreenEnumEmailLoginV3");
            mapScreenEnum.put(129, "ScreenEnumLoginPickerV3");
            mapScreenEnum.put(130, "ScreenEnumResetPasswordV3");
            mapScreenEnum.put(131, "ScreenEnumRewardDetailsV2");
            mapScreenEnum.put(132, "ScreenEnumStoryCard");
            mapScreenEnum.put(133, "ScreenEnumFilteredStores");
            mapScreenEnum.put(134, "ScreenEnumKicksActivity");
            mapScreenEnum.put(135, "ScreenEnumBrandedLookbook");
            mapScreenEnum.put(136, "ScreenEnumMikaReceiverTutorial");
            mapScreenEnum.put(137, "ScreenEnumReceiptRules");
            mapScreenEnum.put(138, "ScreenEnumCpg");
            mapScreenEnum.put(139, "ScreenEnumCpgCategory");
            mapScreenEnum.put(140, "ScreenEnumCpgLocation");
            mapScreenEnum.put(141, "ScreenEnumReceiptProductSelector");
            mapScreenEnum.put(142, "ScreenEnumHowToWalkIn");
            mapScreenEnum.put(143, "ScreenEnumInviteProgramDetails");
            mapScreenEnum.put(144, "ScreenEnumReceiptRulesV2");
            mapScreenEnum.put(145, "ScreenEnumContactPickerV2Screen");
            mapScreenEnum
                    .put(146, "ScreenEnumContactPickerV2InvitesCarouselScreen");
            mapScreenEnum.put(147, "ScreenEnumShoppingLists");
            mapScreenEnum.put(148, "ScreenEnumRewardDetailsV3");
            mapScreenEnum.put(149, "ScreenEnumSelectShoppingList");
            mapScreenEnum.put(150, "ScreenEnumShoppingList");
            mapScreenEnum.put(151, "ScreenEnumKicksActivityReceiptDetails");
            // Registered under "ScreenEnum", the same text as the family prefix. getScreenEnum's
            // Integer result can therefore be looked up here directly once it is unboxed.
            map.put("ScreenEnum", mapScreenEnum);
        }

                { // FilteredStoresScreenType
            // Values 0 to 2 mirror the FilteredStoresScreenType constants. These are sent under
            // "stores_filter_type", which is FilteredStoresScreen's only primary-key parameter, so
            // the type value separates one filtered-stores screen from another.
            Map<Integer, String> mapFilteredStoresScreenType = new HashMap<Integer, String>();
            mapFilteredStoresScreenType
                    .put(0, "FilteredStoresScreenTypeBuyAndCollect");
            mapFilteredStoresScreenType
                    .put(1, "FilteredStoresScreenTypeWalkin");
            mapFilteredStoresScreenType.put(2, "FilteredStoresScreenTypeScan");
            map.put("FilteredStoresScreenType", mapFilteredStoresScreenType);
        }

        // Collections.unmodifiableMap wraps only the outer map. A put on enumToStringMap throws
        // UnsupportedOperationException, but each inner map is still the HashMap built above and
        // is reached directly by get.
        enumToStringMap = Collections.unmodifiableMap(map);
    }

    // Context names.
    public static final String MainContext = "main";
    /**
     * Context names are plain lowercase strings, and all but WildcardContext are words or
     * underscore-joined words. WildcardContext is the single character "*". Values are compared as
     * text, so each must be used exactly as spelled here.
     */
    public static final String TopContext = "top";
    public static final String BrowseTabContext = "browse";
    public static final String StoreTabContext = "store";
    public static final String DealsTabContext = "deals";
    public static final String CpgTabContext = "cpg";
    public static final String ListsTabContext = "lists";
    public static final String OutAndAboutContext = "oa";
    public static final String WildcardContext = "*";
    public static final String InviteContext = "invite";
    public static final String PresenceContext = "presence";
    public static final String RegisterContext = "register";
    public static final String AnonContext = "anon";
    public static final String NewUserScanBonusContext = "new_user_scan_bonus";
    public static final String ReceiptScanContext = "receipt_scan";

    // Screen parameter keys and enumerated values:

    public static final int RegistrationLoginLaunchReasonNone = 0;
    /**
     * These ints match the RegistrationLoginLaunchReason family in enumToStringMap. For example,
     * RegistrationLoginLaunchReasonInvite is 2, and get("RegistrationLoginLaunchReason").get(2)
     * gives back "RegistrationLoginLaunchReasonInvite".
     */
    public static final int RegistrationLoginLaunchReasonFirstUse = 1;
    public static final int RegistrationLoginLaunchReasonInvite = 2;
    public static final int RegistrationLoginLaunchReasonNeueUserScanBonus = 3;
    /**
     * Parameter key constants hold the wire names of screen parameters, and many screens share one
     * string. CommonScreenParamsOriginScreen, OfferUseScreenParamsOriginScreen,
     * ModifyUserBookScreenParamsOriginScreen, OAStoreDetailScreenParamsOriginScreen and
     * OfferCardDeckScreenParamsOriginScreen are all "origin_screen". Any of them therefore reads
     * the same entry.
     */
    public static final String CommonScreenParamsRequestCode = "request_code";
    public static final String CommonScreenParamsOriginOverlay = "origin_overlay";
    public static final String CommonScreenParamsOriginScreenId = "origin_screen_id";
    public static final String CommonScreenParamsOriginElementId = "origin_element_id";
    public static final String CommonScreenParamsOriginScreen = "origin_screen";
    public static final String CommonScreenParamsOriginElement = "origin_element";
    /**
     * The value under this key is one of the three FilteredStoresScreenType ints below. The key is
     * also FilteredStoresScreen's only primary-key parameter.
     */
    public static final String FilteredStoresScreenParamsStoresFilterType = "stores_filter_type";
    public static final int FilteredStoresScreenTypeBuyAndCollect = 0;
    public static final int FilteredStoresScreenTypeWalkin = 1;
    public static final int FilteredStoresScreenTypeScan = 2;
    /**
     * Both CompletedInvitesScreenParamsTabbedActivity and PendingInvitesScreenParamsTabbedActivity
     * are "tabbed_activity". A value stored under either constant is found under the other.
     */
    public static final String CompletedInvitesScreenParamsTabbedActivity = "tabbed_activity";
    /**
     * Several contact picker keys share their strings with other screens' constants.
     * "kicks_per_invite", "max_kicks_awarded", "min_invites_threshold" and "backloading_parameter"
     * also appear under MultiStepSMS. "facebook_message_body", "sms_body", "batch_size" and
     * "location_source" also appear under PendingInvites. The same parameter text is therefore
     * read by whichever screen receives it.
     */
    public static final String ContactPickerScreenParamsNumberOfRecommendations = "number_of_recommendations";
    public static final String ContactPickerScreenParamsKicksPerInvite = "kicks_per_invite";
    public static final String ContactPickerScreenParamsFacebookMessageBody = "facebook_message_body";
    public static final String ContactPickerScreenParamsAllowedInviteMedia = "allowed_invite_media";
    public static final String ContactPickerScreenParamsInviteButtonText = "invite_button_text";
    public static final String ContactPickerScreenParamsYahooImportEnabled = "yahoo_import_enabled";
    public static final String ContactPickerScreenParamsEnableSelectAll = "enable_select_all";
    public static final String ContactPickerScreenParamsServerHasRecommendations = "server_has_recommendations";
    public static final String ContactPickerScreenParamsMediumType = "medium_type";
    public static final String ContactPickerScreenParamsCallLogWeight = "call_log_weight";
    public static final String ContactPickerScreenParamsNameWeight = "name_weight";
    public static final String ContactPickerScreenParamsReceiverRewardType = "receiver_reward_type";
    public static final String ContactPickerScreenParamsFrequentContactWeight = "frequent_contact_weight";
    public static final String ContactPickerScreenParamsLocationSource = "location_source";
    public static final String ContactPickerScreenParamsRecommendMelmetroFriends = "recommend_melmetro_friends";
    public static final String ContactPickerScreenParamsIsInviteFlow = "is_invite_flow";
    public static final String ContactPickerScreenParamsGmailImportEnabled = "gmail_import_enabled";
    public static final String ContactPickerScreenParamsJsCallback = "js_callback";
    public static final String ContactPickerScreenParamsMaxKicksAwarded = "max_kicks_awarded";
    public static final String ContactPickerScreenParamsBatchSize = "batch_size";
    public static final String ContactPickerScreenParamsMinInvitesThreshold = "min_invites_threshold";
    public static final String ContactPickerScreenParamsMediumName = "medium_name";
    public static final String ContactPickerScreenParamsBackloadingParameter = "backloading_parameter";
    public static final String ContactPickerScreenParamsJsCallbackParam = "js_callback_param";
    public static final String ContactPickerScreenParamsSmsWeight = "sms_weight";
    public static final String ContactPickerScreenParamsFilterBy = "filter_by";
    public static final String ContactPickerScreenParamsPreselectAllFriends = "preselect_all_friends";
    public static final String ContactPickerScreenParamsSmsBody = "sms_body";
    public static final String ContactPickerScreenParamsSenderRewardType = "sender_reward_type";
    public static final String ContactPickerScreenParamsPreselectAllRecommendedFriends = "preselect_all_recommended_friends";
    /**
     * ContactPickerV2InvitesCarouselScreen, ContactPickerV2Screen, ContactPickerScreen and
     * PendingInvitesScreen all name their location source "location_source". Changing one
     * constant's value would split it from the others.
     */
    public static final String ContactPickerV2InvitesCarouselScreenParamsLocationSource = "location_source";
    public static final String ContactPickerV2ScreenParamsLocationSource = "location_source";
    /**
     * The one parameter key defined for the receipt details screen. No class in the constructor is
     * registered with it as a primary key.
     */
    public static final String KicksActivityReceiptDetailsScreenParamsReceiptId = "receipt_id";
    /**
     * ChoosePhoto uses string values: "type" takes ChoosePhotoScreenTypeProfile or
     * ChoosePhotoScreenTypeBookCover, and "mode" takes ChoosePhotoScreenModeCamera or
     * ChoosePhotoScreenModeGallery. This differs from MicrophonePermission, which sends ints under
     * the same "mode" key.
     */
    public static final String ChoosePhotoScreenParamsType = "type";
    public static final String ChoosePhotoScreenTypeProfile = "profile";
    public static final String ChoosePhotoScreenTypeBookCover = "book_cover";
    public static final String ChoosePhotoScreenParamsMode = "mode";
    public static final String ChoosePhotoScreenModeCamera = "camera";
    public static final String ChoosePhotoScreenModeGallery = "gallery";
    public static final String ChoosePhotoScreenParamsTitle = "title";
    /**
     * Three separate flag keys. Each is its own entry in the parameters, so a caller sets
     * whichever apply.
     */
    public static final String FirstUseScreenParamsIsUpgrade = "is_upgrade";
    public static final String FirstUseScreenParamsIsFirstUse = "is_first_use";
    public static final String FirstUseScreenParamsIsSettings = "is_settings";
    /**
     * The only parameter key defined for FirstUseV3RegistrationIntroScreen. That class is
     * registered without a primary-key list, so getPrimaryKeys returns null for it.
     */
    public static final String FirstUseV3RegistrationIntroScreenParamsShouldShowSkipButton = "should_show_skip_button";
    public static final String OfferConfirmationScreenParamsDetailText = "detail_text";
    public static final String OfferConfirmationScreenParamsTitleText = "title_text";
    /**
     * ReceiptProductSelectorScreen lists only "location_id" as its primary key. "chain_id" is
     * defined for it here but is left out of that list.
     */
    public static final String ReceiptProductSelectorScreenParamsChainId = "chain_id";
    public static final String ReceiptProductSelectorScreenParamsLocationId = "location_id";
    /**
     * The two receipt rules screens share the key text "location_id", and each is registered with
     * it as its single primary key.
     */
    public static final String ReceiptRulesScreenParamsLocationId = "location_id";
    public static final String ReceiptRulesScreenV2ParamsLocationId = "location_id";
    public static final String FirstUseUpgradeScreenParamsUpgradeScreenImageUrl = "upgrade_screen_image_url";
    /**
     * ScanScreen's primary-key list holds only "product_family_id". Its "chain_id" and
     * "location_id" parameters, though defined here, are not in that list.
     */
    public static final String ScanScreenParamsProductFamilyId = "product_family_id";
    public static final String ScanScreenParamsChainId = "chain_id";
    public static final String ScanScreenParamsLocationId = "location_id";
    public static final String ScanScreenParamsOfferPreviewImageUrl = "offer_preview_image_url";
    public static final String ScanScreenParamsSubtitle = "subtitle";
    public static final String ScanScreenParamsOfferDescription = "offer_description";
    public static final String ScanScreenParamsOfferCacheKey = "offer_cache_key";
    public static final String ScanScreenParamsNumKicks = "num_kicks";
    public static final String ScanScreenParamsOfferLargeImageUrl = "offer_large_image_url";
    public static final String ScanScreenParamsMinimumAgeForKicks = "minimum_age_for_kicks";
    public static final String ScanScreenParamsReceiptScanCompleted = "receipt_scan_completed";
    public static final String ScanScreenParamsReceiptKicksAvailable = "receipt_kicks_available";
    public static final String PendingInvitesScreenParamsLocationSource = "location_source";
    public static final String PendingInvitesScreenParamsFacebookMessageBody = "facebook_message_body";
    public static final String PendingInvitesScreenParamsSmsBody = "sms_body";
    public static final String PendingInvitesScreenParamsTabbedActivity = "tabbed_activity";
    public static final String PendingInvitesScreenParamsBatchSize = "batch_size";
    /**
     * Offer cache key, version and id travel together here and under several other screens'
     * constants ("offer_cache_key", "offer_cache_version", "offer_id"). Their strings are
     * identical across screens.
     */
    public static final String ScansForLocationScreenParamsOfferCacheKey = "offer_cache_key";
    public static final String ScansForLocationScreenParamsOfferId = "offer_id";
    public static final String ScansForLocationScreenParamsOfferCacheVersion = "offer_cache_version";
    public static final String ScansForLocationScreenParamsChainId = "chain_id";
    public static final String ScansForLocationScreenParamsLocationId = "location_id";
    public static final String ScansForLocationScreenParamsChainName = "chain_name";
    public static final String ScansForLocationScreenParamsOfferPreviewImageUrl = "offer_preview_image_url";
    /**
     * OfferUseScreenParamsOriginScreen has the same text as CommonScreenParamsOriginScreen.
     * Setting either one sets the value the other reads.
     */
    public static final String OfferUseScreenParamsOfferIsSaved = "offer_is_saved";
    public static final String OfferUseScreenParamsOfferId = "offer_id";
    public static final String OfferUseScreenParamsShowFaveBar = "show_fave_bar";
    public static final String OfferUseScreenParamsOfferUseUrl = "offer_use_url";
    public static final String OfferUseScreenParamsOriginScreen = "origin_screen";
    /**
     * The value under this "mode" key is one of the four MicrophonePermissionScreenMode ints that
     * follow, 0 to 3. Those ints are also named in enumToStringMap under
     * "MicrophonePermissionScreenMode".
     */
    public static final String MicrophonePermissionScreenParamsMode = "mode";
    public static final int MicrophonePermissionScreenModeFirstUse = 0;
    public static final int MicrophonePermissionScreenModeTilePrompt = 1;
    public static final int MicrophonePermissionScreenModePopup = 2;
    public static final int MicrophonePermissionScreenModeWalkinSim = 3;
    /**
     * Two parameter keys for MikaReceiverTutorialScreen. The screen is registered without a
     * primary-key list.
     */
    public static final String MikaReceiverTutorialScreenParamsDeadlineDate = "deadline_date";
    public static final String MikaReceiverTutorialScreenParamsKickAmount = "kick_amount";
    /**
     * MultiStepSMS keys include "to" and "body" as well as incentive fields. The incentive fields
     * share their strings with the contact picker's, so one parameter set can serve both.
     */
    public static final String MultiStepSMSScreenParamsMinInvitesThreshold = "min_invites_threshold";
    public static final String MultiStepSMSScreenParamsTo = "to";
    public static final String MultiStepSMSScreenParamsKicksPerInvite = "kicks_per_invite";
    public static final String MultiStepSMSScreenParamsMaxKicksAwarded = "max_kicks_awarded";
    public static final String MultiStepSMSScreenParamsRepromptText = "reprompt_text";
    public static final String MultiStepSMSScreenParamsTargetKicks = "target_kicks";
    public static final String MultiStepSMSScreenParamsShowIncentive = "show_incentive";
    public static final String MultiStepSMSScreenParamsBackloadingParameter = "backloading_parameter";
    public static final String MultiStepSMSScreenParamsBody = "body";
    /**
     * The key text is plural, "district_ids", unlike the single "district_id" used by the
     * district, filter and store screens.
     */
    public static final String NearbyDistrictsListScreenParamsDistrictIds = "district_ids";
    public static final String NewUserScanBonusCompleteScreenParamsShowUnlockedKicksVersion = "show_unlocked_kicks_version";
    /**
     * Its value is one of the three NewUserScanBonusKicksWidgetScreenUseCase ints just below, from
     * 0 for NotRegistered to 2 for RegisteredAndInvited.
     */
    public static final String NewUserScanBonusKicksWidgetScreenParamsUseCase = "use_case";
    public static final int NewUserScanBonusKicksWidgetScreenUseCaseNotRegistered = 0;
    public static final int NewUserScanBonusKicksWidgetScreenUseCaseRegisteredNotInvited = 1;
    public static final int NewUserScanBonusKicksWidgetScreenUseCaseRegisteredAndInvited = 2;
    /**
     * FirstUseV2Invite keys. "title_text" also belongs to OfferConfirmation, and
     * "invite_button_text" also belongs to ContactPicker, with identical text.
     */
    public static final String FirstUseV2InviteScreenParamsContactPickerSkUrl = "contact_picker_sk_url";
    public static final String FirstUseV2InviteScreenParamsTitleText = "title_text";
    public static final String FirstUseV2InviteScreenParamsNotNowButtonText = "not_now_button_text";
    public static final String FirstUseV2InviteScreenParamsFacePileUrl = "face_pile_url";
    public static final String FirstUseV2InviteScreenParamsSubtitleText = "subtitle_text";
    public static final String FirstUseV2InviteScreenParamsInviteButtonText = "invite_button_text";
    /**
     * InviteLanding carries three sk_url keys and a "referral_link".
     * InviteProgramDetailsScreenParamsReferralLink has the same "referral_link" text.
     */
    public static final String InviteLandingScreenParamsCompletedInvitesSkUrl = "completed_invites_sk_url";
    public static final String InviteLandingScreenParamsInviteButtonTitle = "invite_button_title";
    public static final String InviteLandingScreenParamsPendingInvitesSkUrl = "pending_invites_sk_url";
    public static final String InviteLandingScreenParamsReferralLink = "referral_link";
    public static final String InviteLandingScreenParamsCompletedInvitesButtonTitle = "completed_invites_button_title";
    public static final String InviteLandingScreenParamsInviteSkUrl = "invite_sk_url";
    public static final String InviteLandingScreenParamsRewardSubtext = "reward_subtext";
    public static final String InviteLandingScreenParamsRewardText = "reward_text";
    public static final String InviteLandingScreenParamsPendingInvitesButtonTitle = "pending_invites_button_title";
    /**
     * "reward_id" here is the same text as RewardDetailsScreenParamsRewardId and
     * RedeemedRewardEmailConfirmationScreenParamsRewardId. The latter two are primary-key
     * parameters of their screens, while RedeemedRewardConfirmationScreen has no primary-key list.
     */
    public static final String RedeemedRewardConfirmationScreenParamsRewardId = "reward_id";
    public static final String RedeemedRewardConfirmationScreenParamsShareUrl = "share_url";
    public static final String RedeemedRewardConfirmationScreenParamsRewardImageUrl = "reward_image_url";
    public static final String RedeemedRewardConfirmationScreenParamsRewardDetailsUrl = "reward_details_url";
    /**
     * Both keys form the primary-key list of the two redeemed reward details classes, in this
     * order: id first, then entity key.
     */
    public static final String RedeemedRewardDetailsScreenParamsRedeemedRewardId = "redeemed_reward_id";
    public static final String RedeemedRewardDetailsScreenParamsRedeemedRewardEntityKey = "redeemed_reward_entity_key";
    /**
     * Home parameter keys. "request_type", "category_id", "location_id" and "district_id" repeat
     * as FilterScreen parameters with the same text.
     */
    public static final String HomeScreenParamsLocationId = "location_id";
    public static final String HomeScreenParamsDistrictId = "district_id";
    public static final String HomeScreenParamsRequestType = "request_type";
    public static final String HomeScreenParamsCategoryId = "category_id";
    public static final String WalkinSimulationScreenParamsIsOffline = "is_offline";
    /**
     * "url" is the single primary-key parameter shared by WebViewScreen and
     * app.webview.WalkInScreen. Both hold one and the same list instance.
     */
    public static final String WebViewScreenParamsUrl = "url";
    public static final String WebViewScreenParamsChainId = "chain_id";
    public static final String WebViewScreenParamsFooter = "footer";
    public static final String WebViewScreenParamsUseWebkitWebview = "use_webkit_webview";
    public static final String WebViewScreenParamsHideSpinner = "hide_spinner";
    public static final String WebViewScreenParamsShowHeader = "show_header";
    public static final String WebViewScreenParamsShowNavBar = "show_nav_bar";
    public static final String WebViewScreenParamsHeaderTitle = "header_title";
    public static final String WebViewScreenParamsTransparent = "transparent";
    public static final String WebViewScreenParamsYoutubeVideoId = "youtube_video_id";
    public static final String WebViewScreenParamsBackground = "background";
    /**
     * Unlike the keys around it, its value "paper_texture" is not a parameter key text.
     */
    public static final String WebviewBackgroundPaper = "paper_texture";
    /**
     * TutorialDetailsScreen's only primary-key parameter. Its values are the four
     * TutorialDetailsScreenId ints that follow, 0 to 3.
     */
    public static final String TutorialDetailsScreenParamsTutorialDetailsScreenId = "tutorial_details_screen_id";
    public static final int TutorialDetailsScreenIdDetailsScreenWalkIn = 0;
    public static final int TutorialDetailsScreenIdDetailsScreenScan = 1;
    public static final int TutorialDetailsScreenIdDetailsScreenPurchases = 2;
    public static final int TutorialDetailsScreenIdDetailsScreenInviteFriends = 3;
    /**
     * LookbooksForLocationScreen is registered under the key "stories_for_location" with
     * "location_id" as its only primary key. "chain_name" is not part of that list.
     */
    public static final String LookbooksForLocationScreenParamsLocationId = "location_id";
    public static final String LookbooksForLocationScreenParamsChainName = "chain_name";
    /**
     * Latitude and longitude have the same key texts under AggregateDeals, Deals, DealDetails,
     * Filter and LocationMap.
     */
    public static final String AggregateDealsScreenParamsLatitude = "latitude";
    public static final String AggregateDealsScreenParamsLongitude = "longitude";
    public static final String DealCodeScreenParamsDealId = "deal_id";
    /**
     * DealsForLocationScreen's primary-key list is "location_id" then "chain_id". ChainListScreen
     * lists the same two in the opposite order.
     */
    public static final String DealsForLocationScreenParamsLocationId = "location_id";
    public static final String DealsForLocationScreenParamsChainId = "chain_id";
    public static final String DealsForLocationScreenParamsTitle = "title";
    /**
     * Receipt scan parameters. ReceiptScanScreen is registered without a primary-key list, so none
     * of these three are listed for it.
     */
    public static final String ReceiptScanScreenParamsChainId = "chain_id";
    public static final String ReceiptScanScreenParamsLocationId = "location_id";
    public static final String ReceiptScanScreenParamsChainName = "chain_name";
    /**
     * The V2 scans screen lists only "location_id" as primary key. Chain id, chain name and
     * product family id are extra parameters.
     */
    public static final String ScansForLocationScreenV2ParamsChainId = "chain_id";
    public static final String ScansForLocationScreenV2ParamsLocationId = "location_id";
    public static final String ScansForLocationScreenV2ParamsChainName = "chain_name";
    public static final String ScansForLocationScreenV2ParamsProductFamilyId = "product_family_id";
    /**
     * StoryCardScreen's single primary-key parameter.
     */
    public static final String StoryCardScreenParamsStoryCardId = "story_card_id";
    /**
     * BrandedLookbookScreen's primary key is "story_id" alone. "story_cache_key" is defined but
     * not listed.
     */
    public static final String BrandedLookbookScreenParamsStoryCacheKey = "story_cache_key";
    public static final String BrandedLookbookScreenParamsStoryId = "story_id";
    public static final String BrowseScreenParamsCategoryId = "category_id";
    /**
     * CPGCategoryScreen lists only "product_hierarchy_id" as primary key. "location_ids" and
     * "product_category" are not in that list.
     */
    public static final String CPGCategoryScreenParamsLocationIds = "location_ids";
    public static final String CPGCategoryScreenParamsProductHierarchyId = "product_hierarchy_id";
    public static final String CPGCategoryScreenParamsProductCategory = "product_category";
    public static final String CPGLocationScreenParamsLocationId = "location_id";
    public static final String CPGLocationScreenParamsChainId = "chain_id";
    public static final String CPGLocationScreenParamsProductFamilyId = "product_family_id";
    /**
     * ChainListScreen's primary-key list is "chain_id" then "location_id", the reverse of
     * DealsForLocationScreen. "chain_name" is not part of it.
     */
    public static final String ChainListScreenParamsChainId = "chain_id";
    public static final String ChainListScreenParamsChainName = "chain_name";
    public static final String ChainListScreenParamsLocationId = "location_id";
    /**
     * InviteProgramDetails shares "referral_link" with InviteLanding. There is no class
     * registration for this screen in the constructor.
     */
    public static final String InviteProgramDetailsScreenParamsReferralLink = "referral_link";
    public static final String InviteProgramDetailsScreenParamsReferralSmsCopyText = "referral_sms_copy_text";
    public static final String InviteProgramDetailsScreenParamsProgramInfo = "program_info";
    /**
     * ShoppingListScreen is registered without a primary-key list, so getPrimaryKeys returns null
     * for it even though these keys are defined.
     */
    public static final String ShoppingListScreenParamsShoppingListId = "shopping_list_id";
    public static final String ShoppingListScreenParamsLocationId = "location_id";
    /**
     * Five keys for SelectShoppingListScreen, which has no primary-key list. "product_family_id"
     * and "product_id" match keys used by the scan and product screens.
     */
    public static final String SelectShoppingListScreenParamsShoppingListEntryId = "shopping_list_entry_id";
    public static final String SelectShoppingListScreenParamsCurrentShoppingListId = "current_shopping_list_id";
    public static final String SelectShoppingListScreenParamsProductFamilyId = "product_family_id";
    public static final String SelectShoppingListScreenParamsShoppingListEntryTitle = "shopping_list_entry_title";
    public static final String SelectShoppingListScreenParamsProductId = "product_id";
    /**
     * Used as the single primary key of RewardDetailsV2Screen, although the constant name carries
     * no V2.
     */
    public static final String RewardDetailsScreenParamsRewardId = "reward_id";
    /**
     * ProfileScreen lists only "user_id" as primary key. "default_tab" takes one of the four
     * ProfileScreenDefaultTab strings.
     */
    public static final String ProfileScreenParamsUserId = "user_id";
    public static final String ProfileScreenParamsExpandedOfferCacheKey = "expanded_offer_cache_key";
    public static final String ProfileScreenParamsExpandedOfferCacheVersion = "expanded_offer_cache_version";
    public static final String ProfileScreenParamsDefaultTab = "default_tab";
    /**
     * ProfileScreen and SavesScreen use the same four tab strings under the same "default_tab"
     * key. The two constant sets are interchangeable by value.
     */
    public static final String ProfileScreenDefaultTabBooks = "books";
    public static final String ProfileScreenDefaultTabStores = "stores";
    public static final String ProfileScreenDefaultTabLikes = "likes";
    public static final String ProfileScreenDefaultTabDeals = "deals";
    public static final String SavesScreenParamsDefaultTab = "default_tab";
    public static final String SavesScreenDefaultTabBooks = "books";
    public static final String SavesScreenDefaultTabStores = "stores";
    public static final String SavesScreenDefaultTabLikes = "likes";
    public static final String SavesScreenDefaultTabDeals = "deals";
    /**
     * "story_group_id" here matches OfferCardDeckScreenParamsStoryGroupId.
     */
    public static final String StoriesScreenParamsStoryGroupId = "story_group_id";
    /**
     * ModifyUserBook parameters cover the book, the offer and the origin. Their key texts repeat
     * those of the lookbook and offer screens.
     */
    public static final String ModifyUserBookScreenParamsOfferId = "offer_id";
    public static final String ModifyUserBookScreenParamsTags = "tags";
    public static final String ModifyUserBookScreenParamsBookCacheVersion = "book_cache_version";
    public static final String ModifyUserBookScreenParamsOfferCacheKey = "offer_cache_key";
    public static final String ModifyUserBookScreenParamsBookId = "book_id";
    public static final String ModifyUserBookScreenParamsTitle = "title";
    public static final String ModifyUserBookScreenParamsBookCacheKey = "book_cache_key";
    public static final String ModifyUserBookScreenParamsBannerId = "banner_id";
    public static final String ModifyUserBookScreenParamsOriginScreen = "origin_screen";
    public static final String ModifyUserBookScreenParamsImageUrl = "image_url";
    public static final String ModifyUserBookScreenParamsOfferCacheVersion = "offer_cache_version";
    /**
     * Unlike most keys, "previewImageUrl" is camelCase. GenericOfferScreenParamsPreviewImageUrl
     * has the same text, while other screens use "offer_preview_image_url".
     */
    public static final String RelatedOffersScreenParamsOfferId = "offer_id";
    public static final String RelatedOffersScreenParamsDistrictId = "district_id";
    public static final String RelatedOffersScreenParamsChainId = "chain_id";
    public static final String RelatedOffersScreenParamsPreviewImageUrl = "previewImageUrl";
    public static final String RelatedOffersScreenParamsOfferCacheVersion = "offer_cache_version";
    public static final String RelatedOffersScreenParamsOfferCacheKey = "offer_cache_key";
    /**
     * Support options carry a category name and a category index as two separate keys.
     */
    public static final String SupportOptionsScreenParamsCategorySelectedName = "category_selected_name";
    public static final String SupportOptionsScreenParamsCategoryIndex = "category_index";
    /**
     * Address, location id and chain id for ReportWalkinProblemScreen. That screen is registered
     * without a primary-key list.
     */
    public static final String ReportWalkinProblemScreenParamsLocationAddress = "location_address";
    public static final String ReportWalkinProblemScreenParamsLocationId = "location_id";
    public static final String ReportWalkinProblemScreenParamsChainId = "chain_id";
    /**
     * Reward id then denomination id make up the shared primary-key list of
     * RedeemedRewardEmailConfirmationScreen and rewards2.RewardCardScreen.
     */
    public static final String RedeemedRewardEmailConfirmationScreenParamsRewardId = "reward_id";
    public static final String RedeemedRewardEmailConfirmationScreenParamsDenominationId = "denomination_id";
    /**
     * DealCoupon parameters. DealCouponScreen has no primary-key list, unlike DealDetails and
     * DealCode, whose list is "deal_id".
     */
    public static final String DealCouponScreenParamsPrintable = "printable";
    public static final String DealCouponScreenParamsRedemptionText = "redemption_text";
    public static final String DealCouponScreenParamsDealId = "deal_id";
    public static final String DealCouponScreenParamsImageUrl = "image_url";
    public static final String DealCouponScreenParamsChainName = "chain_name";
    /**
     * StoreDetailsScreenParamsLocationId is the single primary key of both StoreDetailsScreen and
     * PhysicalStoreDetailsScreen. Each class gets its own list instance.
     */
    public static final String StoreDetailsScreenParamsChainId = "chain_id";
    public static final String StoreDetailsScreenParamsLocationId = "location_id";
    public static final String StoreDetailsScreenParamsLocationName = "location_name";
    public static final String StoreDetailsScreenParamsKicksEarnedCount = "kicks_earned_count";
    public static final String StoreDetailsScreenParamsFromWalkin = "from_walkin";
    /**
     * StoreFeedScreen's single primary key is "location_id". "location_name" is not part of it.
     */
    public static final String StoreFeedScreenParamsLocationId = "location_id";
    public static final String StoreFeedScreenParamsLocationName = "location_name";
    /**
     * "origin" takes one of the two MoveUserBookScreenOrigin strings that follow. This is a
     * different key from the "origin_screen" used elsewhere.
     */
    public static final String MoveUserBookScreenParamsOfferCacheKey = "offer_cache_key";
    public static final String MoveUserBookScreenParamsOfferId = "offer_id";
    public static final String MoveUserBookScreenParamsOfferCacheVersion = "offer_cache_version";
    public static final String MoveUserBookScreenParamsOrigin = "origin";
    public static final String MoveUserBookScreenOriginBackOfCard = "back_of_card";
    public static final String MoveUserBookScreenOriginMoveBookBar = "move_book_bar";
    /**
     * OAStoreDetail keys. "origin_screen" and "district_id" share text with other screens'
     * constants.
     */
    public static final String OAStoreDetailScreenParamsLocationId = "location_id";
    public static final String OAStoreDetailScreenParamsChainId = "chain_id";
    public static final String OAStoreDetailScreenParamsInitialTileCacheKey = "initial_tile_cache_key";
    public static final String OAStoreDetailScreenParamsInitialTileCacheVersion = "initial_tile_cache_version";
    public static final String OAStoreDetailScreenParamsCouchMode = "couch_mode";
    public static final String OAStoreDetailScreenParamsDistrictId = "district_id";
    public static final String OAStoreDetailScreenParamsOriginScreen = "origin_screen";
    public static final String OAStoreListScreenParamsDistrictId = "district_id";
    public static final String ProductsScreenParamsLocationId = "location_id";
    public static final String ProductsScreenParamsChainId = "chain_id";
    /**
     * Six FBPostConfirmation string keys, each ending in "_string" or "_url".
     */
    public static final String FBPostConfirmationScreenParamsPictureUrl = "picture_url";
    public static final String FBPostConfirmationScreenParamsDescriptionString = "description_string";
    public static final String FBPostConfirmationScreenParamsConfirmationString = "confirmation_string";
    public static final String FBPostConfirmationScreenParamsTitleString = "title_string";
    public static final String FBPostConfirmationScreenParamsCaptionString = "caption_string";
    public static final String FBPostConfirmationScreenParamsMessageString = "message_string";
    /**
     * The single parameter key defined for BCCardEnrollment.
     */
    public static final String BCCardEnrollmentScreenParamsDirectMode = "direct_mode";
    /**
     * OfferCardDeck parameters. "story_id", "story_cache_key" and "story_cache_version" match the
     * Lookbook keys by text.
     */
    public static final String OfferCardDeckScreenParamsUserListId = "user_list_id";
    public static final String OfferCardDeckScreenParamsStoryId = "story_id";
    public static final String OfferCardDeckScreenParamsStoryGroupId = "story_group_id";
    public static final String OfferCardDeckScreenParamsStoryCacheVersion = "story_cache_version";
    public static final String OfferCardDeckScreenParamsOriginScreen = "origin_screen";
    public static final String OfferCardDeckScreenParamsOriginFriendId = "origin_friend_id";
    public static final String OfferCardDeckScreenParamsStoryCacheKey = "story_cache_key";
    /**
     * DealsAndSaleOffersForLocationScreen lists only "location_id" as primary key. The offer
     * fields are extra.
     */
    public static final String DealsAndSaleOffersForLocationScreenParamsOfferPreviewImageUrl = "offer_preview_image_url";
    public static final String DealsAndSaleOffersForLocationScreenParamsChainName = "chain_name";
    public static final String DealsAndSaleOffersForLocationScreenParamsOfferId = "offer_id";
    public static final String DealsAndSaleOffersForLocationScreenParamsOfferCacheVersion = "offer_cache_version";
    public static final String DealsAndSaleOffersForLocationScreenParamsLocationId = "location_id";
    public static final String DealsAndSaleOffersForLocationScreenParamsOfferCacheKey = "offer_cache_key";
    /**
     * TrendingOffersForLocationScreen's primary key is "location_id" alone, registered under the
     * key "trending_for_location".
     */
    public static final String TrendingOffersForLocationScreenParamsOfferPreviewImageUrl = "offer_preview_image_url";
    public static final String TrendingOffersForLocationScreenParamsChainName = "chain_name";
    public static final String TrendingOffersForLocationScreenParamsOfferId = "offer_id";
    public static final String TrendingOffersForLocationScreenParamsOfferCacheVersion = "offer_cache_version";
    public static final String TrendingOffersForLocationScreenParamsLocationId = "location_id";
    public static final String TrendingOffersForLocationScreenParamsOfferCacheKey = "offer_cache_key";
    /**
     * "used_rewards" then "chain_id" form the shared primary-key list of RedeemedRewardsScreen and
     * app.rewards2.RewardsScreen.
     */
    public static final String RedeemedRewardsScreenParamsUsedRewards = "used_rewards";
    public static final String RedeemedRewardsScreenParamsChainId = "chain_id";
    public static final String LocationsListScreenParamsOfferCacheKey = "offer_cache_key";
    public static final String LocationsListScreenParamsDistrictId = "district_id";
    /**
     * LookbookScreen's primary-key list is "story_id" then "user_list_id". The cache fields,
     * "friend_id" and "use_horizontal_screen" are not in it.
     */
    public static final String LookbookScreenParamsStoryId = "story_id";
    public static final String LookbookScreenParamsUserListId = "user_list_id";
    public static final String LookbookScreenParamsStoryCacheKey = "story_cache_key";
    public static final String LookbookScreenParamsStoryCacheVersion = "story_cache_version";
    public static final String LookbookScreenParamsFriendId = "friend_id";
    public static final String LookbookScreenParamsUseHorizontalScreen = "use_horizontal_screen";
    /**
     * Deals keys. "latitude" and "longitude" match AggregateDeals and DealDetails.
     */
    public static final String DealsScreenParamsChainId = "chain_id";
    public static final String DealsScreenParamsChainName = "chain_name";
    public static final String DealsScreenParamsLatitude = "latitude";
    public static final String DealsScreenParamsLongitude = "longitude";
    /**
     * DealDetailsScreen lists only "deal_id" as primary key. The other eight keys are extra
     * parameters.
     */
    public static final String DealDetailsScreenParamsDealId = "deal_id";
    public static final String DealDetailsScreenParamsChainId = "chain_id";
    public static final String DealDetailsScreenParamsLocationId = "location_id";
    public static final String DealDetailsScreenParamsLatitude = "latitude";
    public static final String DealDetailsScreenParamsMainImageUrl = "main_image_url";
    public static final String DealDetailsScreenParamsLongitude = "longitude";
    public static final String DealDetailsScreenParamsMainText = "main_text";
    public static final String DealDetailsScreenParamsLimitToRequestedDeal = "limit_to_requested_deal";
    public static final String DealDetailsScreenParamsSubText = "sub_text";
    /**
     * Filter keys cover category, chain, district, location, position and type. Several share text
     * with Home and LocationMap keys.
     */
    public static final String FilterScreenParamsCategoryId = "category_id";
    public static final String FilterScreenParamsChainId = "chain_id";
    public static final String FilterScreenParamsDistrictId = "district_id";
    public static final String FilterScreenParamsLocationId = "location_id";
    public static final String FilterScreenParamsTitle = "title";
    public static final String FilterScreenParamsAccuracy = "accuracy";
    public static final String FilterScreenParamsLongitude = "longitude";
    public static final String FilterScreenParamsLatitude = "latitude";
    public static final String FilterScreenParamsFilterType = "filter_type";
    public static final String FilterScreenParamsRequestType = "request_type";
    /**
     * GenericOffer keys. "previewImageUrl" is camelCase, as in RelatedOffers.
     */
    public static final String GenericOfferScreenParamsChainId = "chain_id";
    public static final String GenericOfferScreenParamsPreviewImageUrl = "previewImageUrl";
    public static final String GenericOfferScreenParamsProductId = "product_id";
    public static final String GenericOfferScreenParamsIsStoryCard = "is_story_card";
    public static final String GenericOfferScreenParamsOfferCacheVersion = "offer_cache_version";
    public static final String GenericOfferScreenParamsDistrictId = "district_id";
    public static final String GenericOfferScreenParamsIsProduct = "is_product";
    public static final String GenericOfferScreenParamsOfferId = "offer_id";
    public static final String GenericOfferScreenParamsOfferCacheKey = "offer_cache_key";
    /**
     * SavedOffersForChainScreen's primary key is "chain_id" only, though "target_user_id" and the
     * offer fields are also defined.
     */
    public static final String SavedOffersForChainScreenParamsOfferCacheKey = "offer_cache_key";
    public static final String SavedOffersForChainScreenParamsOfferId = "offer_id";
    public static final String SavedOffersForChainScreenParamsOfferCacheVersion = "offer_cache_version";
    public static final String SavedOffersForChainScreenParamsChainId = "chain_id";
    public static final String SavedOffersForChainScreenParamsOfferPreviewImageUrl = "offer_preview_image_url";
    public static final String SavedOffersForChainScreenParamsTargetUserId = "target_user_id";
    public static final String DistrictScreenParamsDistrictId = "district_id";
    /**
     * BCPostEnrollment keys. BCPostEnrollmentScreen is registered without a primary-key list.
     */
    public static final String BCPostEnrollmentScreenParamsDebitCardUrl = "debit_card_url";
    public static final String BCPostEnrollmentScreenParamsFinishAfterEnrollment = "finish_after_enrollment";
    public static final String BCPostEnrollmentScreenParamsLoyaltyProgramId = "loyalty_program_id";
    public static final String BCPostEnrollmentScreenParamsSuccessImageUrl = "success_image_url";
    public static final String BCPostEnrollmentScreenParamsNumPreviousCards = "num_previous_cards";
    /**
     * BCRulesScreen's single primary key, registered under "bnc_rules_for_location".
     */
    public static final String BCRulesScreenParamsLocationId = "location_id";
    public static final String LocalClusterScreenParamsClusterId = "cluster_id";
    /**
     * LocationMapScreen's primary-key list is district id, then location id, then chain id.
     * Latitude, longitude, address and name are extra.
     */
    public static final String LocationMapScreenParamsLongitude = "longitude";
    public static final String LocationMapScreenParamsChainId = "chain_id";
    public static final String LocationMapScreenParamsLatitude = "latitude";
    public static final String LocationMapScreenParamsDistrictId = "district_id";
    public static final String LocationMapScreenParamsLocationAddress = "location_address";
    public static final String LocationMapScreenParamsLocationId = "location_id";
    public static final String LocationMapScreenParamsLocationName = "location_name";

    /**
     * String values for BCEnrollmentScreenParamsMode, the "mode" key below. Here "mode" holds
     * text, unlike the MicrophonePermission ints under the same key.
     */
    public static final String BcEnrollmentModePromo = "promo";
    public static final String BcEnrollmentModePromoDirect = "promo_direct";
    public static final String BcEnrollmentModeDetails = "details";
    public static final String BcEnrollmentModeDetailsDirect = "details_direct";
    public static final String BcEnrollmentModeSettings = "settings";
    /**
     * BCEnrollment keys. "chain_id" and "mode" share text with many other screens' keys.
     */
    public static final String BCEnrollmentScreenParamsDirectToActionSheet = "direct_to_action_sheet";
    public static final String BCEnrollmentScreenParamsMode = "mode";
    public static final String BCEnrollmentScreenParamsChainId = "chain_id";
    public static final String BCEnrollmentScreenParamsSourceIndex = "source_index";
    public static final String BCEnrollmentScreenParamsRequestId = "request_id";
    public static final String BCEnrollmentScreenParamsDirectModeLoyaltyProgramId = "direct_mode_loyalty_program_id";

    /**
     * volatile makes a write of the reference by one thread visible to the unsynchronized first
     * check in other threads. Such a reader sees either null or a fully built instance.
     */
    private static volatile ScreenInfo instance = null;

    /**
     * Lazily creates the single instance with double-checked locking. After the first call, each
     * call is one volatile read with no lock.
     */
    public static ScreenInfo getInstance() {
        // Fast path. Once the instance exists, no thread enters the synchronized block again.
        if (instance == null) {
            // Locks on the class object so that only one thread at a time can run the creation
            // step.
            synchronized (ScreenInfo.class) {
                // Checked again under the lock. Two threads can both pass the outer check, and
                // without this the second would build another instance and replace the first.
                if (instance == null) {
                    // The constructor runs fully, filling all four maps, before the volatile write
                    // publishes the reference.
                    instance = new ScreenInfo();
                }
            }
        }
        // Returns the shared instance. Its maps then also hold any entries added by earlier
        // registerScreenClass calls.
        return instance;
    }

    /* Don't initialize directly. Make sure to call getInstance() above */
    protected ScreenInfo() {
        // Instance field initializers run before this body even though the fields are declared
        // below it, so the four HashMaps already exist here. Each screen gets a key-to-class put,
        // a class-to-key put, usually a class-to-code put, and sometimes a primary-key list. A
        // repeated key or class would be overwritten by the later put.
        screensByKey.put("completed_invites", CompletedInvitesScreen.class);
        keysByScreen.put(CompletedInvitesScreen.class, "completed_invites");
        screenEnumByClass.put(CompletedInvitesScreen.class,
                              ScreenInfo.ScreenEnumCompletedInvites);
        // Key "reward_picker" opens TaldaRoScreen. keyForClass(TaldaRoScreen.class) returns the
        // same string, and getScreenEnum returns 9.
        screensByKey.put("reward_picker", TaldaRoScreen.class);
        keysByScreen.put(TaldaRoScreen.class, "reward_picker");
        screenEnumByClass.put(TaldaRoScreen.class,
                              ScreenInfo.ScreenEnumTaldaRo);
        // Like most registrations, this screen has no primary-key block, so getPrimaryKeys returns
        // null for it.
        screensByKey.put("new_user_scan_bonus_scan",
                         NewUserScanBonusScanScreen.class);
        keysByScreen.put(NewUserScanBonusScanScreen.class,
                         "new_user_scan_bonus_scan");
        screenEnumByClass.put(NewUserScanBonusScanScreen.class,
                              ScreenInfo.ScreenEnumNewUserScanBonusScanScreen);
        screensByKey.put("new_user_scan_bonus_intro",
                         NewUserScanBonusIntroScreen.class);
        keysByScreen.put(NewUserScanBonusIntroScreen.class,
                         "new_user_scan_bonus_intro");
        screenEnumByClass.put(NewUserScanBonusIntroScreen.class,
                              ScreenInfo.ScreenEnumNewUserScanBonusIntroScreen);
        // Registration with a primary-key list: after the three puts, the block lists "deal_id" as
        // DealDetailsScreen's only primary key.
        screensByKey.put("deal_details", DealDetailsScreen.class);
        keysByScreen.put(DealDetailsScreen.class, "deal_details");
        screenEnumByClass.put(DealDetailsScreen.class,
                              ScreenInfo.ScreenEnumDealDetails);
        {
            // A fresh ArrayList is built for each screen, and add order is the order returned by
            // getPrimaryKeys. HashMap.get returns this same list, so any change through it changes
            // the registry.
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(DealDetailsScreenParamsDealId);
            primaryKeysByClass.put(DealDetailsScreen.class, primaryKeys);
        }
        screensByKey.put("reset_password_v3", ResetPasswordV3Screen.class);
        keysByScreen.put(ResetPasswordV3Screen.class, "reset_password_v3");
        screenEnumByClass.put(ResetPasswordV3Screen.class,
                              ScreenInfo.ScreenEnumResetPasswordV3);
        // The key "generic_enrollment" and code 121 both point to GenericCardEnrollmentScreen.
        screensByKey.put("generic_enrollment",
                         GenericCardEnrollmentScreen.class);
        keysByScreen.put(GenericCardEnrollmentScreen.class,
                         "generic_enrollment");
        screenEnumByClass.put(GenericCardEnrollmentScreen.class,
                              ScreenInfo.ScreenEnumGenericEnrollment);
        // Registered with no primary-key list, so getPrimaryKeys(SavesScreen.class) returns null
        // rather than an empty list.
        screensByKey.put("saves", SavesScreen.class);
        keysByScreen.put(SavesScreen.class, "saves");
        screenEnumByClass.put(SavesScreen.class, ScreenInfo.ScreenEnumSaves);
        screensByKey.put("shopping_lists", ShoppingListsScreen.class);
        keysByScreen.put(ShoppingListsScreen.class, "shopping_lists");
        screenEnumByClass.put(ShoppingListsScreen.class,
                              ScreenInfo.ScreenEnumShoppingLists);
        screensByKey.put("deals_for_location", DealsForLocationScreen.class);
        keysByScreen.put(DealsForLocationScreen.class, "deals_for_location");
        screenEnumByClass.put(DealsForLocationScreen.class,
                              ScreenInfo.ScreenEnumDealsForLocation);
        {
            // List order is location id, then chain id. For parameters with location_id "L" and
            // chain_id "C", the primary keys are read as ["location_id", "chain_id"].
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(DealsForLocationScreenParamsLocationId);
            primaryKeys.add(DealsForLocationScreenParamsChainId);
            primaryKeysByClass.put(DealsForLocationScreen.class, primaryKeys);
        }
        // ShoppingListScreen gets a key and a code but no primary-key list, although
        // ShoppingListScreenParamsShoppingListId is defined.
        screensByKey.put("shopping_list", ShoppingListScreen.class);
        keysByScreen.put(ShoppingListScreen.class, "shopping_list");
        screenEnumByClass.put(ShoppingListScreen.class,
                              ScreenInfo.ScreenEnumShoppingList);
        screensByKey.put("login_picker_v3", LoginPickerV3Screen.class);
        keysByScreen.put(LoginPickerV3Screen.class, "login_picker_v3");
        screenEnumByClass.put(LoginPickerV3Screen.class,
                              ScreenInfo.ScreenEnumLoginPickerV3);
        // CpgLocationScreen is imported from app.location2 and is registered with code 140.
        screensByKey.put("cpg_location", CpgLocationScreen.class);
        keysByScreen.put(CpgLocationScreen.class, "cpg_location");
        screenEnumByClass.put(CpgLocationScreen.class,
                              ScreenInfo.ScreenEnumCpgLocation);
        {
            // CpgLocationScreen is keyed by location_id then chain_id. Its product_family_id
            // parameter is not part of the identity.
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(CPGLocationScreenParamsLocationId);
            primaryKeys.add(CPGLocationScreenParamsChainId);
            primaryKeysByClass.put(CpgLocationScreen.class, primaryKeys);
        }
        // Key "mika_receiver_tutorial" and code 136 both point to MikaReceiverTutorialScreen.
        screensByKey.put("mika_receiver_tutorial",
                         MikaReceiverTutorialScreen.class);
        keysByScreen.put(MikaReceiverTutorialScreen.class,
                         "mika_receiver_tutorial");
        screenEnumByClass.put(MikaReceiverTutorialScreen.class,
                              ScreenInfo.ScreenEnumMikaReceiverTutorial);
        screensByKey.put("new_user_scan_bonus_kicks_widget",
                         NewUserScanBonusKicksWidgetScreen.class);
        keysByScreen.put(NewUserScanBonusKicksWidgetScreen.class,
                         "new_user_scan_bonus_kicks_widget");
        screenEnumByClass.put(NewUserScanBonusKicksWidgetScreen.class,
                              ScreenInfo.ScreenEnumNewUserScanBonusKicksWidgetScreen);
        // Registers RewardDetailsV2Screen with "reward_id" as its sole primary key, taken from
        // RewardDetailsScreenParamsRewardId.
        screensByKey.put("reward_details_v2", RewardDetailsV2Screen.class);
        keysByScreen.put(RewardDetailsV2Screen.class, "reward_details_v2");
        screenEnumByClass.put(RewardDetailsV2Screen.class,
                              ScreenInfo.ScreenEnumRewardDetailsV2);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(RewardDetailsScreenParamsRewardId);
            primaryKeysByClass.put(RewardDetailsV2Screen.class, primaryKeys);
        }
        screensByKey.put("select_city", SelectCityScreen.class);
        keysByScreen.put(SelectCityScreen.class, "select_city");
        screenEnumByClass.put(SelectCityScreen.class,
                              ScreenInfo.ScreenEnumSelectCity);
        // The key "scans_for_location_screen_v2" ends with "screen_v2", while most keys omit
        // "screen". The text must match exactly for classForKey to find the class.
        screensByKey.put("scans_for_location_screen_v2",
                         ScansForLocationScreenV2.class);
        keysByScreen.put(ScansForLocationScreenV2.class,
                         "scans_for_location_screen_v2");
        screenEnumByClass.put(ScansForLocationScreenV2.class,
                              ScreenInfo.ScreenEnumScansForLocationV2);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(ScansForLocationScreenV2ParamsLocationId);
            primaryKeysByClass.put(ScansForLocationScreenV2.class, primaryKeys);
        }
        // CPGCategoryScreen with "product_hierarchy_id" as its only primary key.
        screensByKey.put("cpg_category", CPGCategoryScreen.class);
        keysByScreen.put(CPGCategoryScreen.class, "cpg_category");
        screenEnumByClass.put(CPGCategoryScreen.class,
                              ScreenInfo.ScreenEnumCpgCategory);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(CPGCategoryScreenParamsProductHierarchyId);
            primaryKeysByClass.put(CPGCategoryScreen.class, primaryKeys);
        }
        // Key "cpg" and code 138 point to CPGScreen, with no primary-key list.
        screensByKey.put("cpg", CPGScreen.class);
        keysByScreen.put(CPGScreen.class, "cpg");
        screenEnumByClass.put(CPGScreen.class, ScreenInfo.ScreenEnumCpg);
        // Registered under "saved_offers_for_chain_screen" with "chain_id" as its only primary
        // key.
        screensByKey.put("saved_offers_for_chain_screen",
                         SavedOffersForChainScreen.class);
        keysByScreen.put(SavedOffersForChainScreen.class,
                         "saved_offers_for_chain_screen");
        screenEnumByClass.put(SavedOffersForChainScreen.class,
                              ScreenInfo.ScreenEnumSavedOffersForChain);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(SavedOffersForChainScreenParamsChainId);
            primaryKeysByClass.put(SavedOffersForChainScreen.class, primaryKeys);
        }
        // RedeemedRewardConfirmationScreen has a key and code 98 but no primary-key list.
        screensByKey.put("redeemed_reward_confirmation",
                         RedeemedRewardConfirmationScreen.class);
        keysByScreen.put(RedeemedRewardConfirmationScreen.class,
                         "redeemed_reward_confirmation");
        screenEnumByClass.put(RedeemedRewardConfirmationScreen.class,
                              ScreenInfo.ScreenEnumRedeemedRewardConfirmation);
        screensByKey.put("kicks_activity", KicksActivityScreen.class);
        keysByScreen.put(KicksActivityScreen.class, "kicks_activity");
        screenEnumByClass.put(KicksActivityScreen.class,
                              ScreenInfo.ScreenEnumKicksActivity);
        // Key "country_picker" and code 106 point to CountryPickerScreen.
        screensByKey.put("country_picker", CountryPickerScreen.class);
        keysByScreen.put(CountryPickerScreen.class, "country_picker");
        screenEnumByClass.put(CountryPickerScreen.class,
                              ScreenInfo.ScreenEnumCountryPicker);
        screensByKey.put("aggregate_deals", AggregateDealsScreen.class);
        keysByScreen.put(AggregateDealsScreen.class, "aggregate_deals");
        screenEnumByClass.put(AggregateDealsScreen.class,
                              ScreenInfo.ScreenEnumAggregateDeals);
        // DealCodeScreen is listed with "deal_id" as its only primary key, the same text
        // DealDetailsScreen uses.
        screensByKey.put("deal_code", DealCodeScreen.class);
        keysByScreen.put(DealCodeScreen.class, "deal_code");
        screenEnumByClass.put(DealCodeScreen.class,
                              ScreenInfo.ScreenEnumDealCode);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(DealCodeScreenParamsDealId);
            primaryKeysByClass.put(DealCodeScreen.class, primaryKeys);
        }
        // FirstUseV3RegistrationIntroScreen, code 126, with no primary-key list.
        screensByKey.put("first_use_v3_registration_intro",
                         FirstUseV3RegistrationIntroScreen.class);
        keysByScreen.put(FirstUseV3RegistrationIntroScreen.class,
                         "first_use_v3_registration_intro");
        screenEnumByClass.put(FirstUseV3RegistrationIntroScreen.class,
                              ScreenInfo.ScreenEnumFirstUseV3RegistrationIntro);
        screensByKey.put("how_to_walk_in", HowToWalkInScreen.class);
        keysByScreen.put(HowToWalkInScreen.class, "how_to_walk_in");
        screenEnumByClass.put(HowToWalkInScreen.class,
                              ScreenInfo.ScreenEnumHowToWalkIn);
        // RewardsMallScreen is imported from app.rewards.mall, under key "rewards_mall" and code
        // 17.
        screensByKey.put("rewards_mall", RewardsMallScreen.class);
        keysByScreen.put(RewardsMallScreen.class, "rewards_mall");
        screenEnumByClass.put(RewardsMallScreen.class,
                              ScreenInfo.ScreenEnumRewardsMall);
        // StoryCardScreen under "story_card_screen", with "story_card_id" as its only primary key.
        screensByKey.put("story_card_screen", StoryCardScreen.class);
        keysByScreen.put(StoryCardScreen.class, "story_card_screen");
        screenEnumByClass.put(StoryCardScreen.class,
                              ScreenInfo.ScreenEnumStoryCard);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(StoryCardScreenParamsStoryCardId);
            primaryKeysByClass.put(StoryCardScreen.class, primaryKeys);
        }
        // The key "visa_enrollment" and code 120 point to VisaCardEnrollmentScreen.
        screensByKey.put("visa_enrollment", VisaCardEnrollmentScreen.class);
        keysByScreen.put(VisaCardEnrollmentScreen.class, "visa_enrollment");
        screenEnumByClass.put(VisaCardEnrollmentScreen.class,
                              ScreenInfo.ScreenEnumVisaEnrollment);
        // BrandedLookbookScreen is keyed by "story_id" only.
        screensByKey.put("branded_lookbook", BrandedLookbookScreen.class);
        keysByScreen.put(BrandedLookbookScreen.class, "branded_lookbook");
        screenEnumByClass.put(BrandedLookbookScreen.class,
                              ScreenInfo.ScreenEnumBrandedLookbook);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(BrandedLookbookScreenParamsStoryId);
            primaryKeysByClass.put(BrandedLookbookScreen.class, primaryKeys);
        }
        // The key "settings" opens MoreScreen, and getScreenEnum(MoreScreen.class) returns 39,
        // ScreenEnumSettings.
        screensByKey.put("settings", MoreScreen.class);
        keysByScreen.put(MoreScreen.class, "settings");
        screenEnumByClass.put(MoreScreen.class, ScreenInfo.ScreenEnumSettings);
        // EnterCodeScreen and VerifyPhoneScreen, registered next, get keys and codes 70 and 69 but
        // no primary-key lists.
        screensByKey.put("enter_code", EnterCodeScreen.class);
        keysByScreen.put(EnterCodeScreen.class, "enter_code");
        screenEnumByClass.put(EnterCodeScreen.class,
                              ScreenInfo.ScreenEnumEnterCode);
        screensByKey.put("verify_phone", VerifyPhoneScreen.class);
        keysByScreen.put(VerifyPhoneScreen.class, "verify_phone");
        screenEnumByClass.put(VerifyPhoneScreen.class,
                              ScreenInfo.ScreenEnumVerifyPhone);
        screensByKey.put("new_user_scan_bonus_invite",
                         NewUserScanBonusInviteScreen.class);
        keysByScreen.put(NewUserScanBonusInviteScreen.class,
                         "new_user_scan_bonus_invite");
        screenEnumByClass.put(NewUserScanBonusInviteScreen.class,
                              ScreenInfo.ScreenEnumNewUserScanBonusInviteScreen);
        // The key "kicks_center_screen" opens MivaNiaScreen, code 108. The key text does not
        // contain the class name.
        screensByKey.put("kicks_center_screen", MivaNiaScreen.class);
        keysByScreen.put(MivaNiaScreen.class, "kicks_center_screen");
        screenEnumByClass.put(MivaNiaScreen.class,
                              ScreenInfo.ScreenEnumMivaNiaScreen);
        screensByKey.put("link_phone", LinkPhoneNumberScreen.class);
        keysByScreen.put(LinkPhoneNumberScreen.class, "link_phone");
        screenEnumByClass.put(LinkPhoneNumberScreen.class,
                              ScreenInfo.ScreenEnumLinkPhone);
        // ChainListScreen is imported from app.chainlist. Its primary-key list below is chain id
        // first, then location id.
        screensByKey.put("chain_list", ChainListScreen.class);
        keysByScreen.put(ChainListScreen.class, "chain_list");
        screenEnumByClass.put(ChainListScreen.class,
                              ScreenInfo.ScreenEnumChainList);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(ChainListScreenParamsChainId);
            primaryKeys.add(ChainListScreenParamsLocationId);
            primaryKeysByClass.put(ChainListScreen.class, primaryKeys);
        }
        screensByKey.put("first_use_v2_deals_education",
                         FirstUseV2DealsEducationScreen.class);
        keysByScreen.put(FirstUseV2DealsEducationScreen.class,
                         "first_use_v2_deals_education");
        screenEnumByClass.put(FirstUseV2DealsEducationScreen.class,
                              ScreenInfo.ScreenEnumFirstUseV2DealsEducation);
        // TutorialDetailsScreen lists its id parameter as its only primary key. That parameter
        // carries one of the TutorialDetailsScreenId ints 0 to 3.
        screensByKey.put("tutorial_details_screen",
                         TutorialDetailsScreen.class);
        keysByScreen.put(TutorialDetailsScreen.class,
                         "tutorial_details_screen");
        screenEnumByClass.put(TutorialDetailsScreen.class,
                              ScreenInfo.ScreenEnumTutorialDetailsScreen);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(TutorialDetailsScreenParamsTutorialDetailsScreenId);
            primaryKeysByClass.put(TutorialDetailsScreen.class, primaryKeys);
        }
        screensByKey.put("stores", StoresScreen.class);
        keysByScreen.put(StoresScreen.class, "stores");
        screenEnumByClass.put(StoresScreen.class, ScreenInfo.ScreenEnumStores);
        // WalkInEducationScreen is registered under "first_use_v2_walkin_education" and code 100,
        // although its class name has no V2.
        screensByKey.put("first_use_v2_walkin_education",
                         WalkInEducationScreen.class);
        keysByScreen.put(WalkInEducationScreen.class,
                         "first_use_v2_walkin_education");
        screenEnumByClass.put(WalkInEducationScreen.class,
                              ScreenInfo.ScreenEnumFirstUseV2WalkinEducation);
        // PendingInvitesScreen has a key and code 74 but no primary-key list.
        screensByKey.put("pending_invites", PendingInvitesScreen.class);
        keysByScreen.put(PendingInvitesScreen.class, "pending_invites");
        screenEnumByClass.put(PendingInvitesScreen.class,
                              ScreenInfo.ScreenEnumPendingInvites);
        screensByKey.put("select_shopping_list",
                         SelectShoppingListScreen.class);
        keysByScreen.put(SelectShoppingListScreen.class,
                         "select_shopping_list");
        screenEnumByClass.put(SelectShoppingListScreen.class,
                              ScreenInfo.ScreenEnumSelectShoppingList);
        // ProfileScreen, keyed by "user_id" alone.
        screensByKey.put("profile", ProfileScreen.class);
        keysByScreen.put(ProfileScreen.class, "profile");
        screenEnumByClass.put(ProfileScreen.class,
                              ScreenInfo.ScreenEnumProfile);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(ProfileScreenParamsUserId);
            primaryKeysByClass.put(ProfileScreen.class, primaryKeys);
        }
        // The key opens the rewards2 copy that "my rewards" shows (as in ScreenRegistry); the older class keeps its key.
        screensByKey.put("redeemed_reward_details",
                         rewards2.RedeemedRewardDetailsScreen.class);
        // Both the older class and the rewards2 class report "redeemed_reward_details", but
        // classForKey on that key returns only rewards2.RedeemedRewardDetailsScreen. For example,
        // keyForClass(RedeemedRewardDetailsScreen.class) followed by classForKey gives the
        // rewards2 class, not the one started from.
        keysByScreen.put(RedeemedRewardDetailsScreen.class,
                         "redeemed_reward_details");
        keysByScreen.put(rewards2.RedeemedRewardDetailsScreen.class,
                         "redeemed_reward_details");
        // Both classes get code 77, so getScreenEnum does not distinguish them.
        screenEnumByClass.put(RedeemedRewardDetailsScreen.class,
                              ScreenInfo.ScreenEnumRedeemedRewardDetails);
        screenEnumByClass.put(rewards2.RedeemedRewardDetailsScreen.class,
                              ScreenInfo.ScreenEnumRedeemedRewardDetails);
        {
            // One list instance is stored for both classes, so the two map values share a single
            // ArrayList. Adding to getPrimaryKeys(either class) changes what both return.
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(RedeemedRewardDetailsScreenParamsRedeemedRewardId);
            primaryKeys.add(RedeemedRewardDetailsScreenParamsRedeemedRewardEntityKey);
            primaryKeysByClass.put(RedeemedRewardDetailsScreen.class,
                                   primaryKeys);
            primaryKeysByClass.put(rewards2.RedeemedRewardDetailsScreen.class,
                                   primaryKeys);
        }
        // BCPostEnrollmentScreen, key "bc_post_enrollment" and code 28, with no primary-key list.
        screensByKey.put("bc_post_enrollment", BCPostEnrollmentScreen.class);
        keysByScreen.put(BCPostEnrollmentScreen.class, "bc_post_enrollment");
        screenEnumByClass.put(BCPostEnrollmentScreen.class,
                              ScreenInfo.ScreenEnumBcPostEnrollment);
        // FilteredStoresScreen's one primary key is the filter type, whose values are the
        // FilteredStoresScreenType ints 0 to 2.
        screensByKey.put("filtered_stores", FilteredStoresScreen.class);
        keysByScreen.put(FilteredStoresScreen.class, "filtered_stores");
        screenEnumByClass.put(FilteredStoresScreen.class,
                              ScreenInfo.ScreenEnumFilteredStores);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(FilteredStoresScreenParamsStoresFilterType);
            primaryKeysByClass.put(FilteredStoresScreen.class, primaryKeys);
        }
        // StoreDetailsScreen, keyed by "location_id" alone.
        screensByKey.put("store_details", StoreDetailsScreen.class);
        keysByScreen.put(StoreDetailsScreen.class, "store_details");
        screenEnumByClass.put(StoreDetailsScreen.class,
                              ScreenInfo.ScreenEnumStoreDetails);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(StoreDetailsScreenParamsLocationId);
            primaryKeysByClass.put(StoreDetailsScreen.class, primaryKeys);
        }
        // InviteLandingScreen gets a key and code 73, and BTLEDetectorScreen, next, gets code 72.
        // Neither has a primary-key list.
        screensByKey.put("invite_landing", InviteLandingScreen.class);
        keysByScreen.put(InviteLandingScreen.class, "invite_landing");
        screenEnumByClass.put(InviteLandingScreen.class,
                              ScreenInfo.ScreenEnumInviteLanding);
        screensByKey.put("btle_detector_screen", BTLEDetectorScreen.class);
        keysByScreen.put(BTLEDetectorScreen.class, "btle_detector_screen");
        screenEnumByClass.put(BTLEDetectorScreen.class,
                              ScreenInfo.ScreenEnumBtleDetectorScreen);
        // the newer offer details under ScreenRegistry's key, which its links and fragment tags name (a page identifier
        // made from its class takes its key from here)
        screensByKey.put("offer_details_screen_v2", OfferDetailsScreenV2.class);
        // No code and no primary-key list are stored for OfferDetailsScreenV2, so getScreenEnum
        // and getPrimaryKeys both return null for it, while its key lookups work both ways.
        keysByScreen.put(OfferDetailsScreenV2.class, "offer_details_screen_v2");
        // the birthdate screen under ScreenRegistry's key, as home opens it (back to it from the under-age screen goes
        // through a page identifier made from its class, which takes its key from here)
        screensByKey.put("moburst_birthdate", MoburstBirthdateScreen.class);
        // Registered with a key only. getScreenEnum(MoburstBirthdateScreen.class) returns null,
        // and so does getPrimaryKeys.
        keysByScreen.put(MoburstBirthdateScreen.class, "moburst_birthdate");
        // the physical store page under ScreenRegistry's key, keyed by its store as its fragment tag is (back to it
        // goes through a page identifier made from its class, which takes its key from here)
        screensByKey.put("physical_store_details", PhysicalStoreDetailsScreen.class);
        // This key has no code, so getScreenEnum returns null for PhysicalStoreDetailsScreen.
        keysByScreen.put(PhysicalStoreDetailsScreen.class, "physical_store_details");
        {
            // Same key text as StoreDetailsScreen's list, "location_id", but a separate ArrayList
            // instance, so changing one list leaves the other as it is.
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(StoreDetailsScreenParamsLocationId);
            primaryKeysByClass.put(PhysicalStoreDetailsScreen.class, primaryKeys);
        }
        // today's offers list under ScreenRegistry's key, as its links and fragment tags name it (back to it from an
        // offer's details goes through a page identifier made from its class, which takes its key from here)
        screensByKey.put("filtered_offers_list_screen", FilteredOffersScreen.class);
        // FilteredOffersScreen gets key lookups both ways but no code and no primary-key list.
        keysByScreen.put(FilteredOffersScreen.class, "filtered_offers_list_screen");
        // ScanScreen under "scan", code 14, listed by "product_family_id" only.
        screensByKey.put("scan", ScanScreen.class);
        keysByScreen.put(ScanScreen.class, "scan");
        screenEnumByClass.put(ScanScreen.class, ScreenInfo.ScreenEnumScan);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(ScanScreenParamsProductFamilyId);
            primaryKeysByClass.put(ScanScreen.class, primaryKeys);
        }
        // ContactPickerScreen gets code 71, and TermsOfServiceConfirmationScreen, next, gets 105.
        // Neither has a primary-key list.
        screensByKey.put("contact_picker_screen", ContactPickerScreen.class);
        keysByScreen.put(ContactPickerScreen.class, "contact_picker_screen");
        screenEnumByClass.put(ContactPickerScreen.class,
                              ScreenInfo.ScreenEnumContactPickerScreen);
        screensByKey.put("terms_of_service_confirmation",
                         TermsOfServiceConfirmationScreen.class);
        keysByScreen.put(TermsOfServiceConfirmationScreen.class,
                         "terms_of_service_confirmation");
        screenEnumByClass.put(TermsOfServiceConfirmationScreen.class,
                              ScreenInfo.ScreenEnumTermsOfServiceConfirmation);
        // The key "bnc_rules_for_location" opens BCRulesScreen. Its text differs from both the
        // class name and the code name ScreenEnumBcRules.
        screensByKey.put("bnc_rules_for_location", BCRulesScreen.class);
        keysByScreen.put(BCRulesScreen.class, "bnc_rules_for_location");
        screenEnumByClass.put(BCRulesScreen.class, ScreenInfo.ScreenEnumBcRules);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(BCRulesScreenParamsLocationId);
            primaryKeysByClass.put(BCRulesScreen.class, primaryKeys);
        }
        // FriendsScreen, ReportWalkinProblemScreen, GenericCardLinkingScreen and BrowseScreen,
        // which follow, each get a key and a code but no primary-key list.
        screensByKey.put("friends", FriendsScreen.class);
        keysByScreen.put(FriendsScreen.class, "friends");
        screenEnumByClass.put(FriendsScreen.class,
                              ScreenInfo.ScreenEnumFriends);
        screensByKey.put("report_walkin_problem",
                         ReportWalkinProblemScreen.class);
        keysByScreen.put(ReportWalkinProblemScreen.class,
                         "report_walkin_problem");
        screenEnumByClass.put(ReportWalkinProblemScreen.class,
                              ScreenInfo.ScreenEnumReportWalkinProblem);
        screensByKey.put("generic_card_linking",
                         GenericCardLinkingScreen.class);
        keysByScreen.put(GenericCardLinkingScreen.class,
                         "generic_card_linking");
        screenEnumByClass.put(GenericCardLinkingScreen.class,
                              ScreenInfo.ScreenEnumGenericCardLinking);
        screensByKey.put("browse", BrowseScreen.class);
        keysByScreen.put(BrowseScreen.class, "browse");
        screenEnumByClass.put(BrowseScreen.class, ScreenInfo.ScreenEnumBrowse);
        // ReceiptRulesScreenV2, keyed by "location_id" only, like ReceiptRulesScreen.
        screensByKey.put("receipt_rules_v2", ReceiptRulesScreenV2.class);
        keysByScreen.put(ReceiptRulesScreenV2.class, "receipt_rules_v2");
        screenEnumByClass.put(ReceiptRulesScreenV2.class,
                              ScreenInfo.ScreenEnumReceiptRulesV2);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(ReceiptRulesScreenV2ParamsLocationId);
            primaryKeysByClass.put(ReceiptRulesScreenV2.class, primaryKeys);
        }
        // EmailLoginV3Screen, code 128, with no primary-key list.
        screensByKey.put("email_login_v3", EmailLoginV3Screen.class);
        keysByScreen.put(EmailLoginV3Screen.class, "email_login_v3");
        screenEnumByClass.put(EmailLoginV3Screen.class,
                              ScreenInfo.ScreenEnumEmailLoginV3);
        // The key opens rewards2.RewardCardScreen, as in ScreenRegistry; the older class keeps its key.
        screensByKey.put("redeemed_reward_email_confirmation",
                         rewards2.RewardCardScreen.class);
        // Both classes report "redeemed_reward_email_confirmation" from keyForClass, but
        // classForKey on that key returns rewards2.RewardCardScreen.
        keysByScreen.put(RedeemedRewardEmailConfirmationScreen.class,
                         "redeemed_reward_email_confirmation");
        keysByScreen.put(rewards2.RewardCardScreen.class,
                         "redeemed_reward_email_confirmation");
        screenEnumByClass.put(RedeemedRewardEmailConfirmationScreen.class,
                              ScreenInfo.ScreenEnumRedeemedRewardEmailConfirmation);
        screenEnumByClass.put(rewards2.RewardCardScreen.class,
                              ScreenInfo.ScreenEnumRedeemedRewardEmailConfirmation);
        {
            // One list, "reward_id" then "denomination_id", is stored for both classes as the same
            // instance.
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(RedeemedRewardEmailConfirmationScreenParamsRewardId);
            primaryKeys.add(RedeemedRewardEmailConfirmationScreenParamsDenominationId);
            primaryKeysByClass.put(RedeemedRewardEmailConfirmationScreen.class, primaryKeys);
            primaryKeysByClass.put(rewards2.RewardCardScreen.class, primaryKeys);
        }
        // ReceiptProductSelectorScreen lists only "location_id", though a "chain_id" parameter is
        // defined for it.
        screensByKey.put("receipt_product_selector",
                         ReceiptProductSelectorScreen.class);
        keysByScreen.put(ReceiptProductSelectorScreen.class,
                         "receipt_product_selector");
        screenEnumByClass.put(ReceiptProductSelectorScreen.class,
                              ScreenInfo.ScreenEnumReceiptProductSelector);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(ReceiptProductSelectorScreenParamsLocationId);
            primaryKeysByClass.put(ReceiptProductSelectorScreen.class,
                                   primaryKeys);
        }
        // The key opens app.rewards2.RewardsScreen, the list "my rewards" shows (as in ScreenRegistry).
        screensByKey.put("redeemed_rewards", app.rewards2.RewardsScreen.class);
        // RedeemedRewardsScreen and app.rewards2.RewardsScreen both map to "redeemed_rewards" and
        // code 80. classForKey("redeemed_rewards") returns the rewards2 class.
        keysByScreen.put(RedeemedRewardsScreen.class, "redeemed_rewards");
        keysByScreen.put(app.rewards2.RewardsScreen.class, "redeemed_rewards");
        screenEnumByClass.put(RedeemedRewardsScreen.class,
                              ScreenInfo.ScreenEnumRedeemedRewards);
        screenEnumByClass.put(app.rewards2.RewardsScreen.class,
                              ScreenInfo.ScreenEnumRedeemedRewards);
        {
            // The shared list is "used_rewards" then "chain_id". Both classes reference this one
            // ArrayList.
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(RedeemedRewardsScreenParamsUsedRewards);
            primaryKeys.add(RedeemedRewardsScreenParamsChainId);
            primaryKeysByClass.put(RedeemedRewardsScreen.class, primaryKeys);
            primaryKeysByClass.put(app.rewards2.RewardsScreen.class, primaryKeys);
        }
        // DealCouponScreen has code 91 but no primary-key list, and WalkinSimulationScreen, next,
        // has code 83 and likewise no list.
        screensByKey.put("deal_coupon", DealCouponScreen.class);
        keysByScreen.put(DealCouponScreen.class, "deal_coupon");
        screenEnumByClass.put(DealCouponScreen.class,
                              ScreenInfo.ScreenEnumDealCoupon);
        screensByKey.put("walkin_simulation", WalkinSimulationScreen.class);
        keysByScreen.put(WalkinSimulationScreen.class, "walkin_simulation");
        screenEnumByClass.put(WalkinSimulationScreen.class,
                              ScreenInfo.ScreenEnumWalkinSimulation);
        // "webview" opens WalkInScreen, as ScreenRegistry's "webview" does; WebViewScreen, which callers still name, keeps the key.
        screensByKey.put("webview", app.webview.WalkInScreen.class);
        // keyForClass gives "webview" for both WebViewScreen and WalkInScreen, but
        // classForKey("webview") returns app.webview.WalkInScreen. Passing WebViewScreen.class
        // through keyForClass and then classForKey therefore yields WalkInScreen.class.
        keysByScreen.put(WebViewScreen.class, "webview");
        keysByScreen.put(app.webview.WalkInScreen.class, "webview");
        screenEnumByClass.put(WebViewScreen.class,
                              ScreenInfo.ScreenEnumWebview);
        screenEnumByClass.put(app.webview.WalkInScreen.class, ScreenInfo.ScreenEnumWebview);
        {
            // "url" is the single primary key for both classes, held in one shared list instance.
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(WebViewScreenParamsUrl);
            primaryKeysByClass.put(WebViewScreen.class, primaryKeys);
            primaryKeysByClass.put(app.webview.WalkInScreen.class, primaryKeys);
        }
        // KicksBankScreen, FirstUseV2RewardsEducationScreen and EditProfileScreen, which follow,
        // each get a key and a code without a primary-key list.
        screensByKey.put("kicks_bank", KicksBankScreen.class);
        keysByScreen.put(KicksBankScreen.class, "kicks_bank");
        screenEnumByClass.put(KicksBankScreen.class,
                              ScreenInfo.ScreenEnumKicksBank);
        screensByKey.put("first_use_v2_rewards_education",
                         FirstUseV2RewardsEducationScreen.class);
        keysByScreen.put(FirstUseV2RewardsEducationScreen.class,
                         "first_use_v2_rewards_education");
        screenEnumByClass.put(FirstUseV2RewardsEducationScreen.class,
                              ScreenInfo.ScreenEnumFirstUseV2RewardsEducation);
        screensByKey.put("edit_profile_screen", EditProfileScreen.class);
        keysByScreen.put(EditProfileScreen.class, "edit_profile_screen");
        screenEnumByClass.put(EditProfileScreen.class,
                              ScreenInfo.ScreenEnumEditProfile);
        // LocationMapScreen is imported from the location package. Its primary-key list below has
        // three entries.
        screensByKey.put("location_map_screen", LocationMapScreen.class);
        keysByScreen.put(LocationMapScreen.class, "location_map_screen");
        screenEnumByClass.put(LocationMapScreen.class,
                              ScreenInfo.ScreenEnumLocationMap);
        {
            // The order is district id, then location id, then chain id, and getPrimaryKeys
            // returns exactly this order.
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(LocationMapScreenParamsDistrictId);
            primaryKeys.add(LocationMapScreenParamsLocationId);
            primaryKeys.add(LocationMapScreenParamsChainId);
            primaryKeysByClass.put(LocationMapScreen.class, primaryKeys);
        }
        // ContactPickerV2Screen gets code 145, and FirstUseV2InviteScreen, next, gets 79. Neither
        // has a primary-key list.
        screensByKey.put("contact_picker_v2_screen",
                         ContactPickerV2Screen.class);
        keysByScreen.put(ContactPickerV2Screen.class,
                         "contact_picker_v2_screen");
        screenEnumByClass.put(ContactPickerV2Screen.class,
                              ScreenInfo.ScreenEnumContactPickerV2Screen);
        screensByKey.put("first_use_v2_invite", FirstUseV2InviteScreen.class);
        keysByScreen.put(FirstUseV2InviteScreen.class, "first_use_v2_invite");
        screenEnumByClass.put(FirstUseV2InviteScreen.class,
                              ScreenInfo.ScreenEnumFirstUseV2Invite);
        // ProductDetailsScreen, code 13, with one primary key.
        screensByKey.put("product_details", ProductDetailsScreen.class);
        keysByScreen.put(ProductDetailsScreen.class, "product_details");
        screenEnumByClass.put(ProductDetailsScreen.class,
                              ScreenInfo.ScreenEnumProductDetails);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            // Added as the literal "product_id". This matches the value of
            // GenericOfferScreenParamsProductId and SelectShoppingListScreenParamsProductId.
            primaryKeys.add("product_id");
            primaryKeysByClass.put(ProductDetailsScreen.class, primaryKeys);
        }
        // TutorialHomeScreen, code 109, without a primary-key list.
        screensByKey.put("tutorial_home_screen", TutorialHomeScreen.class);
        keysByScreen.put(TutorialHomeScreen.class, "tutorial_home_screen");
        screenEnumByClass.put(TutorialHomeScreen.class,
                              ScreenInfo.ScreenEnumTutorialHomeScreen);
        screensByKey.put("lookbook", LookbookScreen.class);
        keysByScreen.put(LookbookScreen.class, "lookbook");
        screenEnumByClass.put(LookbookScreen.class,
                              ScreenInfo.ScreenEnumLookbook);
        {
            // LookbookScreen's primary keys are story id then user list id.
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(LookbookScreenParamsStoryId);
            primaryKeys.add(LookbookScreenParamsUserListId);
            primaryKeysByClass.put(LookbookScreen.class, primaryKeys);
        }
        // The key "stories_for_location" opens LookbooksForLocationScreen with code 111, so the
        // key text and the class name differ.
        screensByKey.put("stories_for_location", LookbooksForLocationScreen.class);
        keysByScreen.put(LookbooksForLocationScreen.class, "stories_for_location");
        screenEnumByClass.put(LookbooksForLocationScreen.class,
                              ScreenInfo.ScreenEnumLookbooksForLocation);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(LookbooksForLocationScreenParamsLocationId);
            primaryKeysByClass.put(LookbooksForLocationScreen.class, primaryKeys);
        }
        // StoreFeedScreen, keyed by "location_id" alone.
        screensByKey.put("store_feed", StoreFeedScreen.class);
        keysByScreen.put(StoreFeedScreen.class, "store_feed");
        screenEnumByClass.put(StoreFeedScreen.class,
                              ScreenInfo.ScreenEnumStoreFeed);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(StoreFeedScreenParamsLocationId);
            primaryKeysByClass.put(StoreFeedScreen.class, primaryKeys);
        }
        // classForKey("receipt_scan") returns ReceiptScanScreen. ReceiptScanBlinkScreen,
        // registered just after with code 123 only, has no key, so keyForClass returns null for
        // it.
        screensByKey.put("receipt_scan", ReceiptScanScreen.class);
        keysByScreen.put(ReceiptScanScreen.class, "receipt_scan");
        screenEnumByClass.put(ReceiptScanScreen.class,
                              ScreenInfo.ScreenEnumReceiptScan);
        // The Blink receipt scan, opened by its class in the receipt scan's place, logs as the receipt scan.
        screenEnumByClass.put(ReceiptScanBlinkScreen.class,
                              ScreenInfo.ScreenEnumReceiptScan);
        // The key "trending_for_location" opens TrendingOffersForLocationScreen, keyed by
        // "location_id".
        screensByKey.put("trending_for_location",
                         TrendingOffersForLocationScreen.class);
        keysByScreen.put(TrendingOffersForLocationScreen.class,
                         "trending_for_location");
        screenEnumByClass.put(TrendingOffersForLocationScreen.class,
                              ScreenInfo.ScreenEnumTrendingOffersForLocation);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(TrendingOffersForLocationScreenParamsLocationId);
            primaryKeysByClass.put(TrendingOffersForLocationScreen.class,
                                   primaryKeys);
        }
        // ReceiptRulesScreen, keyed by "location_id" alone.
        screensByKey.put("receipt_rules", ReceiptRulesScreen.class);
        keysByScreen.put(ReceiptRulesScreen.class, "receipt_rules");
        screenEnumByClass.put(ReceiptRulesScreen.class,
                              ScreenInfo.ScreenEnumReceiptRules);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(ReceiptRulesScreenParamsLocationId);
            primaryKeysByClass.put(ReceiptRulesScreen.class, primaryKeys);
        }
        // ActivityScreen, key "activity" and code 33, with no primary-key list.
        screensByKey.put("activity", ActivityScreen.class);
        keysByScreen.put(ActivityScreen.class, "activity");
        screenEnumByClass.put(ActivityScreen.class,
                              ScreenInfo.ScreenEnumActivity);
        // Key "deals_and_sales_for_location" opens DealsAndSaleOffersForLocationScreen. Note
        // "sales" in the key against "Sale" in the class name.
        screensByKey.put("deals_and_sales_for_location",
                         DealsAndSaleOffersForLocationScreen.class);
        keysByScreen.put(DealsAndSaleOffersForLocationScreen.class,
                         "deals_and_sales_for_location");
        screenEnumByClass.put(DealsAndSaleOffersForLocationScreen.class,
                              ScreenInfo.ScreenEnumDealsAndSaleOffersForLocation);
        {
            ArrayList<String> primaryKeys = new ArrayList<String>();
            primaryKeys.add(DealsAndSaleOffersForLocationScreenParamsLocationId);
            primaryKeysByClass
                    .put(DealsAndSaleOffersForLocationScreen.class, primaryKeys);
        }
        // The final registration. RegistrationV3Screen gets key "reg_v3" and code 127 with no
        // primary-key list. Anything added after construction goes through registerScreenClass.
        screensByKey.put("reg_v3", RegistrationV3Screen.class);
        keysByScreen.put(RegistrationV3Screen.class, "reg_v3");
        screenEnumByClass.put(RegistrationV3Screen.class,
                              ScreenInfo.ScreenEnumRegV3);
    }

    // Map a given key to the primary activity that implements it.
    private HashMap<String, Class<? extends AppScreen>> screensByKey = new HashMap<String, Class<? extends AppScreen>>();
    // Map a given activity class to a string key.
    private HashMap<Class<? extends AppScreen>, String> keysByScreen = new HashMap<Class<? extends AppScreen>, String>();
    // Map a given AppScreen class to a list of its primary keys.
    private HashMap<Class<? extends AppScreen>, ArrayList<String>> primaryKeysByClass = new HashMap<Class<? extends AppScreen>, ArrayList<String>>();
    // Map a given AppScreen class to its screen enumeration value.
    private HashMap<Class<? extends AppScreen>, Integer> screenEnumByClass = new HashMap<Class<? extends AppScreen>, Integer>();

    /**
     * Get the activity class associated with a particular string key.
     * 
     * @param key A string key.
     * 
     * @return An AppScreen class, or null if that key hasn't been registered.
     */
    public Class<? extends AppScreen> classForKey(String key) {
        // A plain HashMap lookup. An unknown key gives null, and a null key also gives null unless
        // registerScreenClass was called with a null key. For keys shared by two classes, this
        // returns the one class stored for the key.
        return screensByKey.get(key);
    }

    /**
     * Get the string key associated with a particular AppScreen class.
     * 
     * @param screenClass A subclass of AppScreen
     * 
     * @return The string key, or null if the class hasn't been registered.
     *  
     */
    public String keyForClass(Class<? extends AppScreen> screenClass) {
        // Returns the class's key even when classForKey on that key returns a different class, as
        // with "webview", "redeemed_rewards", "redeemed_reward_details" and
        // "redeemed_reward_email_confirmation".
        return keysByScreen.get(screenClass);
    }

    /**
     * Get the list of primary keys for a particular AppScreen class.
     * 
     * @param screenClass A subclass of AppScreen
     * 
     * @return A list of the class' primary keys, or null if the class hasn't
     *         been registered.
     *  
     */
    public ArrayList<String> getPrimaryKeys(
            Class<? extends AppScreen> screenClass) {
        // Returns the stored ArrayList itself, not a copy, so changes to it show up in later
        // calls. A null result means either that the class is unknown or that it was registered
        // without a list.
        return primaryKeysByClass.get(screenClass);
    }

    /**
     * Get the screen enumeration value for a particular AppScreen class.
     * 
     * @param screenClass A subclass of AppScreen
     * 
     * @return The class' screen enumeration value, or null if the class hasn't
     *         been registered.
     *  
     */
    public Integer getScreenEnum(Class<? extends AppScreen> screenClass) {
        // The Integer may be null, and unboxing it into an int then throws NullPointerException.
        // Classes with key lookups but no code, such as OfferDetailsScreenV2, also return null.
        return screenEnumByClass.get(screenClass);
    }

    /**
     * Register an AppScreen class with the ScreenInfo singleton.
     * 
     * @param key The string key associated with this class.
     * 
     * @param screenClass The AppScreen subclass to register.
     * 
     * @param primaryKeyParams The list of primary keys for this class.
     * 
     * @param screenEnum The screen enumeration value for this class, or null.
     * 
     */
    public void registerScreenClass(String key,
                                    Class<? extends AppScreen> screenClass,
                                    ArrayList<String> primaryKeyParams,
                                    Integer screenEnum) {
        // An existing key is overwritten. The class previously stored for it still reports that
        // key through keyForClass, so the two maps no longer agree for it.
        screensByKey.put(key, screenClass);
        // If the class was already registered under another key, this replaces its key, but the
        // old key still leads to this class through classForKey.
        keysByScreen.put(screenClass, key);
        // The list is stored by reference. Passing null makes getPrimaryKeys return null, the same
        // result as for an unregistered class.
        primaryKeysByClass.put(screenClass, primaryKeyParams);
        // A null screenEnum is stored as a null value, so getScreenEnum gives the same null as for
        // a class that was never registered.
        screenEnumByClass.put(screenClass, screenEnum);
    }

}
