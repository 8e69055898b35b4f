/*
 * Maps string screen keys to AppScreen subclasses and back, and records for each registered class
 * an integer screen enum and, for some classes, an ordered list of the parameter names that form
 * its primary key. The constructor fills four HashMaps with a fixed set of entries, getInstance
 * builds one shared registry lazily, and the getters read those maps, returning null for anything
 * not registered. registerScreen writes an entry into all four maps at once and replaces any
 * earlier entry for the same key or class. Separately, a static initializer builds
 * screenEnumNamesByType, a read-only table that turns an enum type name and an int value back into
 * a constant's name.
 */
package app.screen.registry;

import com.melmetro.app.account.ChangePasswordScreenV2;
import com.melmetro.app.account.CongratulationsScreen;
import com.melmetro.app.account.ForgotPasswordScreenV2;
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberScreen;
import com.melmetro.app.account.PhoneVerificationExperiencingIssuesScreen;
import com.melmetro.app.account.PhoneVerificationJustOneMoreStepScreen;
import com.melmetro.app.account.ResetPasswordScreen;
import com.melmetro.app.account.ResetPasswordScreen2;
import com.melmetro.app.account.UserProfileScreen;
import com.melmetro.app.account.VerifyCodeScreen;
import com.melmetro.app.buyandcollect.BCRulesScreen;
import com.melmetro.app.buyandcollect.BuyAndCollectEnrollScreen;
import com.melmetro.app.buyandcollect.BuyAndCollectPostEnrollmentScreen;
import com.melmetro.app.bnc.VisaCardEnrollmentScreen;
import com.melmetro.app.buyandcollect.GenericCardLinkingScreen;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.discover.DiscoverFragment;
import com.melmetro.app.feed.ContentCardNotificationScreen;
import com.melmetro.app.feed.NewsFeedScreen;
import com.melmetro.app.invite.InvitePromoCodeScreen;
import com.melmetro.app.launch.BirthdateScreen;
import com.melmetro.app.launch.DealsEducationScreen;
import com.melmetro.app.launch.FirstUseBonusIntroScreen;
import com.melmetro.app.launch.FirstUseCategoryPickerScreen;
import com.melmetro.app.launch.FirstUseDefaultScreen;
import com.melmetro.app.launch.FirstUseGenderAndBirthdayScreen;
import com.melmetro.app.launch.FirstUseGiftCardPickerScreen;
import com.melmetro.app.launch.FirstUseInviteScreen;
import com.melmetro.app.launch.FirstUseNoNetworkScreen;
import com.melmetro.app.launch.FirstUsePromoCodeScreen;
import com.melmetro.app.launch.FirstUseStorePickerScreen;
import com.melmetro.app.launch.FirstUseVideoTwoButtonScreen;
import com.melmetro.app.launch.FirstUseWelcomeScreen;
import com.melmetro.app.launch.MoburstAgePickerScreen;
import com.melmetro.app.launch.MoburstBirthdateScreen;
import com.melmetro.app.launch.MoburstGetStartedScreen;
import com.melmetro.app.launch.MoburstGiftCardSelectionScreen;
import com.melmetro.app.launch.MoburstLetsGoScreen;
import com.melmetro.app.launch.MoburstNotificationScreen;
import com.melmetro.app.launch.MoburstSignInScreen;
import com.melmetro.app.launch.MoburstTurnOnLocationScreen;
import com.melmetro.app.launch.MultiPanelScreen;
import com.melmetro.app.launch.PhonePermissionScreen;
import com.melmetro.app.launch.RegistrationIntroScreen;
import com.melmetro.app.launch.RewardsEducationScreen;
import com.melmetro.app.launch.TemplateOneButtonScreen;
import com.melmetro.app.launch.TemplateTwoButtonScreen;
import com.melmetro.app.launch.UnderageScreen;
import com.melmetro.app.launch.WalkInEducationScreen;
import com.melmetro.app.lookbooks.BrandedLookbookScreen;
import com.melmetro.app.lookbooks.LookbookScreen;
import com.melmetro.app.lookbooks.LookbooksForLocationScreen;
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2;
import com.melmetro.app.more.ReportWalkinProblemScreen;
import com.melmetro.app.more.UserMenuScreen;
import com.melmetro.app.offerdetails.SingleImageCaptureScreen;
import com.melmetro.app.paypal.PayPalEnterEmailScreen;
import com.melmetro.app.products.OfferDetailsScreen;
import com.melmetro.app.products.ProductDetailsScreen;
import com.melmetro.app.products.ScanScreen;
import com.melmetro.app.products.ScansForLocationScreenV2;
import com.melmetro.app.products.productsfactor.OfferDetailsScreenV2;
import com.melmetro.app.registration.EmailLoginScreen;
import com.melmetro.app.registration.EnterCodeScreen;
import com.melmetro.app.registration.ForgotPasswordScreen;
import com.melmetro.app.registration.LoginPickerScreen;
import com.melmetro.app.registration.LoginScreen;
import com.melmetro.app.registration.RegisterScreen;
import com.melmetro.app.registration.RegistrationScreen;
import com.melmetro.app.registration.TosConfirmationScreen;
import com.melmetro.app.registration.VerifyPhoneScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.settings.UserSettingsScreen;
import com.melmetro.app.store.FilteredStoresListScreen;
import com.melmetro.app.store.FilteredStoresScreen;
import com.melmetro.app.store.KicksByCategoryScreen;
import com.melmetro.app.store.PhysicalStoreDetailsScreen;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.store.storerefactor.NearbyStoresScreen;
import com.melmetro.app.store.storerefactor.VirtualStoresScreen;
import com.melmetro.app.ui.receipts.ProductSelectorScreen;
import com.melmetro.app.receipts.ReceiptRulesScreen;
import com.melmetro.app.ui.receipts.ReceiptScanInstructionsScreen;
import com.melmetro.app.receipts.ReceiptScanScreen;
import com.melmetro.app.ui.receipts.StoreSelectorScreen;
import com.melmetro.app.rewards.RewardDetailsV2Screen;
import com.melmetro.app.ui.saves.SaveScreen;
import com.melmetro.app.saves.SavesScreen;
import com.melmetro.app.deals.AggregateDealsScreen;
import com.melmetro.app.video.VideoFullscreenScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.chainlist.ChainListScreen;

import app.location2.CpgLocationScreen;
import app.location2.FilteredOffersScreen;
import com.melmetro.app.cpg.CPGCategoryScreen;

import app.pelmedor.PelmedorDetailsFragment;
import app.pelmedor.PelmedorProviderFragment;
import app.pelmedor.ProviderSelectScreen;

import app.kicks.FeedFragment;
import app.kicks.KicksActivityReceiptImagesScreen;
import com.melmetro.app.kicksActivity.KicksActivityScreen;

import com.melmetro.app.mivaNia.MivaNiaScreen;

import location.LocationMapScreen;

import app.rewards.OverlaySuccessScreen;

import rewards2.RedeemedRewardDetailsScreen;
import rewards2.RewardCardScreen;
import rewards2.RewardConfirmationScreen;

import app.rewards2.RewardsScreen;

import com.melmetro.app.rewards.TaldaRoScreen;

import app.rewards.mall.RewardsMallScreen;

import storycard.StoryCardScreen;

import app.survey.SurveyScreen;

import app.tutorial.CountdownBonusScanTutorialScreen;
import app.tutorial.CountdownBonusTutorialScreen;
import com.melmetro.app.tutorials.TutorialDetailsScreen;
import com.melmetro.app.tutorials.TutorialHomeScreen;

import app.walkin.WalkinSimulationScreen;

import app.webview.WalkInScreen;

/**
 * Keeps its four lookup maps as public instance fields, so code can read or write them directly as
 * well as through the getters, while every constant is static and usable without an instance. Most
 * of the screen-key strings the constructor registers are private, so outside code reaches those
 * classes by passing the same literal string to getScreenClass or by asking getScreenKey for it.
 */
public class ScreenRegistry {

    // PelmeDorOverlayScreenType values
    public static final int PelmeDorOverlayScreenTypeLinkSuccess = 1;
    /**
     * These overlay values begin at 1, so 0 has no entry in the PelmeDorOverlayScreenType name
     * table: screenEnumNamesByType.get("PelmeDorOverlayScreenType").get(0) returns null, as does
     * any value above 8.
     */
    public static final int PelmeDorOverlayScreenTypeLinkFailure = 2;
    public static final int PelmeDorOverlayScreenTypeUnlinkConfirm = 3;
    public static final int PelmeDorOverlayScreenTypeUnlinkFailure = 4;
    public static final int PelmeDorOverlayScreenTypeReadyToShop = 5;
    public static final int PelmeDorOverlayScreenTypeReadyToShopUnlink = 6;
    public static final int PelmeDorOverlayScreenTypePostPurchase = 7;
    public static final int PelmeDorOverlayScreenTypeNoReceipt = 8;

    // EmailProvider values
    public static final int EmailProviderGmail = 1;
    /**
     * Email provider values also start at 1, so 0 and 5 are nameless in the EmailProvider table.
     * The int 1 also means LinkSuccess in the overlay group above, so a raw int only gets a name
     * once its group is known.
     */
    public static final int EmailProviderOutlook = 2;
    public static final int EmailProviderYahoo = 3;
    public static final int EmailProviderAol = 4;

    // FilteredOffersListFilterType values
    public static final int FilteredOffersListFilterTypeOfflineOffers = 0;
    /**
     * Offers filter values are 0 and 1 with offline as 0; an int field that Java left at its
     * default of 0 therefore reads as the offline filter when matched against these constants.
     */
    public static final int FilteredOffersListFilterTypeOnlineOffers = 1;

    // FilteredStoresListFilterType values
    public static final int FilteredStoresListFilterTypeOfflineStores = 0;
    /**
     * The stores filter reuses 0 and 1, which also overlap the offers filter and the first two
     * FilteredStoresScreenType values; a single flat map from int to name could not hold all of
     * them, which is why screenEnumNamesByType keys its inner maps by type name.
     */
    public static final int FilteredStoresListFilterTypeOnlineStores = 1;

    // FilteredStoresScreenType values
    public static final int FilteredStoresScreenTypeBuyAndCollect = 0;
    /**
     * Four screen types, 0 through 3. FilteredStoresScreen is registered with stores_filter_type
     * as its primary key while FilteredStoresListScreen uses filter_type; the two parameter names
     * differ, so a value stored under one name is not found under the other.
     */
    public static final int FilteredStoresScreenTypeWalkin = 1;
    public static final int FilteredStoresScreenTypeScan = 2;
    public static final int FilteredStoresScreenTypeReceipt = 3;

    // MicrophonePermissionScreenMode values
    public static final int MicrophonePermissionScreenModeFirstUse = 0;
    /**
     * Modes 0 through 3, mirrored one for one in the MicrophonePermissionScreenMode name table;
     * adding a mode here without adding it there leaves the new value without a name.
     */
    public static final int MicrophonePermissionScreenModeTilePrompt = 1;
    public static final int MicrophonePermissionScreenModePopup = 2;
    public static final int MicrophonePermissionScreenModeWalkinSim = 3;

    // NewUserScanBonusKicksWidgetScreenUseCase values
    public static final int NewUserScanBonusKicksWidgetScreenUseCaseNotRegistered = 0;
    /**
     * Use cases 0 through 2; because 0 is a named value in this group, 0 cannot double as a marker
     * for a use case that was never set.
     */
    public static final int NewUserScanBonusKicksWidgetScreenUseCaseRegisteredNotInvited = 1;
    public static final int NewUserScanBonusKicksWidgetScreenUseCaseRegisteredAndInvited = 2;

    // RegistrationLoginLaunchReason values
    public static final int RegistrationLoginLaunchReasonNone = 0;
    /**
     * Launch reasons 0 through 3, where 0 names the None reason, so an int left at its default
     * reads as no reason rather than as an unknown value.
     */
    public static final int RegistrationLoginLaunchReasonFirstUse = 1;
    public static final int RegistrationLoginLaunchReasonInvite = 2;
    public static final int RegistrationLoginLaunchReasonNeueUserScanBonus = 3;

    // ScreenEnum values
    public static final int ScreenEnumWebview = 2;
    /**
     * ScreenEnum values are sparse: after 2 comes 9, then 13, so ints such as 3 through 8 have no
     * constant and no entry in the ScreenEnum name table, where a lookup returns null.
     * TaldaRoScreen is registered with 9 under the key reward_picker.
     */
    public static final int ScreenEnumTaldaRo = 9;
    /**
     * ProductDetailsScreen carries 13, under the key product_details, with product_id as its
     * single primary key parameter.
     */
    public static final int ScreenEnumProductDetails = 13;
    /**
     * ScanScreen carries 14 under the key scan, with product_family_id as its primary key;
     * SingleImageCaptureScreen uses the same primary key but a different enum value.
     */
    public static final int ScreenEnumScan = 14;
    /**
     * ReportWalkinProblemScreen carries 15 under the key report_walkin_problem and has no primary
     * key list.
     */
    public static final int ScreenEnumReportWalkinProblem = 15;
    /**
     * RewardsMallScreen carries 17; its registry key is held in the lowercase field rewards_mall,
     * whose string is the same text as the field's name.
     */
    public static final int ScreenEnumRewardsMall = 17;
    /**
     * BuyAndCollectPostEnrollmentScreen carries 28 under the key bc_post_enrollment.
     */
    public static final int ScreenEnumBcPostEnrollment = 28;
    public static final int ScreenEnumSettings = 39;
    /**
     * LookbookScreen carries 51; its primary key list is story_id followed by user_list_id.
     */
    public static final int ScreenEnumLookbook = 51;
    /**
     * LocationMapScreen carries 56 under location_map_screen; its primary key list has three
     * entries, district_id, location_id and chain_id, in that order.
     */
    public static final int ScreenEnumLocationMap = 56;
    /**
     * VerifyPhoneScreen carries 69 under verify_phone; it is a different class from
     * VerifyCodeScreen, which is registered under phone_verification with 197.
     */
    public static final int ScreenEnumVerifyPhone = 69;
    /**
     * EnterCodeScreen carries 70; its registry key enter_code is held in the private field
     * fEnterCode.
     */
    public static final int ScreenEnumEnterCode = 70;
    public static final int ScreenEnumBtleDetectorScreen = 72;
    /**
     * FirstUseWelcomeScreen carries 76 under first_use_welcome.
     */
    public static final int ScreenEnumFirstUseWelcome = 76;
    /**
     * RedeemedRewardDetailsScreen carries 77; its primary key list is redeemed_reward_id then
     * redeemed_reward_entity_key.
     */
    public static final int ScreenEnumRedeemedRewardDetails = 77;
    /**
     * FirstUseInviteScreen carries 79; its key first_use_v2_invite is held in the private field
     * fInviteKey.
     */
    public static final int ScreenEnumFirstUseV2Invite = 79;
    /**
     * RewardsScreen carries 80 under redeemed_rewards; its primary key list is used_rewards then
     * chain_id.
     */
    public static final int ScreenEnumRedeemedRewards = 80;
    /**
     * WalkinSimulationScreen carries 83 under walkin_simulation.
     */
    public static final int ScreenEnumWalkinSimulation = 83;
    /**
     * Both BrowseScreen and DiscoverFragment are registered with 85, so getScreenEnum returns 85
     * for either class and the number alone cannot tell which one it came from.
     */
    public static final int ScreenEnumBrowse = 85;
    /**
     * StoreDetailsScreen carries 92 with location_id as its only primary key parameter.
     */
    public static final int ScreenEnumStoreDetails = 92;
    /**
     * RewardCardScreen carries 97 under redeemed_reward_email_confirmation, keyed by reward_id and
     * denomination_id.
     */
    public static final int ScreenEnumRedeemedRewardEmailConfirmation = 97;
    /**
     * RewardConfirmationScreen carries 98 under redeemed_reward_confirmation and has no primary
     * key list.
     */
    public static final int ScreenEnumRedeemedRewardConfirmation = 98;
    /**
     * DealsEducationScreen, WalkInEducationScreen and RewardsEducationScreen carry 99, 100 and 101
     * under their first_use_v2 keys.
     */
    public static final int ScreenEnumFirstUseV2DealsEducation = 99;
    public static final int ScreenEnumFirstUseV2WalkinEducation = 100;
    public static final int ScreenEnumFirstUseV2RewardsEducation = 101;
    /**
     * TosConfirmationScreen carries 105 under terms_of_service_confirmation.
     */
    public static final int ScreenEnumTermsOfServiceConfirmation = 105;
    /**
     * BCRulesScreen carries 107; its registry key is bnc_rules_for_location and its only primary
     * key parameter is location_id.
     */
    public static final int ScreenEnumBcRules = 107;
    /**
     * MivaNiaScreen carries 108; its registry key is kicks_center_screen, not a string built from
     * the class name.
     */
    public static final int ScreenEnumMivaNiaScreen = 108;
    /**
     * TutorialHomeScreen carries 109 and TutorialDetailsScreen 110; the details screen's only
     * primary key parameter is tutorial_details_screen_id.
     */
    public static final int ScreenEnumTutorialHomeScreen = 109;
    public static final int ScreenEnumTutorialDetailsScreen = 110;
    /**
     * LookbooksForLocationScreen carries 111; its key stories_for_location is held in the private
     * field LOOKBOOKS_KEY.
     */
    public static final int ScreenEnumLookbooksForLocation = 111;
    /**
     * SavesScreen carries 113 under saves; SaveScreen, from a different package, carries
     * ScreenEnumSavesV2 under saves_v2.
     */
    public static final int ScreenEnumSaves = 113;
    /**
     * ChainListScreen carries 114; its primary key list is chain_id then location_id.
     */
    public static final int ScreenEnumChainList = 114;
    /**
     * AggregateDealsScreen carries 116 under aggregate_deals.
     */
    public static final int ScreenEnumAggregateDeals = 116;
    /**
     * ScansForLocationScreenV2 is registered under this value with the key
     * "scans_for_location_screen_v2".
     */
    public static final int ScreenEnumScansForLocationV2 = 119;
    /**
     * VisaCardEnrollmentScreen carries 120; its key visa_enrollment is held in the private field
     * BuyAndCollectScreenKey, while BuyAndCollectEnrollScreen goes under generic_enrollment with
     * 121.
     */
    public static final int ScreenEnumVisaEnrollment = 120;
    public static final int ScreenEnumGenericEnrollment = 121;
    public static final int ScreenEnumLinkPhone = 122;
    /**
     * ReceiptScanScreen carries 123; its key receipt_scan is the same string as the public
     * RECEIPT_SCAN_KEY, so getScreenClass(RECEIPT_SCAN_KEY) returns ReceiptScanScreen.
     */
    public static final int ScreenEnumReceiptScan = 123;
    /**
     * GenericCardLinkingScreen carries 124 under generic_card_linking.
     */
    public static final int ScreenEnumGenericCardLinking = 124;
    public static final int ScreenEnumEditProfile = 125;
    /**
     * RegistrationIntroScreen carries 126 under first_use_v3_registration_intro.
     */
    public static final int ScreenEnumFirstUseV3RegistrationIntro = 126;
    /**
     * RegistrationScreen carries 127 under reg_v3; RegisterScreen carries ScreenEnumRegV4 under
     * reg_v4.
     */
    public static final int ScreenEnumRegV3 = 127;
    /**
     * The EmailLoginScreen imported from the registration package carries 128 under
     * email_login_v3; the pelmedor EmailLoginScreen has its own key and value.
     */
    public static final int ScreenEnumEmailLoginV3 = 128;
    /**
     * LoginPickerScreen carries 129 under login_picker_v3, while LoginScreen takes the v4 picker
     * value under login_picker_v4.
     */
    public static final int ScreenEnumLoginPickerV3 = 129;
    /**
     * ForgotPasswordScreen carries 130 under forgot_password; ForgotPasswordScreenV2 has
     * forgot_password_v2 and 196.
     */
    public static final int ScreenEnumForgotPassword = 130;
    /**
     * RewardDetailsV2Screen carries 131 and is reachable by two keys, reward_details_v2 and
     * reward_details_v3, while getScreenKey returns only reward_details_v2.
     */
    public static final int ScreenEnumRewardDetailsV2 = 131;
    /**
     * StoryCardScreen carries 132 with story_card_id as its primary key, a different parameter
     * from story_id.
     */
    public static final int ScreenEnumStoryCard = 132;
    /**
     * FilteredStoresScreen carries 133 with stores_filter_type as its only primary key parameter.
     */
    public static final int ScreenEnumFilteredStores = 133;
    /**
     * KicksActivityScreen carries 134 under kicks_activity.
     */
    public static final int ScreenEnumKicksActivity = 134;
    /**
     * BrandedLookbookScreen carries 135 keyed by story_id; BrandedLookbookScreenV2 is given the
     * literal 255 and keyed by ad_id.
     */
    public static final int ScreenEnumBrandedLookbook = 135;
    public static final int ScreenEnumMikaReceiverTutorial = 136;
    /**
     * CPGCategoryScreen carries 139 with product_hierarchy_id as its primary key;
     * CpgLocationScreen carries 140 keyed by location_id then chain_id.
     */
    public static final int ScreenEnumCpgCategory = 139;
    public static final int ScreenEnumCpgLocation = 140;
    /**
     * ProductSelectorScreen carries 141; its key receipt_product_selector is held in the lowercase
     * field product_selector.
     */
    public static final int ScreenEnumReceiptProductSelector = 141;
    /**
     * The walkin package's HowToWalkInScreen carries 142 under how_to_walk_in.
     */
    public static final int ScreenEnumHowToWalkIn = 142;
    /**
     * ReceiptRulesScreen carries 144; its key is receipt_rules_v2 and its primary key list is
     * location_id then chain_id.
     */
    public static final int ScreenEnumReceiptRulesV2 = 144;
    /**
     * FeedFragment carries 151 under kicks_activity_receipt_details, so the receipt-details key
     * resolves to FeedFragment.
     */
    public static final int ScreenEnumKicksActivityReceiptDetails = 151;
    /**
     * KicksActivityReceiptImagesScreen carries 153 under kicks_activity_receipt_images.
     */
    public static final int ScreenEnumKicksActivityReceiptImages = 153;
    /**
     * StoreSelectorScreen carries 155 under receipt_store_selector.
     */
    public static final int ScreenEnumReceiptStoreSelector = 155;
    /**
     * TemplateOneButtonScreen and TemplateTwoButtonScreen carry 156 and 157, each keyed by
     * screen_name alone.
     */
    public static final int ScreenEnumTemplateOneButton = 156;
    public static final int ScreenEnumTemplateTwoButton = 157;
    /**
     * ReceiptScanInstructionsScreen carries 158 under receipt_scan_instructions.
     */
    public static final int ScreenEnumReceiptScanInstructions = 158;
    /**
     * FirstUseDefaultScreen carries 159 under first_use_v5_default.
     */
    public static final int ScreenEnumFirstUseV5Default = 159;
    /**
     * NewsFeedScreen (the bell's notification center); its announcements page,
     * ContentCardNotificationScreen, uses the raw value 251.
     */
    public static final int ScreenEnumAppboyNewsFeed = 160;
    /**
     * ResetPasswordScreen carries 163 under the public key reset_password; ResetPasswordScreen2
     * carries 198 under reset_password_v2.
     */
    public static final int ScreenEnumResetPassword = 163;
    /**
     * FilteredStoresListScreen carries 164 keyed by filter_type; FilteredOffersScreen carries 165
     * under filtered_offers_list_screen and has no primary key list.
     */
    public static final int ScreenEnumFilteredStoresList = 164;
    public static final int ScreenEnumFilteredOffersList = 165;
    /**
     * MultiPanelScreen carries 166 under template_multi_panel, keyed by screen_name like the one-
     * and two-button templates.
     */
    public static final int ScreenEnumTemplateMultiPanel = 166;
    /**
     * FirstUseNoNetworkScreen and FirstUseGiftCardPickerScreen carry 168 and 169.
     */
    public static final int ScreenEnumFirstUseNoNetwork = 168;
    public static final int ScreenEnumFirstUseGiftCardPicker = 169;
    public static final int ScreenEnumInvitePromoCode = 170;
    /**
     * FirstUseGenderAndBirthdayScreen carries 171; BirthdateScreen is the class registered with
     * 205 under first_use_birthday.
     */
    public static final int ScreenEnumFirstUseGenderAndBirthday = 171;
    public static final int ScreenEnumInvitedFriends = 172;
    /**
     * Both OfferDetailsScreen and OfferDetailsScreenV2 carry 173, under offer_details_screen and
     * offer_details_screen_v2 respectively.
     */
    public static final int ScreenEnumOfferDetails = 173;
    /**
     * VideoFullscreenScreen carries 174 under video_screen.
     */
    public static final int ScreenEnumVideo = 174;
    public static final int ScreenEnumScanV2 = 175;
    /**
     * NearbyStoresScreen (key nearby) and VirtualStoresScreen (key online) both carry 176.
     */
    public static final int ScreenEnumEarn = 176;
    /**
     * KicksByCategoryScreen carries 177 under kicks_by_category.
     */
    public static final int ScreenEnumKicksByCategory = 177;
    /**
     * SurveyScreen carries 178 under programmatic_survey and has no primary key list.
     */
    public static final int ScreenEnumProgrammaticSurvey = 178;
    public static final int ScreenEnumPreSurvey = 179;
    /**
     * PayPalEnterEmailScreen carries 180; OverlaySuccessScreen carries 181 under
     * paypal_redemption_success_screen.
     */
    public static final int ScreenEnumPaypalEnterEmailScreen = 180;
    public static final int ScreenEnumPaypalRedemptionSuccessScreen = 181;
    public static final int ScreenEnumActionEducation = 182;
    /**
     * CountdownBonusTutorialScreen carries 183; CountdownBonusScanTutorialScreen carries 191.
     */
    public static final int ScreenEnumCountdownBonusTutorial = 183;
    /**
     * FirstUsePromoCodeScreen, FirstUseStorePickerScreen, FirstUseCategoryPickerScreen and
     * FirstUseVideoTwoButtonScreen carry 184, 186, 187 and 188; the value 185 has no constant.
     */
    public static final int ScreenEnumFirstUsePromoCode = 184;
    public static final int ScreenEnumFirstUseStorePicker = 186;
    public static final int ScreenEnumFirstUseCategoryPicker = 187;
    public static final int ScreenEnumFirstUseVideoTwoButton = 188;
    /**
     * LoginScreen carries 189 under login_picker_v4.
     */
    public static final int ScreenEnumLoginPickerV4 = 189;
    public static final int ScreenEnumRegV4 = 190;
    public static final int ScreenEnumCountdownBonusScanTutorial = 191;
    /**
     * FirstUseBonusIntroScreen carries 192 under first_use_registration_bonus_intro.
     */
    public static final int ScreenEnumFirstUseRegistrationBonusIntro = 192;
    /**
     * PhysicalStoreDetailsScreen carries 193 with location_id as its only primary key parameter.
     */
    public static final int ScreenEnumPhysicalStoreDetails = 193;
    /**
     * ChangePasswordScreenV2 and CongratulationsScreen carry 194 and 195.
     */
    public static final int ScreenEnumChangePasswordV2 = 194;
    public static final int ScreenEnumCongratulations = 195;
    public static final int ScreenEnumForgotPasswordV2 = 196;
    /**
     * VerifyCodeScreen carries 197 under phone_verification.
     */
    public static final int ScreenEnumPhoneVerification = 197;
    public static final int ScreenEnumResetPasswordV2 = 198;
    /**
     * UserProfileScreen carries 199 under user_profile.
     */
    public static final int ScreenEnumUserProfile = 199;
    public static final int ScreenEnumInvitePromoCodeV2 = 200;
    public static final int ScreenEnumInvitePromoCodeInstructions = 201;
    /**
     * The three phone verification step screens carry 202, 203 and 204 under keys that spell out
     * their step names.
     */
    public static final int ScreenEnumPhoneVerificationEnterPhoneNumber = 202;
    public static final int ScreenEnumPhoneVerificationExperiencingIssues = 203;
    public static final int ScreenEnumPhoneVerificationJustOneMoreStep = 204;
    public static final int ScreenEnumFirstUseBirthday = 205;
    public static final int ScreenEnumSavesV2 = 213;
    /**
     * PelmedorDetailsFragment, ProviderSelectScreen, PelmedorProviderFragment and the pelmedor
     * EmailLoginScreen carry 220, 221, 222 and 223.
     */
    public static final int ScreenEnumPelmedorDetails = 220;
    public static final int ScreenEnumPelmedorEmailProvider = 221;
    public static final int ScreenEnumPelmedorTos = 222;
    public static final int ScreenEnumPelmedorLogin = 223;
    /**
     * The first set of Moburst values, 224 to 234, belong to the launch-package screens registered
     * under the moburst_ keys; 226, 231 and 235 have no constant here.
     */
    public static final int ScreenEnumMoburstLetsGo = 224;
    public static final int ScreenEnumMoburstGiftCardSelection = 225;
    public static final int ScreenEnumMoburstGetStarted = 227;
    public static final int ScreenEnumMoburstBirthdate = 228;
    public static final int ScreenEnumMoburstAgePicker = 229;
    public static final int ScreenEnumMoburstTurnOnLocation = 230;
    public static final int ScreenEnumMoburstSignIn = 232;
    /**
     * PhonePermissionScreen carries 233 under moburst_phone_permission.
     */
    public static final int ScreenEnumMoburstPhonePermission = 233;
    /**
     * UnderageScreen carries 234 under moburst_underage.
     */
    public static final int ScreenEnumMoburstUnderage = 234;
    public static final int ScreenEnumMoburstLetsGoV2 = 236;
    public static final int ScreenEnumMoburstGiftCardSelectionV2 = 237;
    public static final int ScreenEnumMoburstGetStartedV2 = 238;
    public static final int ScreenEnumMoburstBirthdateV2 = 239;
    public static final int ScreenEnumMoburstAgePickerV2 = 240;
    public static final int ScreenEnumMoburstTurnOnLocationV2 = 241;
    public static final int ScreenEnumMoburstSignInV2 = 243;
    public static final int ScreenEnumMoburstPhonePermissionV2 = 244;
    public static final int ScreenEnumMoburstUnderageV2 = 245;

    // TutorialDetailsScreenId values
    public static final int TutorialDetailsScreenIdDetailsScreenWalkIn = 0;
    public static final int TutorialDetailsScreenIdDetailsScreenScan = 1;
    public static final int TutorialDetailsScreenIdDetailsScreenPurchases = 2;
    public static final int TutorialDetailsScreenIdDetailsScreenInviteFriends = 3;

    // Navigation keys
    public static final String ANON_KEY = "anon";
    public static final String DETAILS_KEY = "details";
    public static final String DETAILS_DIRECT_KEY = "details_direct";
    public static final String PROMO_KEY = "promo";
    public static final String PROMO_DIRECT_KEY = "promo_direct";
    public static final String SETTINGS_KEY = "settings";
    /**
     * getScreenClass(BROWSE_KEY) returns BrowseScreen, and getScreenKey(BrowseScreen.class)
     * returns browse.
     */
    public static final String BROWSE_KEY = "browse";
    /**
     * getScreenClass(NEW_DISCOVER_KEY) returns DiscoverFragment.
     */
    public static final String NEW_DISCOVER_KEY = "new_discover";
    public static final String CAMERA_KEY = "camera";
    public static final String GALLERY_KEY = "gallery";
    public static final String BOOK_COVER_KEY = "book_cover";
    public static final String PROFILE_KEY = "profile";
    public static final String CPG_KEY = "cpg";
    public static final String DEALS_KEY = "deals";
    public static final String EARN_KEY = "earn";
    public static final String INVITE_KEY = "invite";
    /**
     * INVITE_KEY_2 holds the same string as INVITE_KEY; String equality makes the two
     * interchangeable as map keys.
     */
    public static final String INVITE_KEY_2 = "invite";
    public static final String LISTS_KEY = "lists";
    public static final String MAIN_KEY = "main";
    public static final String BACK_OF_CARD_KEY = "back_of_card";
    public static final String MOVE_BOOK_BAR_KEY = "move_book_bar";
    /**
     * Same string as the private DealsKey, so getScreenClass(NEARBY_KEY) returns
     * NearbyStoresScreen.
     */
    public static final String NEARBY_KEY = "nearby";
    public static final String NEW_USER_SCAN_BONUS_KEY = "new_user_scan_bonus";
    public static final String OFFERS_KEY = "offers";
    /**
     * Same string as the private VirtualOfferScreenKey, so getScreenClass(ONLINE_KEY) returns
     * VirtualStoresScreen.
     */
    public static final String ONLINE_KEY = "online";
    public static final String OA_KEY = "oa";
    public static final String PRESENCE_KEY = "presence";
    public static final String BOOKS_KEY = "books";
    /**
     * DEALS_KEY_2 and DEALS_KEY_3 both repeat DEALS_KEY's string, so any of the three reads or
     * writes the same entry.
     */
    public static final String DEALS_KEY_2 = "deals";
    public static final String LIKES_KEY = "likes";
    public static final String RECIPES_KEY = "recipes";
    public static final String STORES_KEY = "stores";
    /**
     * Equal to the private ReceiptScanKey, so getScreenClass(RECEIPT_SCAN_KEY) returns
     * ReceiptScanScreen.
     */
    public static final String RECEIPT_SCAN_KEY = "receipt_scan";
    public static final String REGISTER_KEY = "register";
    /**
     * The constructor registers ResetPasswordScreen under this public key; the private
     * ResetPasswordScreenKey, despite its name, holds reset_password_v2 and maps to
     * ResetPasswordScreen2.
     */
    public static final String RESET_PASSWORD_KEY = "reset_password";
    /**
     * BOOKS_KEY_2 through STORES_KEY_2 repeat strings declared a few lines above, so each pair
     * names one and the same key.
     */
    public static final String BOOKS_KEY_2 = "books";
    public static final String DEALS_KEY_3 = "deals";
    public static final String LIKES_KEY_2 = "likes";
    public static final String RECIPES_KEY_2 = "recipes";
    public static final String STORES_KEY_2 = "stores";
    public static final String STORE_KEY = "store";
    public static final String TODAY_KEY = "today";
    public static final String TOP_KEY = "top";
    public static final String PAPER_TEXTURE_KEY = "paper_texture";
    /**
     * No screen is registered under this string, so getScreenClass(ALL_KEY) returns null; the
     * asterisk has no wildcard meaning in this class's own lookups.
     */
    public static final String ALL_KEY = "*";
    public static final String DIRECT_MODE_KEY = "direct_mode";

    // Screen parameters
    public static final String MODE_PARAM = "mode";
    public static final String SOURCE_INDEX_PARAM = "source_index";
    public static final String REQUEST_ID_PARAM = "request_id";
    /**
     * CHAIN_ID_PARAM and its numbered copies all hold chain_id; LocationMapScreen and
     * RewardsScreen list CHAIN_ID_PARAM while ChainListScreen, CpgLocationScreen and
     * ReceiptRulesScreen list CHAIN_ID_PARAM_2, which makes no difference to a lookup.
     */
    public static final String CHAIN_ID_PARAM = "chain_id";
    public static final String DIRECT_MODE_LOYALTY_PROGRAM_ID_PARAM = "direct_mode_loyalty_program_id";
    /**
     * Named as a key though it sits among the parameters; its string is direct_to_action_sheet.
     */
    public static final String DIRECT_TO_ACTION_SHEET_KEY = "direct_to_action_sheet";
    public static final String LOYALTY_PROGRAM_ID_PARAM = "loyalty_program_id";
    public static final String NUM_PREVIOUS_CARDS_PARAM = "num_previous_cards";
    public static final String DEBIT_CARD_URL_PARAM = "debit_card_url";
    public static final String FINISH_AFTER_ENROLLMENT_PARAM = "finish_after_enrollment";
    public static final String SUCCESS_IMAGE_URL_PARAM = "success_image_url";
    /**
     * This is the primary key of BCRulesScreen, LookbooksForLocationScreen,
     * PhysicalStoreDetailsScreen, ProductSelectorScreen, ScansForLocationScreenV2 and
     * StoreDetailsScreen. It is also one of the keys of ChainListScreen, CpgLocationScreen,
     * ReceiptRulesScreen and LocationMapScreen.
     */
    public static final String LOCATION_ID_PARAM = "location_id";
    public static final String STORY_CACHE_KEY_PARAM = "story_cache_key";
    public static final String STORY_ID_PARAM = "story_id";
    /**
     * The only primary key parameter of BrandedLookbookScreenV2, whereas BrandedLookbookScreen is
     * keyed by story_id.
     */
    public static final String AD_ID_PARAM = "ad_id";
    public static final String CATEGORY_ID_PARAM = "category_id";
    /**
     * The only primary key parameter of CPGCategoryScreen.
     */
    public static final String PRODUCT_HIERARCHY_ID_PARAM = "product_hierarchy_id";
    public static final String LOCATION_IDS_PARAM = "location_ids";
    public static final String PRODUCT_CATEGORY_PARAM = "product_category";
    /**
     * Every LOCATION_ID_PARAM_n copy holds location_id, the same string as LOCATION_ID_PARAM, so
     * the primary key lists built from LOCATION_ID_PARAM match values stored under any of them.
     */
    public static final String LOCATION_ID_PARAM_2 = "location_id";
    public static final String CHAIN_ID_PARAM_2 = "chain_id";
    /**
     * The only primary key parameter of both ScanScreen and SingleImageCaptureScreen;
     * PRODUCT_FAMILY_ID_PARAM_2 to _4 hold the same string.
     */
    public static final String PRODUCT_FAMILY_ID_PARAM = "product_family_id";
    public static final String CHAIN_ID_PARAM_3 = "chain_id";
    public static final String LOCATION_ID_PARAM_3 = "location_id";
    public static final String CHAIN_NAME_PARAM = "chain_name";
    public static final String MODE_PARAM_2 = "mode";
    public static final String TYPE_PARAM = "type";
    public static final String TITLE_PARAM = "title";
    public static final String REQUEST_CODE_PARAM = "request_code";
    public static final String ORIGIN_SCREEN_PARAM = "origin_screen";
    public static final String ORIGIN_OVERLAY_PARAM = "origin_overlay";
    public static final String ORIGIN_ELEMENT_PARAM = "origin_element";
    public static final String ORIGIN_ELEMENT_ID_PARAM = "origin_element_id";
    public static final String ORIGIN_SCREEN_ID_PARAM = "origin_screen_id";
    public static final String LOCATION_SOURCE_PARAM = "location_source";
    public static final String LOCATION_SOURCE_PARAM_2 = "location_source";
    public static final String IS_EMAIL_LINKED_PARAM = "is_email_linked";
    public static final String OVERLAY_TYPE_PARAM = "overlay_type";
    public static final String EMAIL_PROVIDER_TYPE_PARAM = "email_provider_type";
    public static final String DEFAULT_TAB_PARAM = "default_tab";
    public static final String EMAIL_PARAM = "email";
    public static final String PASSWORD_PARAM = "password";
    public static final String AUTH_CODE_PARAM = "auth_code";
    public static final String CONFIRMATION_STRING_PARAM = "confirmation_string";
    public static final String MESSAGE_STRING_PARAM = "message_string";
    public static final String TITLE_STRING_PARAM = "title_string";
    public static final String CAPTION_STRING_PARAM = "caption_string";
    public static final String DESCRIPTION_STRING_PARAM = "description_string";
    public static final String PICTURE_URL_PARAM = "picture_url";
    /**
     * The only primary key parameter of FilteredStoresListScreen; FILTER_TYPE_PARAM_2 holds the
     * same string.
     */
    public static final String FILTER_TYPE_PARAM = "filter_type";
    public static final String CHAIN_ID_PARAM_4 = "chain_id";
    public static final String LOCATION_ID_PARAM_4 = "location_id";
    public static final String FILTER_TYPE_PARAM_2 = "filter_type";
    /**
     * The only primary key parameter of FilteredStoresScreen, distinct from filter_type.
     */
    public static final String STORES_FILTER_TYPE_PARAM = "stores_filter_type";
    public static final String BUTTON_TEXT_LEFT_PARAM = "button_text_left";
    public static final String BUTTON_URL_LEFT_PARAM = "button_url_left";
    public static final String BUTTON_TEXT_RIGHT_PARAM = "button_text_right";
    public static final String BUTTON_URL_RIGHT_PARAM = "button_url_right";
    public static final String IS_SETTINGS_PARAM = "is_settings";
    public static final String IS_UPGRADE_PARAM = "is_upgrade";
    public static final String IS_FIRST_USE_PARAM = "is_first_use";
    public static final String UPGRADE_SCREEN_IMAGE_URL_PARAM = "upgrade_screen_image_url";
    public static final String TITLE_TEXT_PARAM = "title_text";
    public static final String FACE_PILE_URL_PARAM = "face_pile_url";
    public static final String INVITE_BUTTON_TEXT_PARAM = "invite_button_text";
    public static final String CONTACT_PICKER_SK_URL_PARAM = "contact_picker_sk_url";
    public static final String NOT_NOW_BUTTON_TEXT_PARAM = "not_now_button_text";
    public static final String SUBTITLE_TEXT_PARAM = "subtitle_text";
    public static final String SHOULD_SHOW_SKIP_BUTTON_PARAM = "should_show_skip_button";
    public static final String BUTTON_TEXT_LEFT_PARAM_2 = "button_text_left";
    public static final String BUTTON_URL_LEFT_PARAM_2 = "button_url_left";
    public static final String BUTTON_TEXT_RIGHT_PARAM_2 = "button_text_right";
    public static final String BUTTON_URL_RIGHT_PARAM_2 = "button_url_right";
    public static final String WELCOME_MESSAGE_PARAM = "welcome_message";
    public static final String OFFER_CACHE_KEY_PARAM = "offer_cache_key";
    public static final String OFFER_CACHE_VERSION_PARAM = "offer_cache_version";
    public static final String OFFER_ID_PARAM = "offer_id";
    public static final String DISTRICT_ID_PARAM = "district_id";
    public static final String CHAIN_ID_PARAM_5 = "chain_id";
    /**
     * Unlike most parameter names here this one is camelCase, so a value stored under
     * previewImageUrl is not found under a snake_case spelling; PREVIEW_IMAGE_URL_PARAM_2 holds
     * the same string.
     */
    public static final String PREVIEW_IMAGE_URL_PARAM = "previewImageUrl";
    /**
     * The only primary key parameter of ProductDetailsScreen.
     */
    public static final String PRODUCT_ID_PARAM = "product_id";
    public static final String IS_PRODUCT_PARAM = "is_product";
    public static final String IS_STORY_CARD_PARAM = "is_story_card";
    public static final String PROGRAM_INFO_PARAM = "program_info";
    public static final String REFERRAL_LINK_PARAM = "referral_link";
    public static final String REFERRAL_SMS_COPY_TEXT_PARAM = "referral_sms_copy_text";
    public static final String PROMO_CODE_PARAM = "promo_code";
    public static final String LOCATION_SOURCE_PARAM_3 = "location_source";
    public static final String INVITED_FRIENDS_PARAM = "invited_friends";
    public static final String FOOTER_TEXT_PARAM = "footer_text";
    public static final String RECEIPT_ID_PARAM = "receipt_id";
    public static final String IMAGE_INDEX_PARAM = "image_index";
    public static final String CHAIN_ID_PARAM_6 = "chain_id";
    public static final String DISTRICT_ID_PARAM_2 = "district_id";
    public static final String LOCATION_ID_PARAM_5 = "location_id";
    public static final String CHAIN_ID_PARAM_7 = "chain_id";
    public static final String LATITUDE_PARAM = "latitude";
    public static final String LONGITUDE_PARAM = "longitude";
    public static final String LOCATION_NAME_PARAM = "location_name";
    public static final String LOCATION_ADDRESS_PARAM = "location_address";
    public static final String STORY_ID_PARAM_2 = "story_id";
    public static final String STORY_CACHE_KEY_PARAM_2 = "story_cache_key";
    public static final String STORY_CACHE_VERSION_PARAM = "story_cache_version";
    /**
     * The second primary key parameter of LookbookScreen, after story_id.
     */
    public static final String USER_LIST_ID_PARAM = "user_list_id";
    public static final String FRIEND_ID_PARAM = "friend_id";
    public static final String USE_HORIZONTAL_SCREEN_PARAM = "use_horizontal_screen";
    public static final String LOCATION_ID_PARAM_6 = "location_id";
    public static final String CHAIN_NAME_PARAM_2 = "chain_name";
    public static final String CHAIN_ID_PARAM_8 = "chain_id";
    public static final String MODE_PARAM_3 = "mode";
    /**
     * BUTTON_URL_PARAM through _8 and START_SHOWING_STATUS_BAR_PARAM through _8 each repeat one
     * string, so each of the eight pairs names the same two entries.
     */
    public static final String BUTTON_URL_PARAM = "button_url";
    public static final String START_SHOWING_STATUS_BAR_PARAM = "start_showing_status_bar";
    public static final String BUTTON_URL_PARAM_2 = "button_url";
    public static final String START_SHOWING_STATUS_BAR_PARAM_2 = "start_showing_status_bar";
    public static final String BUTTON_URL_PARAM_3 = "button_url";
    public static final String START_SHOWING_STATUS_BAR_PARAM_3 = "start_showing_status_bar";
    public static final String BUTTON_URL_PARAM_4 = "button_url";
    public static final String START_SHOWING_STATUS_BAR_PARAM_4 = "start_showing_status_bar";
    public static final String BUTTON_URL_PARAM_5 = "button_url";
    public static final String START_SHOWING_STATUS_BAR_PARAM_5 = "start_showing_status_bar";
    public static final String BUTTON_URL_PARAM_6 = "button_url";
    public static final String START_SHOWING_STATUS_BAR_PARAM_6 = "start_showing_status_bar";
    public static final String BUTTON_URL_PARAM_7 = "button_url";
    public static final String START_SHOWING_STATUS_BAR_PARAM_7 = "start_showing_status_bar";
    public static final String BUTTON_URL_PARAM_8 = "button_url";
    public static final String START_SHOWING_STATUS_BAR_PARAM_8 = "start_showing_status_bar";
    public static final String TO_PARAM = "to";
    public static final String BODY_PARAM = "body";
    public static final String REPROMPT_TEXT_PARAM = "reprompt_text";
    public static final String SHOW_INCENTIVE_PARAM = "show_incentive";
    public static final String TARGET_KICKS_PARAM = "target_kicks";
    public static final String BACKLOADING_PARAMETER_PARAM = "backloading_parameter";
    public static final String KICKS_PER_INVITE_PARAM = "kicks_per_invite";
    public static final String MIN_INVITES_THRESHOLD_PARAM = "min_invites_threshold";
    public static final String MAX_KICKS_AWARDED_PARAM = "max_kicks_awarded";
    public static final String SHOW_UNLOCKED_KICKS_VERSION_PARAM = "show_unlocked_kicks_version";
    public static final String TITLE_TEXT_PARAM_2 = "title_text";
    public static final String DETAIL_TEXT_PARAM = "detail_text";
    public static final String TILE_INFO_PARAM = "tile_info";
    public static final String PRODUCT_FAMILY_ID_PARAM_2 = "product_family_id";
    public static final String BUNDLE_ID_PARAM = "bundle_id";
    public static final String CHAIN_ID_PARAM_9 = "chain_id";
    public static final String IMAGE_REC_TOKEN_ID_PARAM = "image_rec_token_id";
    public static final String BRAND_NAME_PARAM = "brand_name";
    public static final String VIDEO_ID_PARAM = "video_id";
    public static final String VIDEO_URL_PARAM = "video_url";
    public static final String VIDEO_KICKS_PARAM = "video_kicks";
    public static final String VIDEO_THUMBNAIL_IMAGE_URL_PARAM = "video_thumbnail_image_url";
    /**
     * The only primary key parameter of RewardDetailsV2Screen; REWARD_ID_PARAM_2 to _4 hold the
     * same string.
     */
    public static final String REWARD_ID_PARAM = "reward_id";
    public static final String DENOMINATION_ID_PARAM = "denomination_id";
    public static final String QUANTITY_PARAM = "quantity";
    public static final String COST_IN_KICKS_PARAM = "cost_in_kicks";
    public static final String DENOMINATION_ID_PARAM_2 = "denomination_id";
    public static final String PAYPAL_EMAIL_PARAM = "paypal_email";
    public static final String QUANTITY_PARAM_2 = "quantity";
    public static final String COST_IN_KICKS_PARAM_2 = "cost_in_kicks";
    public static final String LOCATION_ID_PARAM_7 = "location_id";
    public static final String LOCATION_NAME_PARAM_2 = "location_name";
    public static final String CHAIN_ID_PARAM_10 = "chain_id";
    public static final String FROM_WALKIN_PARAM = "from_walkin";
    public static final String KICKS_EARNED_COUNT_PARAM = "kicks_earned_count";
    public static final String KICKS_EARNED_STATE_PARAM = "kicks_earned_state";
    public static final String TILE_INFO_PARAM_2 = "tile_info";
    /**
     * The four survey parameter names are camelCase, unlike their neighbours, and must be matched
     * with that exact spelling.
     */
    public static final String SURVEY_ID_PARAM = "surveyId";
    public static final String SURVEY_URL_PARAM = "surveyUrl";
    public static final String COMPLETED_URL_PARAM = "completedUrl";
    public static final String TERMINATED_URL_PARAM = "terminatedUrl";
    public static final String LOCATION_ID_PARAM_8 = "location_id";
    public static final String CHAIN_ID_PARAM_11 = "chain_id";
    public static final String PRESELECTED_PRODUCT_FAMILY_ID_PARAM = "preselected_product_family_id";
    public static final String PRESELECTED_BUNDLE_ID_PARAM = "preselected_bundle_id";
    public static final String PRESELECTED_PRODUCT_FAMILY_IDS_PARAM = "preselected_product_family_ids";
    public static final String NOTIFICATION_TYPE_PARAM = "notification_type";
    public static final String LOCATION_ID_PARAM_9 = "location_id";
    public static final String CHAIN_ID_PARAM_12 = "chain_id";
    public static final String LOCATION_ID_PARAM_10 = "location_id";
    public static final String CHAIN_ID_PARAM_13 = "chain_id";
    public static final String CHAIN_ID_PARAM_14 = "chain_id";
    public static final String CHAIN_NAME_PARAM_3 = "chain_name";
    public static final String LOCATION_ID_PARAM_11 = "location_id";
    public static final String RECIPE_ID_PARAM = "recipe_id";
    public static final String REWARD_IMAGE_URL_PARAM = "reward_image_url";
    public static final String SHARE_URL_PARAM = "share_url";
    public static final String REWARD_DETAILS_URL_PARAM = "reward_details_url";
    public static final String REWARD_ID_PARAM_2 = "reward_id";
    /**
     * This is the first primary key of RedeemedRewardDetailsScreen, followed by
     * REDEEMED_REWARD_ENTITY_KEY_PARAM (the key "my rewards" opens it by).
     */
    public static final String REDEEMED_REWARD_ID_PARAM = "redeemed_reward_id";
    public static final String REDEEMED_REWARD_ENTITY_KEY_PARAM = "redeemed_reward_entity_key";
    public static final String REWARD_ID_PARAM_3 = "reward_id";
    /**
     * Together with REWARD_ID_PARAM_3 this forms RewardCardScreen's primary key, in the order
     * reward_id then denomination_id.
     */
    public static final String DENOMINATION_ID_PARAM_3 = "denomination_id";
    /**
     * The first primary key parameter of RewardsScreen, followed by chain_id.
     */
    public static final String USED_REWARDS_PARAM = "used_rewards";
    public static final String CHAIN_ID_PARAM_15 = "chain_id";
    public static final String OFFER_CACHE_KEY_PARAM_2 = "offer_cache_key";
    public static final String OFFER_CACHE_VERSION_PARAM_2 = "offer_cache_version";
    public static final String OFFER_ID_PARAM_2 = "offer_id";
    public static final String DISTRICT_ID_PARAM_3 = "district_id";
    public static final String CHAIN_ID_PARAM_16 = "chain_id";
    public static final String PREVIEW_IMAGE_URL_PARAM_2 = "previewImageUrl";
    public static final String CHAIN_ID_PARAM_17 = "chain_id";
    public static final String LOCATION_ID_PARAM_12 = "location_id";
    public static final String LOCATION_ADDRESS_PARAM_2 = "location_address";
    public static final String USER_ID_PARAM = "user_id";
    public static final String CODE_PARAM = "code";
    public static final String REWARD_ID_PARAM_4 = "reward_id";
    public static final String DEFAULT_TAB_PARAM_2 = "default_tab";
    public static final String PRODUCT_FAMILY_ID_PARAM_3 = "product_family_id";
    public static final String LOCATION_ID_PARAM_13 = "location_id";
    public static final String CHAIN_ID_PARAM_18 = "chain_id";
    public static final String OFFER_CACHE_KEY_PARAM_3 = "offer_cache_key";
    public static final String NUM_KICKS_PARAM = "num_kicks";
    public static final String OFFER_DESCRIPTION_PARAM = "offer_description";
    public static final String OFFER_PREVIEW_IMAGE_URL_PARAM = "offer_preview_image_url";
    public static final String OFFER_LARGE_IMAGE_URL_PARAM = "offer_large_image_url";
    public static final String SUBTITLE_PARAM = "subtitle";
    public static final String RECEIPT_KICKS_AVAILABLE_PARAM = "receipt_kicks_available";
    public static final String RECEIPT_SCAN_COMPLETED_PARAM = "receipt_scan_completed";
    public static final String MINIMUM_AGE_FOR_KICKS_PARAM = "minimum_age_for_kicks";
    public static final String IMAGE_REC_TOKEN_ID_PARAM_2 = "image_rec_token_id";
    public static final String IMAGE_REC_SCAN_THUMBNAIL_IMAGE_URL_PARAM = "image_rec_scan_thumbnail_image_url";
    public static final String IMAGE_REC_SCAN_DESCRIPTION_TEXT_PARAM = "image_rec_scan_description_text";
    public static final String IMAGE_REC_SCAN_LARGE_IMAGE_URL_PARAM = "image_rec_scan_large_image_url";
    public static final String PRODUCT_FAMILY_IDS_PARAM = "product_family_ids";
    public static final String LOCATION_ID_PARAM_14 = "location_id";
    public static final String CHAIN_ID_PARAM_19 = "chain_id";
    public static final String BUNDLE_ID_PARAM_2 = "bundle_id";
    public static final String LOCATION_ID_PARAM_15 = "location_id";
    public static final String CHAIN_ID_PARAM_20 = "chain_id";
    public static final String PRODUCT_FAMILY_ID_PARAM_4 = "product_family_id";
    public static final String CHAIN_NAME_PARAM_4 = "chain_name";
    public static final String LOCATION_ID_PARAM_16 = "location_id";
    public static final String LOCATION_NAME_PARAM_3 = "location_name";
    public static final String FROM_WALKIN_PARAM_2 = "from_walkin";
    public static final String KICKS_EARNED_COUNT_PARAM_2 = "kicks_earned_count";
    public static final String CHAIN_ID_PARAM_21 = "chain_id";
    public static final String IS_ONLINE_STORE_PARAM = "is_online_store";
    public static final String KICKS_EARNED_STATE_PARAM_2 = "kicks_earned_state";
    public static final String HAS_PELMEDOR_KICKS_PARAM = "has_pelmedor_kicks";
    /**
     * The only primary key parameter of StoryCardScreen, a different string from story_id.
     */
    public static final String STORY_CARD_ID_PARAM = "story_card_id";
    public static final String IMAGE_URL_PARAM = "image_url";
    public static final String SCREEN_TEXT_PARAM = "screen_text";
    /**
     * The only primary key parameter of MultiPanelScreen, TemplateOneButtonScreen and
     * TemplateTwoButtonScreen; SCREEN_NAME_PARAM_2 and _3 hold the same string.
     */
    public static final String SCREEN_NAME_PARAM = "screen_name";
    public static final String BUTTON_URL_PARAM_9 = "button_url";
    public static final String TIMEOUT_URL_PARAM = "timeout_url";
    public static final String SCREEN_PANELS_PARAM = "screen_panels";
    public static final String FLOW_ID_PARAM = "flow_id";
    public static final String IMAGE_URL_PARAM_2 = "image_url";
    public static final String SCREEN_TEXT_PARAM_2 = "screen_text";
    public static final String BUTTON_TEXT_PARAM = "button_text";
    public static final String BUTTON_URL_PARAM_10 = "button_url";
    public static final String SCREEN_NAME_PARAM_2 = "screen_name";
    public static final String TIMEOUT_URL_PARAM_2 = "timeout_url";
    public static final String FLOW_ID_PARAM_2 = "flow_id";
    public static final String PANEL_TYPE_PARAM = "panel_type";
    public static final String PANEL_TEXT_PARAM = "panel_text";
    public static final String BUTTON_TEXT_PARAM_2 = "button_text";
    public static final String IMAGE_URL_PARAM_3 = "image_url";
    public static final String SCREEN_TEXT_PARAM_3 = "screen_text";
    public static final String BUTTON_TEXT_LEFT_PARAM_3 = "button_text_left";
    public static final String BUTTON_URL_LEFT_PARAM_3 = "button_url_left";
    public static final String BUTTON_TEXT_RIGHT_PARAM_3 = "button_text_right";
    public static final String BUTTON_URL_RIGHT_PARAM_3 = "button_url_right";
    public static final String SCREEN_NAME_PARAM_3 = "screen_name";
    public static final String TIMEOUT_URL_PARAM_3 = "timeout_url";
    public static final String FLOW_ID_PARAM_3 = "flow_id";
    /**
     * The only primary key parameter of TutorialDetailsScreen.
     */
    public static final String TUTORIAL_DETAILS_SCREEN_ID_PARAM = "tutorial_details_screen_id";
    public static final String TABBED_ACTIVITY_KEY = "tabbed_activity";
    public static final String VIDEO_ID_PARAM_2 = "video_id";
    public static final String VIDEO_URL_PARAM_2 = "video_url";
    public static final String VIDEO_TYPE_PARAM = "video_type";
    public static final String KICK_AMOUNT_PARAM = "kick_amount";
    public static final String IS_OFFLINE_PARAM = "is_offline";
    /**
     * The only primary key parameter of WalkInScreen, which is registered under the key webview.
     */
    public static final String URL_PARAM = "url";
    public static final String TRANSPARENT_PARAM = "transparent";
    public static final String HIDE_SPINNER_PARAM = "hide_spinner";
    public static final String SHOW_NAV_BAR_PARAM = "show_nav_bar";
    public static final String BACKGROUND_PARAM = "background";
    public static final String HEADER_TITLE_PARAM = "header_title";
    public static final String CHAIN_ID_PARAM_22 = "chain_id";
    public static final String FOOTER_PARAM = "footer";
    public static final String SHOW_HEADER_PARAM = "show_header";
    public static final String YOUTUBE_VIDEO_ID_PARAM = "youtube_video_id";
    public static final String USE_WEBKIT_WEBVIEW_PARAM = "use_webkit_webview";

    /**
     * Forward map from key string to class; two keys may point to one class, as reward_details_v2
     * and reward_details_v3 both do.
     */
    public HashMap<String, Class<? extends AppScreen>> screenClassByKey = new HashMap<String, Class<? extends AppScreen>>();
    /**
     * Reverse map from class to one key; where a class has two keys this holds the one put last
     * for that class.
     */
    public HashMap<Class<? extends AppScreen>, String> keyByScreenClass = new HashMap<Class<? extends AppScreen>, String>();
    /**
     * Holds an ordered parameter list only for classes given one; classes without a keyParams
     * block have no entry at all.
     */
    public HashMap<Class<? extends AppScreen>, ArrayList<String>> primaryKeyParamsByScreenClass = new HashMap<Class<? extends AppScreen>, ArrayList<String>>();
    /**
     * Enum values are boxed Integers and need not be unique: three pairs of classes share a value,
     * and several classes hold literals with no constant.
     */
    public HashMap<Class<? extends AppScreen>, Integer> screenEnumByScreenClass = new HashMap<Class<? extends AppScreen>, Integer>();
    /**
     * Written once inside getInstance's lock; volatile makes the registry the constructor built
     * visible to threads that read it without locking.
     */
    public static volatile ScreenRegistry instance;

    /**
     * Registry key strings used only inside this class; a few equal public constants (nearby,
     * online, receipt_scan), and several field names do not match the class they end up
     * registering.
     */
    private static final String 
     AppboyNewsFeedScreenKey = "appboy_news_feed",
     BrazeContentCardsScreenKey = "braze_content_cards",
     BCRulesScreenKey = "bnc_rules_for_location",
     BrandedLookbookScreenKey = "branded_lookbook",
     BrandedLookbookScreenKeyV2 = "branded_lookbook_v2",
     BuyAndCollectPostEnrollmentScreenKey = "bc_post_enrollment",
     BuyAndCollectScreenKey = "visa_enrollment",
     BNC_ENROLLMENT_KEY = "generic_enrollment",
     BNC_CARD_LINKING_KEY = "generic_card_linking",
     ChainListScreenKey = "chain_list",
     ChangePasswordScreenV2Key = "change_password_v2",
     CongratulationsKey = "congratulations",
     CountdownBonusScanTutorialScreenKey = "countdown_bonus_scan_tutorial",
     CountdownBonusTutorialScreenKey = "countdown_bonus_tutorial",
     CpgCategoryScreenKey = "cpg_category",
     CpgLocationScreenKey = "cpg_location",
     AggregateDealsScreenKey = "aggregate_deals",
     DealsKey = "nearby",
     VirtualOfferScreenKey = "online",
     pelmedorDetailsScreenKey = "pelmedor_details",
     pelmedorEmailProviderScreenKey = "pelmedor_email_provider",
     pelmedorLoginKey = "pelmedor_login",
     pelmedorTosKey = "pelmedor_tos",
     emailLoginScreenKey = "email_login_v3",
     fEnterCode = "enter_code",
     FilteredOffersListKey = "filtered_offers_list_screen",
     FilteredStoresListScreenKey = "filtered_stores_list",
     FilteredStoresScreenKey = "filtered_stores",
     firstUseBirthdayScreenKey = "first_use_birthday",
     FirstUseCategoryPickerScreenKey = "first_use_category_picker",
     FirstUseGenderAndBirthdayScreenKey = "first_use_gender_and_birthday",
     FirstUseGiftCardPickerScreenKey = "first_use_gift_card_picker",
     FirstUseNoNetworkScreenKey = "first_use_no_network",
     FirstUsePromoCodeScreenKey = "first_use_promo_code",
     FirstUseBonusIntroScreenKey = "first_use_registration_bonus_intro",
     FirstUseStorePickerScreenKey = "first_use_store_picker",
     DealsEducationScreenKey = "first_use_v2_deals_education",
     fInviteKey = "first_use_v2_invite",
     RewardsEducationScreenKey = "first_use_v2_rewards_education",
     WalkInEducationScreenKey = "first_use_v2_walkin_education",
     RegistrationIntroScreenKey = "first_use_v3_registration_intro",
     FirstUseDefaultScreenKey = "first_use_v5_default",
     FirstUseVideoTwoButtonScreenKey = "first_use_video_two_button",
     FirstUseWelcomeScreenKey = "first_use_welcome",
     ForgotPasswordScreenKey = "forgot_password",
     ForgotPasswordScreenV2Key = "forgot_password_v2",
     HowToWalkInScreenKey = "how_to_walk_in",
     InvitePromoCodeScreenKey = "invite_promo_code_v3",
     PendingInvitesScreenKey = "pending_invites",
     CompletedInvitesScreenKey = "completed_invites",
     KicksActivityScreenKey = "kicks_activity",
     KicksActivityReceiptDetailsScreenKey = "kicks_activity_receipt_details",
     KicksActivityReceiptImagesScreenKey = "kicks_activity_receipt_images",
     KicksByCategoryScreenKey = "kicks_by_category",
     MivaNiaScreenKey = "kicks_center_screen",
     LookbookScreenKey = "lookbook",
     LOOKBOOKS_KEY = "stories_for_location",
     LocationMapScreenKey = "location_map_screen",
     LoginPickerScreenKey = "login_picker_v3",
     LoginScreenKey = "login_picker_v4",
     MoburstAgePickerScreenKey = "moburst_agepicker",
     MoburstBirthdateScreenKey = "moburst_birthdate",
     MoburstGetStartedScreenKey = "moburst_getstarted",
     MoburstGiftCardSelectionScreenKey = "moburst_giftcard_selection",
     MoburstLetsGoScreenKey = "moburst_letsgo",
     phonePermissionScreenKey = "moburst_phone_permission",
     MoburstSignInScreenKey = "moburst_signin",
     MoburstTurnOnLocationScreenKey = "moburst_turnonlocation",
     MoburstPnsScreenKey = "moburst_pns",
     UnderageScreenKey = "moburst_underage",
     UserMenuScreenKey = "user_menu",
     UserSettingsScreenKey = "user_settings",
     OfferDetailsKey = "offer_details_screen",
     OfferDetailsScreenV2Key = "offer_details_screen_v2",
     PaypalEnterEmailScreenKey = "paypal_enter_email_screen",
     PaypalRedemptionSuccessScreenKey = "paypal_redemption_success_screen",
     PhoneVerificationEnterPhoneNumberScreenKey = "phone_verification_enter_phone_number",
     PhoneVerificationExperiencingIssuesScreenKey = "phone_verification_experiencing_issues",
     PhoneVerificationJustOneMoreStepScreenKey = "phone_verification_just_one_more_step",
     verifyCodeScreenKey = "phone_verification",
     PhysicalStoreDetailsKey = "physical_store_details",
     ProductDetailsKey = "product_details",
     ProgrammaticSurveyScreenKey = "programmatic_survey",
     product_selector = "receipt_product_selector",
     ReceiptRulesV2ScreenKey = "receipt_rules_v2",
     ReceiptScanKey = "receipt_scan",
     ReceiptScanInstructionsScreenKey = "receipt_scan_instructions",
     ReceiptStoreSelectorScreenKey = "receipt_store_selector",
     redeemedRewardsScreenKey = "redeemed_rewards",
     redeemedRewardConfirmationScreenKey = "redeemed_reward_confirmation",
     redeemedRewardDetailsScreenKey = "redeemed_reward_details",
     redeemedRewardEmailConfirmationScreenKey = "redeemed_reward_email_confirmation",
     registrationLoginScreenKey = "reg_v3",
     RegisterScreenV4Key = "reg_v4",
     ReportWalkInProblemScreenKey = "report_walkin_problem",
     ResetPasswordScreenKey = "reset_password_v2",
     rewards_mall = "rewards_mall",
     RewardDetailsScreenKey = "reward_details_v2",
     RewardDetailsScreenNewKey = "reward_details_v3",
     TaldaRoScreenKey = "reward_picker",
     SAVED_KEY = "saves",
     SavesScreenV2Key = "saves_v2",
     ScanScreenKey = "scan",
     ScansForLocationScreenV2Key = "scans_for_location_screen_v2",
     SingleImageScreenKey = "single_image_capture",
     StoreDetailsScreenKey = "store_details",
     StoryCardScreenKey = "story_card_screen",
     MultiPanelScreenKey = "template_multi_panel",
     TemplateOneButtonScreenKey = "template_one_button",
     TemplateTwoButtonScreenKey = "template_two_button",
     TosConfirmationScreenKey = "terms_of_service_confirmation",
     TutorialDetailsScreenKey = "tutorial_details_screen",
     TutorialHomeScreenKey = "tutorial_home_screen",
     UserProfileScreenKey = "user_profile",
     VerifyPhoneScreenKey = "verify_phone",
     VideoScreenKey = "video_screen",
     WalkinSimulationScreenKey = "walkin_simulation",
     WebViewScreenKey = "webview"

     ;

    static {
        // Runs once when the class is initialized, which the JVM completes before any thread can
        // read the field; the result is assigned to screenEnumNamesByType, declared further down,
        // which Java permits because a static block may assign a field by simple name before its
        // declaration but could not read it.
        Map<String, Map<Integer, String>> namesByType = new HashMap<String, Map<Integer, String>>();
        {   Map<Integer, String> enumNames = new HashMap<Integer, String>();
            // These run 1..8, matching PelmeDorOverlayScreenType*.
            enumNames.put(1, "PelmeDorOverlayScreenTypeLinkSuccess");
            enumNames.put(2, "PelmeDorOverlayScreenTypeLinkFailure");
            enumNames.put(3, "PelmeDorOverlayScreenTypeUnlinkConfirm");
            enumNames.put(4, "PelmeDorOverlayScreenTypeUnlinkFailure");
            enumNames.put(5, "PelmeDorOverlayScreenTypeReadyToShop");
            enumNames.put(6, "PelmeDorOverlayScreenTypeReadyToShopUnlink");
            enumNames.put(7, "PelmeDorOverlayScreenTypePostPurchase");
            enumNames.put(8, "PelmeDorOverlayScreenTypeNoReceipt");
            namesByType.put("PelmeDorOverlayScreenType", enumNames);
        }
        {   Map<Integer, String> enumNames = new HashMap<Integer, String>();
            // EmailProvider maps 1 to 4, so 0 has no name here.
            enumNames.put(1, "EmailProviderGmail");
            enumNames.put(2, "EmailProviderOutlook");
            enumNames.put(3, "EmailProviderYahoo");
            enumNames.put(4, "EmailProviderAol");
            namesByType.put("EmailProvider", enumNames);
        }
        {   Map<Integer, String> enumNames = new HashMap<Integer, String>();
            // Filter types here start at 0, unlike the overlay and email groups.
            enumNames.put(0, "FilteredOffersListFilterTypeOfflineOffers");
            enumNames.put(1, "FilteredOffersListFilterTypeOnlineOffers");
            namesByType.put("FilteredOffersListFilterType", enumNames);
        }
        {   Map<Integer, String> enumNames = new HashMap<Integer, String>();
            enumNames.put(0, "FilteredStoresListFilterTypeOfflineStores");
            enumNames.put(1, "FilteredStoresListFilterTypeOnlineStores");
            namesByType.put("FilteredStoresListFilterType", enumNames);
        }
        {   Map<Integer, String> enumNames = new HashMap<Integer, String>();
            enumNames.put(0, "FilteredStoresScreenTypeBuyAndCollect");
            enumNames.put(1, "FilteredStoresScreenTypeWalkin");
            enumNames.put(2, "FilteredStoresScreenTypeScan");
            enumNames.put(3, "FilteredStoresScreenTypeReceipt");
            namesByType.put("FilteredStoresScreenType", enumNames);
        }
        {   Map<Integer, String> enumNames = new HashMap<Integer, String>();
            enumNames.put(0, "MicrophonePermissionScreenModeFirstUse");
            enumNames.put(1, "MicrophonePermissionScreenModeTilePrompt");
            enumNames.put(2, "MicrophonePermissionScreenModePopup");
            enumNames.put(3, "MicrophonePermissionScreenModeWalkinSim");
            namesByType.put("MicrophonePermissionScreenMode", enumNames);
        }
        {   Map<Integer, String> enumNames = new HashMap<Integer, String>();
            enumNames.put(0, "NewUserScanBonusKicksWidgetScreenUseCaseNotRegistered");
            enumNames.put(1, "NewUserScanBonusKicksWidgetScreenUseCaseRegisteredNotInvited");
            enumNames.put(2, "NewUserScanBonusKicksWidgetScreenUseCaseRegisteredAndInvited");
            namesByType.put("NewUserScanBonusKicksWidgetScreenUseCase", enumNames);
        }
        {   Map<Integer, String> enumNames = new HashMap<Integer, String>();
            enumNames.put(0, "RegistrationLoginLaunchReasonNone");
            enumNames.put(1, "RegistrationLoginLaunchReasonFirstUse");
            enumNames.put(2, "RegistrationLoginLaunchReasonInvite");
            enumNames.put(3, "RegistrationLoginLaunchReasonNeueUserScanBonus");
            namesByType.put("RegistrationLoginLaunchReason", enumNames);
        }
        {   Map<Integer, String> screenEnumNames = new HashMap<Integer, String>();
            // This table restates the ScreenEnum constants above by hand; a constant added without
            // its line here gets null back from a name lookup, and a mistyped value puts the two
            // lists out of step.
            screenEnumNames.put(2, "ScreenEnumWebview");
            screenEnumNames.put(9, "ScreenEnumTaldaRo");
            screenEnumNames.put(13, "ScreenEnumProductDetails");
            screenEnumNames.put(14, "ScreenEnumScan");
            screenEnumNames.put(15, "ScreenEnumReportWalkinProblem");
            screenEnumNames.put(17, "ScreenEnumRewardsMall");
            screenEnumNames.put(28, "ScreenEnumBcPostEnrollment");
            screenEnumNames.put(39, "ScreenEnumSettings");
            screenEnumNames.put(51, "ScreenEnumLookbook");
            screenEnumNames.put(56, "ScreenEnumLocationMap");
            screenEnumNames.put(69, "ScreenEnumVerifyPhone");
            screenEnumNames.put(70, "ScreenEnumEnterCode");
            screenEnumNames.put(72, "ScreenEnumBtleDetectorScreen");
            screenEnumNames.put(76, "ScreenEnumFirstUseWelcome");
            screenEnumNames.put(77, "ScreenEnumRedeemedRewardDetails");
            screenEnumNames.put(79, "ScreenEnumFirstUseV2Invite");
            screenEnumNames.put(80, "ScreenEnumRedeemedRewards");
            screenEnumNames.put(83, "ScreenEnumWalkinSimulation");
            screenEnumNames.put(85, "ScreenEnumBrowse");
            screenEnumNames.put(92, "ScreenEnumStoreDetails");
            screenEnumNames.put(97, "ScreenEnumRedeemedRewardEmailConfirmation");
            screenEnumNames.put(98, "ScreenEnumRedeemedRewardConfirmation");
            screenEnumNames.put(99, "ScreenEnumFirstUseV2DealsEducation");
            screenEnumNames.put(100, "ScreenEnumFirstUseV2WalkinEducation");
            screenEnumNames.put(101, "ScreenEnumFirstUseV2RewardsEducation");
            screenEnumNames.put(105, "ScreenEnumTermsOfServiceConfirmation");
            screenEnumNames.put(107, "ScreenEnumBcRules");
            screenEnumNames.put(108, "ScreenEnumMivaNiaScreen");
            screenEnumNames.put(109, "ScreenEnumTutorialHomeScreen");
            screenEnumNames.put(110, "ScreenEnumTutorialDetailsScreen");
            screenEnumNames.put(111, "ScreenEnumLookbooksForLocation");
            screenEnumNames.put(113, "ScreenEnumSaves");
            screenEnumNames.put(114, "ScreenEnumChainList");
            screenEnumNames.put(116, "ScreenEnumAggregateDeals");
            screenEnumNames.put(119, "ScreenEnumScansForLocationV2");
            screenEnumNames.put(120, "ScreenEnumVisaEnrollment");
            screenEnumNames.put(121, "ScreenEnumGenericEnrollment");
            screenEnumNames.put(122, "ScreenEnumLinkPhone");
            screenEnumNames.put(123, "ScreenEnumReceiptScan");
            screenEnumNames.put(124, "ScreenEnumGenericCardLinking");
            screenEnumNames.put(125, "ScreenEnumEditProfile");
            screenEnumNames.put(126, "ScreenEnumFirstUseV3RegistrationIntro");
            screenEnumNames.put(127, "ScreenEnumRegV3");
            screenEnumNames.put(128, "ScreenEnumEmailLoginV3");
            screenEnumNames.put(129, "ScreenEnumLoginPickerV3");
            screenEnumNames.put(130, "ScreenEnumForgotPassword");
            screenEnumNames.put(131, "ScreenEnumRewardDetailsV2");
            screenEnumNames.put(132, "ScreenEnumStoryCard");
            screenEnumNames.put(133, "ScreenEnumFilteredStores");
            screenEnumNames.put(134, "ScreenEnumKicksActivity");
            screenEnumNames.put(135, "ScreenEnumBrandedLookbook");
            screenEnumNames.put(136, "ScreenEnumMikaReceiverTutorial");
            screenEnumNames.put(139, "ScreenEnumCpgCategory");
            screenEnumNames.put(140, "ScreenEnumCpgLocation");
            screenEnumNames.put(141, "ScreenEnumReceiptProductSelector");
            screenEnumNames.put(142, "ScreenEnumHowToWalkIn");
            screenEnumNames.put(144, "ScreenEnumReceiptRulesV2");
            screenEnumNames.put(151, "ScreenEnumKicksActivityReceiptDetails");
            screenEnumNames.put(153, "ScreenEnumKicksActivityReceiptImages");
            screenEnumNames.put(155, "ScreenEnumReceiptStoreSelector");
            screenEnumNames.put(156, "ScreenEnumTemplateOneButton");
            screenEnumNames.put(157, "ScreenEnumTemplateTwoButton");
            screenEnumNames.put(158, "ScreenEnumReceiptScanInstructions");
            screenEnumNames.put(159, "ScreenEnumFirstUseV5Default");
            screenEnumNames.put(160, "ScreenEnumAppboyNewsFeed");
            screenEnumNames.put(163, "ScreenEnumResetPassword");
            screenEnumNames.put(164, "ScreenEnumFilteredStoresList");
            screenEnumNames.put(165, "ScreenEnumFilteredOffersList");
            screenEnumNames.put(166, "ScreenEnumTemplateMultiPanel");
            screenEnumNames.put(168, "ScreenEnumFirstUseNoNetwork");
            screenEnumNames.put(169, "ScreenEnumFirstUseGiftCardPicker");
            screenEnumNames.put(170, "ScreenEnumInvitePromoCode");
            screenEnumNames.put(171, "ScreenEnumFirstUseGenderAndBirthday");
            screenEnumNames.put(172, "ScreenEnumInvitedFriends");
            screenEnumNames.put(173, "ScreenEnumOfferDetails");
            screenEnumNames.put(174, "ScreenEnumVideo");
            screenEnumNames.put(175, "ScreenEnumScanV2");
            screenEnumNames.put(176, "ScreenEnumEarn");
            screenEnumNames.put(177, "ScreenEnumKicksByCategory");
            screenEnumNames.put(178, "ScreenEnumProgrammaticSurvey");
            screenEnumNames.put(179, "ScreenEnumPreSurvey");
            screenEnumNames.put(180, "ScreenEnumPaypalEnterEmailScreen");
            screenEnumNames.put(181, "ScreenEnumPaypalRedemptionSuccessScreen");
            screenEnumNames.put(182, "ScreenEnumActionEducation");
            screenEnumNames.put(183, "ScreenEnumCountdownBonusTutorial");
            screenEnumNames.put(184, "ScreenEnumFirstUsePromoCode");
            screenEnumNames.put(186, "ScreenEnumFirstUseStorePicker");
            screenEnumNames.put(187, "ScreenEnumFirstUseCategoryPicker");
            screenEnumNames.put(188, "ScreenEnumFirstUseVideoTwoButton");
            screenEnumNames.put(189, "ScreenEnumLoginPickerV4");
            screenEnumNames.put(190, "ScreenEnumRegV4");
            screenEnumNames.put(191, "ScreenEnumCountdownBonusScanTutorial");
            screenEnumNames.put(192, "ScreenEnumFirstUseRegistrationBonusIntro");
            screenEnumNames.put(193, "ScreenEnumPhysicalStoreDetails");
            screenEnumNames.put(194, "ScreenEnumChangePasswordV2");
            screenEnumNames.put(195, "ScreenEnumCongratulations");
            screenEnumNames.put(196, "ScreenEnumForgotPasswordV2");
            screenEnumNames.put(197, "ScreenEnumPhoneVerification");
            screenEnumNames.put(198, "ScreenEnumResetPasswordV2");
            screenEnumNames.put(199, "ScreenEnumUserProfile");
            screenEnumNames.put(200, "ScreenEnumInvitePromoCodeV2");
            screenEnumNames.put(201, "ScreenEnumInvitePromoCodeInstructions");
            screenEnumNames.put(202, "ScreenEnumPhoneVerificationEnterPhoneNumber");
            screenEnumNames.put(203, "ScreenEnumPhoneVerificationExperiencingIssues");
            screenEnumNames.put(204, "ScreenEnumPhoneVerificationJustOneMoreStep");
            screenEnumNames.put(205, "ScreenEnumFirstUseBirthday");
            screenEnumNames.put(213, "ScreenEnumSavesV2");
            screenEnumNames.put(220, "ScreenEnumPelmedorDetails");
            screenEnumNames.put(221, "ScreenEnumPelmedorEmailProvider");
            screenEnumNames.put(222, "ScreenEnumPelmedorTos");
            screenEnumNames.put(223, "ScreenEnumPelmedorLogin");
            screenEnumNames.put(224, "ScreenEnumMoburstLetsGo");
            screenEnumNames.put(225, "ScreenEnumMoburstGiftCardSelection");
            screenEnumNames.put(227, "ScreenEnumMoburstGetStarted");
            screenEnumNames.put(228, "ScreenEnumMoburstBirthdate");
            screenEnumNames.put(229, "ScreenEnumMoburstAgePicker");
            screenEnumNames.put(230, "ScreenEnumMoburstTurnOnLocation");
            screenEnumNames.put(232, "ScreenEnumMoburstSignIn");
            screenEnumNames.put(233, "ScreenEnumMoburstPhonePermission");
            screenEnumNames.put(234, "ScreenEnumMoburstUnderage");
            screenEnumNames.put(236, "ScreenEnumMoburstLetsGoV2");
            screenEnumNames.put(237, "ScreenEnumMoburstGiftCardSelectionV2");
            screenEnumNames.put(238, "ScreenEnumMoburstGetStartedV2");
            screenEnumNames.put(239, "ScreenEnumMoburstBirthdateV2");
            screenEnumNames.put(240, "ScreenEnumMoburstAgePickerV2");
            screenEnumNames.put(241, "ScreenEnumMoburstTurnOnLocationV2");
            screenEnumNames.put(243, "ScreenEnumMoburstSignInV2");
            screenEnumNames.put(244, "ScreenEnumMoburstPhonePermissionV2");
            screenEnumNames.put(245, "ScreenEnumMoburstUnderageV2");
            // The ScreenEnum map holds only declared constants, so raw values the constructor
            // uses, such as 251, 255 or 500, come back as null from it.
            namesByType.put("ScreenEnum", screenEnumNames);
        }
        {   Map<Integer, String> enumNames = new HashMap<Integer, String>();
            enumNames.put(0, "TutorialDetailsScreenIdDetailsScreenWalkIn");
            enumNames.put(1, "TutorialDetailsScreenIdDetailsScreenScan");
            enumNames.put(2, "TutorialDetailsScreenIdDetailsScreenPurchases");
            enumNames.put(3, "TutorialDetailsScreenIdDetailsScreenInviteFriends");
            namesByType.put("TutorialDetailsScreenId", enumNames);
        }
        // Only the outer map is wrapped: put or remove on it throws UnsupportedOperationException,
        // while the inner HashMaps built above are stored as they are.
        screenEnumNamesByType = Collections.unmodifiableMap(namesByType);
    }

    // Enum type name -> (value -> constant name)
    public static final Map<String, Map<Integer, String>> screenEnumNamesByType;

    /**
     * Fills the maps with the fixed screen set; getInstance calls it once for the shared instance,
     * but the constructor is public, so each new ScreenRegistry() builds its own independent maps.
     * Entries go in in source order, and where a key or class is put twice the later put replaces
     * the earlier one.
     */
    public ScreenRegistry() {
        // ContentCardNotificationScreen has no keyParams block, so getPrimaryKeyParams returns
        // null for it, as for every class registered without one.
        screenClassByKey.put(BrazeContentCardsScreenKey,          ContentCardNotificationScreen.class);
        keyByScreenClass.put(ContentCardNotificationScreen.class,            BrazeContentCardsScreenKey);
        // 251 is a literal with no ScreenEnum constant, so
        // getScreenEnum(ContentCardNotificationScreen.class) returns 251 while
        // screenEnumNamesByType.get("ScreenEnum").get(251) returns null.
        screenEnumByScreenClass.put(ContentCardNotificationScreen.class,        Integer.valueOf(251));
        // The bell's notification center: its announcements and kicks activity pages.
        screenClassByKey.put(AppboyNewsFeedScreenKey,          NewsFeedScreen.class);
        keyByScreenClass.put(NewsFeedScreen.class,            AppboyNewsFeedScreenKey);
        screenEnumByScreenClass.put(NewsFeedScreen.class,        Integer.valueOf(ScreenEnumAppboyNewsFeed));
        // BuyAndCollectPostEnrollmentScreen is registered without a primary key list.
        screenClassByKey.put(BuyAndCollectPostEnrollmentScreenKey,          BuyAndCollectPostEnrollmentScreen.class);

        keyByScreenClass.put(BuyAndCollectPostEnrollmentScreen.class,            BuyAndCollectPostEnrollmentScreenKey);
        screenEnumByScreenClass.put(BuyAndCollectPostEnrollmentScreen.class,        Integer.valueOf(ScreenEnumBcPostEnrollment));
        screenClassByKey.put(BCRulesScreenKey,          BCRulesScreen.class);

        keyByScreenClass.put(BCRulesScreen.class,            BCRulesScreenKey);
        screenEnumByScreenClass.put(BCRulesScreen.class,        Integer.valueOf(ScreenEnumBcRules));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // Each keyParams block builds a fresh ArrayList, so no two classes share one list
            // object and a change to one class's list leaves the others untouched.
            keyParams.add(LOCATION_ID_PARAM);
            primaryKeyParamsByScreenClass.put(BCRulesScreen.class, keyParams);
        }
        screenClassByKey.put(BrandedLookbookScreenKey,          BrandedLookbookScreen.class);

        keyByScreenClass.put(BrandedLookbookScreen.class,            BrandedLookbookScreenKey);
        screenEnumByScreenClass.put(BrandedLookbookScreen.class,        Integer.valueOf(ScreenEnumBrandedLookbook));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            keyParams.add(STORY_ID_PARAM);
            primaryKeyParamsByScreenClass.put(BrandedLookbookScreen.class, keyParams);
        }
        screenClassByKey.put(BrandedLookbookScreenKeyV2,          BrandedLookbookScreenV2.class);

        keyByScreenClass.put(BrandedLookbookScreenV2.class,            BrandedLookbookScreenKeyV2);
        // 255 has no ScreenEnum constant or name-table entry, unlike BrandedLookbookScreen's 135.
        screenEnumByScreenClass.put(BrandedLookbookScreenV2.class,        Integer.valueOf(255));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // The V2 lookbook is keyed by ad_id while the V1 lookbook above is keyed by story_id.
            keyParams.add(AD_ID_PARAM);
            primaryKeyParamsByScreenClass.put(BrandedLookbookScreenV2.class, keyParams);
        }
        // BROWSE_KEY is public, so outside code can resolve BrowseScreen with
        // getScreenClass(ScreenRegistry.BROWSE_KEY).
        screenClassByKey.put(BROWSE_KEY,          BrowseScreen.class);

        keyByScreenClass.put(BrowseScreen.class,            BROWSE_KEY);
        screenEnumByScreenClass.put(BrowseScreen.class,        Integer.valueOf(ScreenEnumBrowse));
        screenClassByKey.put(NEW_DISCOVER_KEY,          DiscoverFragment.class);

        keyByScreenClass.put(DiscoverFragment.class,            NEW_DISCOVER_KEY);
        // Shares 85 with BrowseScreen; the keys browse and new_discover still tell the two classes
        // apart.
        screenEnumByScreenClass.put(DiscoverFragment.class,        Integer.valueOf(ScreenEnumBrowse));
        screenClassByKey.put(ChainListScreenKey,          ChainListScreen.class);

        keyByScreenClass.put(ChainListScreen.class,            ChainListScreenKey);
        screenEnumByScreenClass.put(ChainListScreen.class,        Integer.valueOf(ScreenEnumChainList));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // The list keeps insertion order, so getPrimaryKeyParams(ChainListScreen.class)
            // returns [chain_id, location_id], the reverse of CpgLocationScreen's order.
            keyParams.add(CHAIN_ID_PARAM_2);
            keyParams.add(LOCATION_ID_PARAM);
            primaryKeyParamsByScreenClass.put(ChainListScreen.class, keyParams);
        }
        screenClassByKey.put(ChangePasswordScreenV2Key,          ChangePasswordScreenV2.class);

        keyByScreenClass.put(ChangePasswordScreenV2.class,            ChangePasswordScreenV2Key);
        screenEnumByScreenClass.put(ChangePasswordScreenV2.class,        Integer.valueOf(ScreenEnumChangePasswordV2));
        screenClassByKey.put(CongratulationsKey,          CongratulationsScreen.class);

        keyByScreenClass.put(CongratulationsScreen.class,            CongratulationsKey);
        screenEnumByScreenClass.put(CongratulationsScreen.class,        Integer.valueOf(ScreenEnumCongratulations));
        screenClassByKey.put(CountdownBonusScanTutorialScreenKey,          CountdownBonusScanTutorialScreen.class);

        keyByScreenClass.put(CountdownBonusScanTutorialScreen.class,            CountdownBonusScanTutorialScreenKey);
        screenEnumByScreenClass.put(CountdownBonusScanTutorialScreen.class,        Integer.valueOf(ScreenEnumCountdownBonusScanTutorial));
        screenClassByKey.put(CountdownBonusTutorialScreenKey,          CountdownBonusTutorialScreen.class);

        keyByScreenClass.put(CountdownBonusTutorialScreen.class,            CountdownBonusTutorialScreenKey);
        screenEnumByScreenClass.put(CountdownBonusTutorialScreen.class,        Integer.valueOf(ScreenEnumCountdownBonusTutorial));
        screenClassByKey.put(CpgCategoryScreenKey,          CPGCategoryScreen.class);

        keyByScreenClass.put(CPGCategoryScreen.class,            CpgCategoryScreenKey);
        screenEnumByScreenClass.put(CPGCategoryScreen.class,        Integer.valueOf(ScreenEnumCpgCategory));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // CPGCategoryScreen's one key parameter is product_hierarchy_id.
            keyParams.add(PRODUCT_HIERARCHY_ID_PARAM);
            primaryKeyParamsByScreenClass.put(CPGCategoryScreen.class, keyParams);
        }
        screenClassByKey.put(CpgLocationScreenKey,          CpgLocationScreen.class);

        keyByScreenClass.put(CpgLocationScreen.class,            CpgLocationScreenKey);
        screenEnumByScreenClass.put(CpgLocationScreen.class,        Integer.valueOf(ScreenEnumCpgLocation));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // CpgLocationScreen lists location_id first, then chain_id.
            keyParams.add(LOCATION_ID_PARAM);
            keyParams.add(CHAIN_ID_PARAM_2);
            primaryKeyParamsByScreenClass.put(CpgLocationScreen.class, keyParams);
        }
        // The key nearby is also NEARBY_KEY's string, so the public constant reaches
        // NearbyStoresScreen.
        screenClassByKey.put(DealsKey,          NearbyStoresScreen.class);

        keyByScreenClass.put(NearbyStoresScreen.class,            DealsKey);
        // NearbyStoresScreen and VirtualStoresScreen both get ScreenEnumEarn (176).
        screenEnumByScreenClass.put(NearbyStoresScreen.class,        Integer.valueOf(ScreenEnumEarn));

        // The key online is also ONLINE_KEY's string.
        screenClassByKey.put(VirtualOfferScreenKey,          VirtualStoresScreen.class);
        keyByScreenClass.put(VirtualStoresScreen.class,            VirtualOfferScreenKey);

        screenEnumByScreenClass.put(VirtualStoresScreen.class,        Integer.valueOf(ScreenEnumEarn));

        // The simple name EmailLoginScreen refers to the registration package's class because of
        // the import at the top.
        screenClassByKey.put(emailLoginScreenKey,          EmailLoginScreen.class);

        keyByScreenClass.put(EmailLoginScreen.class,            emailLoginScreenKey);
        screenEnumByScreenClass.put(EmailLoginScreen.class,        Integer.valueOf(ScreenEnumEmailLoginV3));
        screenClassByKey.put(fEnterCode,          EnterCodeScreen.class);

        keyByScreenClass.put(EnterCodeScreen.class,            fEnterCode);
        screenEnumByScreenClass.put(EnterCodeScreen.class,        Integer.valueOf(ScreenEnumEnterCode));
        // PelmedorDetailsFragment is registered under pelmedor_details with no primary key list.
        screenClassByKey.put(pelmedorDetailsScreenKey,          PelmedorDetailsFragment.class);

        keyByScreenClass.put(PelmedorDetailsFragment.class,            pelmedorDetailsScreenKey);
        screenEnumByScreenClass.put(PelmedorDetailsFragment.class,        Integer.valueOf(ScreenEnumPelmedorDetails));
        // ProviderSelectScreen is what the key pelmedor_email_provider resolves to.
        screenClassByKey.put(pelmedorEmailProviderScreenKey,          ProviderSelectScreen.class);

        keyByScreenClass.put(ProviderSelectScreen.class,            pelmedorEmailProviderScreenKey);
        screenEnumByScreenClass.put(ProviderSelectScreen.class,        Integer.valueOf(ScreenEnumPelmedorEmailProvider));
        // A second class named EmailLoginScreen exists in app.pelmedor; the import already binds
        // the simple name to the registration one, so this one is written with its full package to
        // register it under pelmedor_login.
        screenClassByKey.put(pelmedorLoginKey,          app.pelmedor.EmailLoginScreen.class);

        keyByScreenClass.put(app.pelmedor.EmailLoginScreen.class,            pelmedorLoginKey);
        screenEnumByScreenClass.put(app.pelmedor.EmailLoginScreen.class,        Integer.valueOf(ScreenEnumPelmedorLogin));
        // The key "pelmedor_tos" opens PelmedorProviderFragment.
        screenClassByKey.put(pelmedorTosKey,          PelmedorProviderFragment.class);

        keyByScreenClass.put(PelmedorProviderFragment.class,            pelmedorTosKey);
        screenEnumByScreenClass.put(PelmedorProviderFragment.class,        Integer.valueOf(ScreenEnumPelmedorTos));
        // FilteredOffersScreen gets the filtered offers list value (165) and no primary key list,
        // unlike FilteredStoresListScreen next to it.
        screenClassByKey.put(FilteredOffersListKey,          FilteredOffersScreen.class);

        keyByScreenClass.put(FilteredOffersScreen.class,            FilteredOffersListKey);
        screenEnumByScreenClass.put(FilteredOffersScreen.class,        Integer.valueOf(ScreenEnumFilteredOffersList));
        screenClassByKey.put(FilteredStoresListScreenKey,          FilteredStoresListScreen.class);

        keyByScreenClass.put(FilteredStoresListScreen.class,            FilteredStoresListScreenKey);
        screenEnumByScreenClass.put(FilteredStoresListScreen.class,        Integer.valueOf(ScreenEnumFilteredStoresList));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // filter_type is FilteredStoresListScreen's only key parameter.
            keyParams.add(FILTER_TYPE_PARAM);
            primaryKeyParamsByScreenClass.put(FilteredStoresListScreen.class, keyParams);
        }
        screenClassByKey.put(FilteredStoresScreenKey,          FilteredStoresScreen.class);

        keyByScreenClass.put(FilteredStoresScreen.class,            FilteredStoresScreenKey);
        screenEnumByScreenClass.put(FilteredStoresScreen.class,        Integer.valueOf(ScreenEnumFilteredStores));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // FilteredStoresScreen is keyed by stores_filter_type, not filter_type.
            keyParams.add(STORES_FILTER_TYPE_PARAM);
            primaryKeyParamsByScreenClass.put(FilteredStoresScreen.class, keyParams);
        }
        // BirthdateScreen is registered under first_use_birthday with ScreenEnumFirstUseBirthday
        // (205).
        screenClassByKey.put(firstUseBirthdayScreenKey,          BirthdateScreen.class);

        keyByScreenClass.put(BirthdateScreen.class,            firstUseBirthdayScreenKey);
        screenEnumByScreenClass.put(BirthdateScreen.class,        Integer.valueOf(ScreenEnumFirstUseBirthday));
        screenClassByKey.put(FirstUseCategoryPickerScreenKey,          FirstUseCategoryPickerScreen.class);

        keyByScreenClass.put(FirstUseCategoryPickerScreen.class,            FirstUseCategoryPickerScreenKey);
        screenEnumByScreenClass.put(FirstUseCategoryPickerScreen.class,        Integer.valueOf(ScreenEnumFirstUseCategoryPicker));
        screenClassByKey.put(FirstUseGenderAndBirthdayScreenKey,          FirstUseGenderAndBirthdayScreen.class);

        keyByScreenClass.put(FirstUseGenderAndBirthdayScreen.class,            FirstUseGenderAndBirthdayScreenKey);
        screenEnumByScreenClass.put(FirstUseGenderAndBirthdayScreen.class,        Integer.valueOf(ScreenEnumFirstUseGenderAndBirthday));
        screenClassByKey.put(FirstUseGiftCardPickerScreenKey,          FirstUseGiftCardPickerScreen.class);

        keyByScreenClass.put(FirstUseGiftCardPickerScreen.class,            FirstUseGiftCardPickerScreenKey);
        screenEnumByScreenClass.put(FirstUseGiftCardPickerScreen.class,        Integer.valueOf(ScreenEnumFirstUseGiftCardPicker));
        screenClassByKey.put(FirstUseNoNetworkScreenKey,          FirstUseNoNetworkScreen.class);

        keyByScreenClass.put(FirstUseNoNetworkScreen.class,            FirstUseNoNetworkScreenKey);
        screenEnumByScreenClass.put(FirstUseNoNetworkScreen.class,        Integer.valueOf(ScreenEnumFirstUseNoNetwork));
        screenClassByKey.put(FirstUsePromoCodeScreenKey,          FirstUsePromoCodeScreen.class);

        keyByScreenClass.put(FirstUsePromoCodeScreen.class,            FirstUsePromoCodeScreenKey);
        screenEnumByScreenClass.put(FirstUsePromoCodeScreen.class,        Integer.valueOf(ScreenEnumFirstUsePromoCode));
        screenClassByKey.put(FirstUseBonusIntroScreenKey,          FirstUseBonusIntroScreen.class);

        keyByScreenClass.put(FirstUseBonusIntroScreen.class,            FirstUseBonusIntroScreenKey);
        screenEnumByScreenClass.put(FirstUseBonusIntroScreen.class,        Integer.valueOf(ScreenEnumFirstUseRegistrationBonusIntro));
        screenClassByKey.put(FirstUseStorePickerScreenKey,          FirstUseStorePickerScreen.class);

        keyByScreenClass.put(FirstUseStorePickerScreen.class,            FirstUseStorePickerScreenKey);
        screenEnumByScreenClass.put(FirstUseStorePickerScreen.class,        Integer.valueOf(ScreenEnumFirstUseStorePicker));
        screenClassByKey.put(DealsEducationScreenKey,          DealsEducationScreen.class);

        keyByScreenClass.put(DealsEducationScreen.class,            DealsEducationScreenKey);
        screenEnumByScreenClass.put(DealsEducationScreen.class,        Integer.valueOf(ScreenEnumFirstUseV2DealsEducation));
        // The key in fInviteKey is first_use_v2_invite.
        screenClassByKey.put(fInviteKey,          FirstUseInviteScreen.class);

        keyByScreenClass.put(FirstUseInviteScreen.class,            fInviteKey);
        screenEnumByScreenClass.put(FirstUseInviteScreen.class,        Integer.valueOf(ScreenEnumFirstUseV2Invite));
        screenClassByKey.put(RewardsEducationScreenKey,          RewardsEducationScreen.class);

        keyByScreenClass.put(RewardsEducationScreen.class,            RewardsEducationScreenKey);
        screenEnumByScreenClass.put(RewardsEducationScreen.class,        Integer.valueOf(ScreenEnumFirstUseV2RewardsEducation));
        screenClassByKey.put(WalkInEducationScreenKey,          WalkInEducationScreen.class);

        keyByScreenClass.put(WalkInEducationScreen.class,            WalkInEducationScreenKey);
        screenEnumByScreenClass.put(WalkInEducationScreen.class,        Integer.valueOf(ScreenEnumFirstUseV2WalkinEducation));
        screenClassByKey.put(RegistrationIntroScreenKey,          RegistrationIntroScreen.class);

        keyByScreenClass.put(RegistrationIntroScreen.class,            RegistrationIntroScreenKey);
        screenEnumByScreenClass.put(RegistrationIntroScreen.class,        Integer.valueOf(ScreenEnumFirstUseV3RegistrationIntro));
        screenClassByKey.put(FirstUseDefaultScreenKey,          FirstUseDefaultScreen.class);

        keyByScreenClass.put(FirstUseDefaultScreen.class,            FirstUseDefaultScreenKey);
        screenEnumByScreenClass.put(FirstUseDefaultScreen.class,        Integer.valueOf(ScreenEnumFirstUseV5Default));
        screenClassByKey.put(FirstUseVideoTwoButtonScreenKey,          FirstUseVideoTwoButtonScreen.class);

        keyByScreenClass.put(FirstUseVideoTwoButtonScreen.class,            FirstUseVideoTwoButtonScreenKey);
        screenEnumByScreenClass.put(FirstUseVideoTwoButtonScreen.class,        Integer.valueOf(ScreenEnumFirstUseVideoTwoButton));
        screenClassByKey.put(FirstUseWelcomeScreenKey,          FirstUseWelcomeScreen.class);

        keyByScreenClass.put(FirstUseWelcomeScreen.class,            FirstUseWelcomeScreenKey);
        screenEnumByScreenClass.put(FirstUseWelcomeScreen.class,        Integer.valueOf(ScreenEnumFirstUseWelcome));
        screenClassByKey.put(ForgotPasswordScreenKey,          ForgotPasswordScreen.class);

        keyByScreenClass.put(ForgotPasswordScreen.class,            ForgotPasswordScreenKey);
        screenEnumByScreenClass.put(ForgotPasswordScreen.class,        Integer.valueOf(ScreenEnumForgotPassword));

        screenClassByKey.put(ForgotPasswordScreenV2Key,          ForgotPasswordScreenV2.class);
        keyByScreenClass.put(ForgotPasswordScreenV2.class,            ForgotPasswordScreenV2Key);

        screenEnumByScreenClass.put(ForgotPasswordScreenV2.class,        Integer.valueOf(ScreenEnumForgotPasswordV2));

        // BuyAndCollectEnrollScreen goes under generic_enrollment; the field
        // BuyAndCollectScreenKey instead holds visa_enrollment and is used for
        // VisaCardEnrollmentScreen near the end.
        screenClassByKey.put(BNC_ENROLLMENT_KEY,          BuyAndCollectEnrollScreen.class);
        keyByScreenClass.put(BuyAndCollectEnrollScreen.class,            BNC_ENROLLMENT_KEY);
        screenEnumByScreenClass.put(BuyAndCollectEnrollScreen.class,        Integer.valueOf(ScreenEnumGenericEnrollment));

        screenClassByKey.put(BNC_CARD_LINKING_KEY,          GenericCardLinkingScreen.class);
        keyByScreenClass.put(GenericCardLinkingScreen.class,            BNC_CARD_LINKING_KEY);
        screenEnumByScreenClass.put(GenericCardLinkingScreen.class,        Integer.valueOf(ScreenEnumGenericCardLinking));

        // HowToWalkInScreen is named through its walkin package rather than imported.
        screenClassByKey.put(HowToWalkInScreenKey,          walkin.HowToWalkInScreen.class);
        keyByScreenClass.put(walkin.HowToWalkInScreen.class,            HowToWalkInScreenKey);
        screenEnumByScreenClass.put(walkin.HowToWalkInScreen.class,        Integer.valueOf(ScreenEnumHowToWalkIn));

        screenClassByKey.put(InvitePromoCodeScreenKey,          InvitePromoCodeScreen.class);
        keyByScreenClass.put(InvitePromoCodeScreen.class,            InvitePromoCodeScreenKey);
        // InvitePromoCodeScreen is registered under invite_promo_code_v3 with the literal 250,
        // which has no ScreenEnum constant here.
        screenEnumByScreenClass.put(InvitePromoCodeScreen.class,        Integer.valueOf(250));
        screenClassByKey.put(PendingInvitesScreenKey,          com.melmetro.app.friends.PendingInvitesScreen.class);
        keyByScreenClass.put(com.melmetro.app.friends.PendingInvitesScreen.class,            PendingInvitesScreenKey);
        // The enum value for PendingInvitesScreen, and below for CompletedInvitesScreen and
        // ShoppingListsScreen, comes from constants in com.melmetro.app.screens.ScreenInfo, not
        // from this class.
        screenEnumByScreenClass.put(com.melmetro.app.friends.PendingInvitesScreen.class,        Integer.valueOf(com.melmetro.app.screens.ScreenInfo.ScreenEnumPendingInvites));
        screenClassByKey.put(CompletedInvitesScreenKey,          com.melmetro.app.friends.CompletedInvitesScreen.class);
        keyByScreenClass.put(com.melmetro.app.friends.CompletedInvitesScreen.class,            CompletedInvitesScreenKey);
        screenEnumByScreenClass.put(com.melmetro.app.friends.CompletedInvitesScreen.class,        Integer.valueOf(com.melmetro.app.screens.ScreenInfo.ScreenEnumCompletedInvites));

        screenClassByKey.put(KicksActivityScreenKey,          KicksActivityScreen.class);
        keyByScreenClass.put(KicksActivityScreen.class,            KicksActivityScreenKey);
        screenEnumByScreenClass.put(KicksActivityScreen.class,        Integer.valueOf(ScreenEnumKicksActivity));

        // The key kicks_activity_receipt_details resolves to FeedFragment.
        screenClassByKey.put(KicksActivityReceiptDetailsScreenKey,          FeedFragment.class);
        keyByScreenClass.put(FeedFragment.class,            KicksActivityReceiptDetailsScreenKey);
        screenEnumByScreenClass.put(FeedFragment.class,        Integer.valueOf(ScreenEnumKicksActivityReceiptDetails));

        screenClassByKey.put(KicksActivityReceiptImagesScreenKey,          KicksActivityReceiptImagesScreen.class);
        keyByScreenClass.put(KicksActivityReceiptImagesScreen.class,            KicksActivityReceiptImagesScreenKey);
        screenEnumByScreenClass.put(KicksActivityReceiptImagesScreen.class,        Integer.valueOf(ScreenEnumKicksActivityReceiptImages));

        screenClassByKey.put(KicksByCategoryScreenKey,          KicksByCategoryScreen.class);
        keyByScreenClass.put(KicksByCategoryScreen.class,            KicksByCategoryScreenKey);
        screenEnumByScreenClass.put(KicksByCategoryScreen.class,        Integer.valueOf(ScreenEnumKicksByCategory));
        
        // The key kicks_center_screen resolves to MivaNiaScreen.
        screenClassByKey.put(MivaNiaScreenKey,          MivaNiaScreen.class);

        keyByScreenClass.put(MivaNiaScreen.class,            MivaNiaScreenKey);
        screenEnumByScreenClass.put(MivaNiaScreen.class,        Integer.valueOf(ScreenEnumMivaNiaScreen));
        screenClassByKey.put(LocationMapScreenKey,          LocationMapScreen.class);
        keyByScreenClass.put(LocationMapScreen.class,            LocationMapScreenKey);
        screenEnumByScreenClass.put(LocationMapScreen.class,        Integer.valueOf(ScreenEnumLocationMap));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // LocationMapScreen's key list is [district_id, location_id, chain_id] in this order.
            keyParams.add(DISTRICT_ID_PARAM);
            keyParams.add(LOCATION_ID_PARAM);
            keyParams.add(CHAIN_ID_PARAM);
            primaryKeyParamsByScreenClass.put(LocationMapScreen.class, keyParams);
        }        
        // LoginPickerScreen sits under login_picker_v3; the v4 key below resolves to LoginScreen.
        screenClassByKey.put(LoginPickerScreenKey,          LoginPickerScreen.class);        
        keyByScreenClass.put(LoginPickerScreen.class,            LoginPickerScreenKey);        
        screenEnumByScreenClass.put(LoginPickerScreen.class,        Integer.valueOf(ScreenEnumLoginPickerV3));
        screenClassByKey.put(LoginScreenKey,          LoginScreen.class);
        keyByScreenClass.put(LoginScreen.class,            LoginScreenKey);
        screenEnumByScreenClass.put(LoginScreen.class,        Integer.valueOf(ScreenEnumLoginPickerV4));
        
        
        // The key stories_for_location resolves to LookbooksForLocationScreen.
        screenClassByKey.put(LOOKBOOKS_KEY,          LookbooksForLocationScreen.class);
        keyByScreenClass.put(LookbooksForLocationScreen.class,            LOOKBOOKS_KEY);
        screenEnumByScreenClass.put(LookbooksForLocationScreen.class,        Integer.valueOf(ScreenEnumLookbooksForLocation));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            keyParams.add(LOCATION_ID_PARAM);
            primaryKeyParamsByScreenClass.put(LookbooksForLocationScreen.class, keyParams);
        }
        screenClassByKey.put(LookbookScreenKey,          LookbookScreen.class);
        keyByScreenClass.put(LookbookScreen.class,        LookbookScreenKey);
        screenEnumByScreenClass.put(LookbookScreen.class, Integer.valueOf(ScreenEnumLookbook));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // LookbookScreen is keyed by story_id then user_list_id.
            keyParams.add(STORY_ID_PARAM);
            keyParams.add(USER_LIST_ID_PARAM);
            primaryKeyParamsByScreenClass.put(LookbookScreen.class, keyParams);
        }
        screenClassByKey.put(MoburstAgePickerScreenKey,          MoburstAgePickerScreen.class);
        keyByScreenClass.put(MoburstAgePickerScreen.class,            MoburstAgePickerScreenKey);
        screenEnumByScreenClass.put(MoburstAgePickerScreen.class,        Integer.valueOf(ScreenEnumMoburstAgePicker));
        screenClassByKey.put(MoburstBirthdateScreenKey,          MoburstBirthdateScreen.class);
        keyByScreenClass.put(MoburstBirthdateScreen.class,            MoburstBirthdateScreenKey);
        screenEnumByScreenClass.put(MoburstBirthdateScreen.class,        Integer.valueOf(ScreenEnumMoburstBirthdate));
        screenClassByKey.put(MoburstGetStartedScreenKey,          MoburstGetStartedScreen.class);
        keyByScreenClass.put(MoburstGetStartedScreen.class,            MoburstGetStartedScreenKey);
        screenEnumByScreenClass.put(MoburstGetStartedScreen.class,        Integer.valueOf(ScreenEnumMoburstGetStarted));
        screenClassByKey.put(MoburstGiftCardSelectionScreenKey,          MoburstGiftCardSelectionScreen.class);
        keyByScreenClass.put(MoburstGiftCardSelectionScreen.class,            MoburstGiftCardSelectionScreenKey);
        screenEnumByScreenClass.put(MoburstGiftCardSelectionScreen.class,        Integer.valueOf(ScreenEnumMoburstGiftCardSelection));
        screenClassByKey.put(MoburstLetsGoScreenKey,          MoburstLetsGoScreen.class);
        keyByScreenClass.put(MoburstLetsGoScreen.class,            MoburstLetsGoScreenKey);
        screenEnumByScreenClass.put(MoburstLetsGoScreen.class,        Integer.valueOf(ScreenEnumMoburstLetsGo));
        // The key moburst_phone_permission resolves to PhonePermissionScreen.
        screenClassByKey.put(phonePermissionScreenKey,          PhonePermissionScreen.class);
        keyByScreenClass.put(PhonePermissionScreen.class,            phonePermissionScreenKey);
        screenEnumByScreenClass.put(PhonePermissionScreen.class,        Integer.valueOf(ScreenEnumMoburstPhonePermission));
        screenClassByKey.put(MoburstSignInScreenKey,          MoburstSignInScreen.class);
        keyByScreenClass.put(MoburstSignInScreen.class,            MoburstSignInScreenKey);
        screenEnumByScreenClass.put(MoburstSignInScreen.class,        Integer.valueOf(ScreenEnumMoburstSignIn));
        screenClassByKey.put(MoburstTurnOnLocationScreenKey,          MoburstTurnOnLocationScreen.class);
        keyByScreenClass.put(MoburstTurnOnLocationScreen.class,            MoburstTurnOnLocationScreenKey);
        screenEnumByScreenClass.put(MoburstTurnOnLocationScreen.class,        Integer.valueOf(ScreenEnumMoburstTurnOnLocation));
        // MoburstNotificationScreen goes under moburst_pns with the literal 231, which falls
        // between the 230 and 232 constants and has no name in the table.
        screenClassByKey.put(MoburstPnsScreenKey,          MoburstNotificationScreen.class);
        keyByScreenClass.put(MoburstNotificationScreen.class,            MoburstPnsScreenKey);
        screenEnumByScreenClass.put(MoburstNotificationScreen.class,        Integer.valueOf(231));
        screenClassByKey.put(UnderageScreenKey,          UnderageScreen.class);
        keyByScreenClass.put(UnderageScreen.class,            UnderageScreenKey);
        screenEnumByScreenClass.put(UnderageScreen.class,        Integer.valueOf(ScreenEnumMoburstUnderage));

        screenClassByKey.put(UserMenuScreenKey,          UserMenuScreen.class);
        keyByScreenClass.put(UserMenuScreen.class,            UserMenuScreenKey);
        // UserMenuScreen gets the literal 248 and UserSettingsScreen below gets 249; neither value
        // has a ScreenEnum constant.
        screenEnumByScreenClass.put(UserMenuScreen.class,        Integer.valueOf(248));
        screenClassByKey.put(UserSettingsScreenKey,          UserSettingsScreen.class);
        keyByScreenClass.put(UserSettingsScreen.class,            UserSettingsScreenKey);
        screenEnumByScreenClass.put(UserSettingsScreen.class,        Integer.valueOf(249));
        screenClassByKey.put(OfferDetailsKey,          OfferDetailsScreen.class);

        keyByScreenClass.put(OfferDetailsScreen.class,            OfferDetailsKey);
        screenEnumByScreenClass.put(OfferDetailsScreen.class,        Integer.valueOf(ScreenEnumOfferDetails));
        screenClassByKey.put(OfferDetailsScreenV2Key,          OfferDetailsScreenV2.class);

        keyByScreenClass.put(OfferDetailsScreenV2.class,            OfferDetailsScreenV2Key);
        // OfferDetailsScreenV2 shares ScreenEnumOfferDetails (173) with OfferDetailsScreen.
        screenEnumByScreenClass.put(OfferDetailsScreenV2.class,        Integer.valueOf(ScreenEnumOfferDetails));
        screenClassByKey.put(PaypalEnterEmailScreenKey,          PayPalEnterEmailScreen.class);

        keyByScreenClass.put(PayPalEnterEmailScreen.class,            PaypalEnterEmailScreenKey);
        screenEnumByScreenClass.put(PayPalEnterEmailScreen.class,        Integer.valueOf(ScreenEnumPaypalEnterEmailScreen));
        // The key paypal_redemption_success_screen resolves to OverlaySuccessScreen.
        screenClassByKey.put(PaypalRedemptionSuccessScreenKey,          OverlaySuccessScreen.class);

        keyByScreenClass.put(OverlaySuccessScreen.class,            PaypalRedemptionSuccessScreenKey);
        screenEnumByScreenClass.put(OverlaySuccessScreen.class,        Integer.valueOf(ScreenEnumPaypalRedemptionSuccessScreen));
        screenClassByKey.put(PhoneVerificationEnterPhoneNumberScreenKey,          PhoneVerificationEnterPhoneNumberScreen.class);
        keyByScreenClass.put(PhoneVerificationEnterPhoneNumberScreen.class,            PhoneVerificationEnterPhoneNumberScreenKey);
        screenEnumByScreenClass.put(PhoneVerificationEnterPhoneNumberScreen.class,        Integer.valueOf(ScreenEnumPhoneVerificationEnterPhoneNumber));
        screenClassByKey.put(PhoneVerificationExperiencingIssuesScreenKey,          PhoneVerificationExperiencingIssuesScreen.class);
        keyByScreenClass.put(PhoneVerificationExperiencingIssuesScreen.class,            PhoneVerificationExperiencingIssuesScreenKey);
        screenEnumByScreenClass.put(PhoneVerificationExperiencingIssuesScreen.class,        Integer.valueOf(ScreenEnumPhoneVerificationExperiencingIssues));
        screenClassByKey.put(PhoneVerificationJustOneMoreStepScreenKey,          PhoneVerificationJustOneMoreStepScreen.class);
        keyByScreenClass.put(PhoneVerificationJustOneMoreStepScreen.class,            PhoneVerificationJustOneMoreStepScreenKey);
        screenEnumByScreenClass.put(PhoneVerificationJustOneMoreStepScreen.class,        Integer.valueOf(ScreenEnumPhoneVerificationJustOneMoreStep));
        // The key phone_verification resolves to VerifyCodeScreen.
        screenClassByKey.put(verifyCodeScreenKey,          VerifyCodeScreen.class);

        keyByScreenClass.put(VerifyCodeScreen.class,            verifyCodeScreenKey);
        screenEnumByScreenClass.put(VerifyCodeScreen.class,        Integer.valueOf(ScreenEnumPhoneVerification));

        screenClassByKey.put(PhysicalStoreDetailsKey,          PhysicalStoreDetailsScreen.class);

        keyByScreenClass.put(PhysicalStoreDetailsScreen.class,            PhysicalStoreDetailsKey);
        screenEnumByScreenClass.put(PhysicalStoreDetailsScreen.class,        Integer.valueOf(ScreenEnumPhysicalStoreDetails));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            keyParams.add(LOCATION_ID_PARAM);
            primaryKeyParamsByScreenClass.put(PhysicalStoreDetailsScreen.class, keyParams);
        }        
        screenClassByKey.put(ProductDetailsKey,          ProductDetailsScreen.class);
        keyByScreenClass.put(ProductDetailsScreen.class,            ProductDetailsKey);
        screenEnumByScreenClass.put(ProductDetailsScreen.class,        Integer.valueOf(ScreenEnumProductDetails));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // product_id is ProductDetailsScreen's only key parameter.
            keyParams.add(PRODUCT_ID_PARAM);
            primaryKeyParamsByScreenClass.put(ProductDetailsScreen.class, keyParams);
        }
        // SurveyScreen has no primary key list.
        screenClassByKey.put(ProgrammaticSurveyScreenKey,          SurveyScreen.class);
        keyByScreenClass.put(SurveyScreen.class,            ProgrammaticSurveyScreenKey);

        screenEnumByScreenClass.put(SurveyScreen.class,        Integer.valueOf(ScreenEnumProgrammaticSurvey));
        // The field product_selector holds receipt_product_selector.
        screenClassByKey.put(product_selector,          ProductSelectorScreen.class);
        keyByScreenClass.put(ProductSelectorScreen.class,            product_selector);
        screenEnumByScreenClass.put(ProductSelectorScreen.class,        Integer.valueOf(ScreenEnumReceiptProductSelector));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            keyParams.add(LOCATION_ID_PARAM);
            primaryKeyParamsByScreenClass.put(ProductSelectorScreen.class, keyParams);
        }
        screenClassByKey.put(ReceiptRulesV2ScreenKey,          ReceiptRulesScreen.class);
        keyByScreenClass.put(ReceiptRulesScreen.class,            ReceiptRulesV2ScreenKey);        
        screenEnumByScreenClass.put(ReceiptRulesScreen.class,        Integer.valueOf(ScreenEnumReceiptRulesV2));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // ReceiptRulesScreen is keyed by location_id then chain_id.
            keyParams.add(LOCATION_ID_PARAM);
            keyParams.add(CHAIN_ID_PARAM_2);
            primaryKeyParamsByScreenClass.put(ReceiptRulesScreen.class, keyParams);
        }        
        screenClassByKey.put(ReceiptScanKey,          ReceiptScanScreen.class);        
        keyByScreenClass.put(ReceiptScanScreen.class,            ReceiptScanKey);        
        screenEnumByScreenClass.put(ReceiptScanScreen.class,        Integer.valueOf(ScreenEnumReceiptScan));
        screenClassByKey.put(ReceiptScanInstructionsScreenKey,          ReceiptScanInstructionsScreen.class);
        keyByScreenClass.put(ReceiptScanInstructionsScreen.class,            ReceiptScanInstructionsScreenKey);
        screenEnumByScreenClass.put(ReceiptScanInstructionsScreen.class,        Integer.valueOf(ScreenEnumReceiptScanInstructions));
        // The key receipt_store_selector resolves to StoreSelectorScreen.
        screenClassByKey.put(ReceiptStoreSelectorScreenKey,          StoreSelectorScreen.class);
        keyByScreenClass.put(StoreSelectorScreen.class,            ReceiptStoreSelectorScreenKey);
        screenEnumByScreenClass.put(StoreSelectorScreen.class,        Integer.valueOf(ScreenEnumReceiptStoreSelector));
        // The key redeemed_rewards resolves to RewardsScreen.
        screenClassByKey.put(redeemedRewardsScreenKey,          RewardsScreen.class);
        keyByScreenClass.put(RewardsScreen.class,            redeemedRewardsScreenKey);
        screenEnumByScreenClass.put(RewardsScreen.class,        Integer.valueOf(ScreenEnumRedeemedRewards));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // RewardsScreen's list is [used_rewards, chain_id].
            keyParams.add(USED_REWARDS_PARAM);
            keyParams.add(CHAIN_ID_PARAM);
            primaryKeyParamsByScreenClass.put(RewardsScreen.class, keyParams);
        }

        // RewardConfirmationScreen is registered without a primary key list.
        screenClassByKey.put(redeemedRewardConfirmationScreenKey,          RewardConfirmationScreen.class);
        keyByScreenClass.put(RewardConfirmationScreen.class,            redeemedRewardConfirmationScreenKey);


        screenEnumByScreenClass.put(RewardConfirmationScreen.class,        Integer.valueOf(ScreenEnumRedeemedRewardConfirmation));
        screenClassByKey.put(redeemedRewardDetailsScreenKey,          RedeemedRewardDetailsScreen.class);
        keyByScreenClass.put(RedeemedRewardDetailsScreen.class,            redeemedRewardDetailsScreenKey);
        screenEnumByScreenClass.put(RedeemedRewardDetailsScreen.class,        Integer.valueOf(ScreenEnumRedeemedRewardDetails));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            keyParams.add(REDEEMED_REWARD_ID_PARAM);
            keyParams.add(REDEEMED_REWARD_ENTITY_KEY_PARAM);
            primaryKeyParamsByScreenClass.put(RedeemedRewardDetailsScreen.class, keyParams);
        }
        // The key redeemed_reward_email_confirmation resolves to RewardCardScreen.
        screenClassByKey.put(redeemedRewardEmailConfirmationScreenKey,          RewardCardScreen.class);
        keyByScreenClass.put(RewardCardScreen.class,            redeemedRewardEmailConfirmationScreenKey);
        screenEnumByScreenClass.put(RewardCardScreen.class,        Integer.valueOf(ScreenEnumRedeemedRewardEmailConfirmation));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // REWARD_ID_PARAM_3 and DENOMINATION_ID_PARAM_3 hold reward_id and denomination_id.
            keyParams.add(REWARD_ID_PARAM_3);
            keyParams.add(DENOMINATION_ID_PARAM_3);
            primaryKeyParamsByScreenClass.put(RewardCardScreen.class, keyParams);
        }
        // The key reg_v3 resolves to RegistrationScreen.
        screenClassByKey.put(registrationLoginScreenKey,          RegistrationScreen.class);
        keyByScreenClass.put(RegistrationScreen.class,            registrationLoginScreenKey);
        screenEnumByScreenClass.put(RegistrationScreen.class,        Integer.valueOf(ScreenEnumRegV3));
        screenClassByKey.put(RegisterScreenV4Key,          RegisterScreen.class);
        keyByScreenClass.put(RegisterScreen.class,            RegisterScreenV4Key);
        screenEnumByScreenClass.put(RegisterScreen.class,        Integer.valueOf(ScreenEnumRegV4));
        screenClassByKey.put(ReportWalkInProblemScreenKey,          ReportWalkinProblemScreen.class);
        keyByScreenClass.put(ReportWalkinProblemScreen.class,            ReportWalkInProblemScreenKey);
        screenEnumByScreenClass.put(ReportWalkinProblemScreen.class,        Integer.valueOf(ScreenEnumReportWalkinProblem));
        // The public RESET_PASSWORD_KEY registers ResetPasswordScreen.
        screenClassByKey.put(RESET_PASSWORD_KEY,          ResetPasswordScreen.class);
        keyByScreenClass.put(ResetPasswordScreen.class,            RESET_PASSWORD_KEY);
        screenEnumByScreenClass.put(ResetPasswordScreen.class,        Integer.valueOf(ScreenEnumResetPassword));
        // ResetPasswordScreenKey holds reset_password_v2 and registers ResetPasswordScreen2.
        screenClassByKey.put(ResetPasswordScreenKey,          ResetPasswordScreen2.class);
        keyByScreenClass.put(ResetPasswordScreen2.class,            ResetPasswordScreenKey);
        screenEnumByScreenClass.put(ResetPasswordScreen2.class,        Integer.valueOf(ScreenEnumResetPasswordV2));
        screenClassByKey.put(rewards_mall,          RewardsMallScreen.class);
        keyByScreenClass.put(RewardsMallScreen.class,            rewards_mall);
        screenEnumByScreenClass.put(RewardsMallScreen.class,        Integer.valueOf(ScreenEnumRewardsMall));
        screenClassByKey.put(RewardDetailsScreenKey,          RewardDetailsV2Screen.class);
        // A second key for the same class; it goes only into the forward map, so
        // getScreenClass("reward_details_v3") returns RewardDetailsV2Screen while getScreenKey for
        // that class returns reward_details_v2.
        screenClassByKey.put( RewardDetailsScreenNewKey , RewardDetailsV2Screen.class);
        keyByScreenClass.put(RewardDetailsV2Screen.class,            RewardDetailsScreenKey);
        screenEnumByScreenClass.put(RewardDetailsV2Screen.class,        Integer.valueOf(ScreenEnumRewardDetailsV2));

        {   ArrayList<String> keyParams = new ArrayList<String>();
            // reward_id is RewardDetailsV2Screen's only key parameter.
            keyParams.add(REWARD_ID_PARAM);
            primaryKeyParamsByScreenClass.put(RewardDetailsV2Screen.class, keyParams);
        }
        // The key reward_picker resolves to TaldaRoScreen.
        screenClassByKey.put(TaldaRoScreenKey,          TaldaRoScreen.class);
        keyByScreenClass.put(TaldaRoScreen.class,            TaldaRoScreenKey);
        screenEnumByScreenClass.put(TaldaRoScreen.class,        Integer.valueOf(ScreenEnumTaldaRo));
        screenClassByKey.put(SAVED_KEY,          SavesScreen.class);
        keyByScreenClass.put(SavesScreen.class,            SAVED_KEY);
        screenEnumByScreenClass.put(SavesScreen.class,        Integer.valueOf(ScreenEnumSaves));
        // The lists tab (home's "lists" context) creates its screen by this key.
        screenClassByKey.put("shopping_lists",          com.melmetro.app.shoppinglists.ShoppingListsScreen.class);
        // The key is a bare literal with no constant, so changing it means changing both literals
        // to keep the forward and reverse maps in step.
        keyByScreenClass.put(com.melmetro.app.shoppinglists.ShoppingListsScreen.class,            "shopping_lists");
        screenEnumByScreenClass.put(com.melmetro.app.shoppinglists.ShoppingListsScreen.class,        Integer.valueOf(com.melmetro.app.screens.ScreenInfo.ScreenEnumShoppingLists));
        screenClassByKey.put(AggregateDealsScreenKey,          AggregateDealsScreen.class);
        keyByScreenClass.put(AggregateDealsScreen.class,            AggregateDealsScreenKey);
        screenEnumByScreenClass.put(AggregateDealsScreen.class,        Integer.valueOf(ScreenEnumAggregateDeals));
        // The key saves_v2 resolves to SaveScreen from the ui.saves package.
        screenClassByKey.put(SavesScreenV2Key,          SaveScreen.class);
        keyByScreenClass.put(SaveScreen.class,            SavesScreenV2Key);
        screenEnumByScreenClass.put(SaveScreen.class,        Integer.valueOf(ScreenEnumSavesV2));
        screenClassByKey.put(ScansForLocationScreenV2Key,          ScansForLocationScreenV2.class);
        keyByScreenClass.put(ScansForLocationScreenV2.class,            ScansForLocationScreenV2Key);
        {   ArrayList<String> keyParams = new ArrayList<String>();
            keyParams.add(LOCATION_ID_PARAM);
            primaryKeyParamsByScreenClass.put(ScansForLocationScreenV2.class, keyParams);
        }
        // This enum put follows the key list instead of preceding it; the four maps are
        // independent, so the order has no effect.
        screenEnumByScreenClass.put(ScansForLocationScreenV2.class,        Integer.valueOf(ScreenEnumScansForLocationV2));
        screenClassByKey.put(ScanScreenKey,          ScanScreen.class);
        keyByScreenClass.put(ScanScreen.class,            ScanScreenKey);
        screenEnumByScreenClass.put(ScanScreen.class,        Integer.valueOf(ScreenEnumScan));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            keyParams.add(PRODUCT_FAMILY_ID_PARAM);
            primaryKeyParamsByScreenClass.put(ScanScreen.class, keyParams);
        }

        screenClassByKey.put(SingleImageScreenKey,          SingleImageCaptureScreen.class);
        keyByScreenClass.put(SingleImageCaptureScreen.class,            SingleImageScreenKey);
        // 500 has no ScreenEnum constant and no name-table entry.
        screenEnumByScreenClass.put(SingleImageCaptureScreen.class,   Integer.valueOf(500));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // SingleImageCaptureScreen shares product_family_id as its key with ScanScreen.
            keyParams.add(PRODUCT_FAMILY_ID_PARAM);
            primaryKeyParamsByScreenClass.put(SingleImageCaptureScreen.class, keyParams);
        }
        screenClassByKey.put(StoreDetailsScreenKey,          StoreDetailsScreen.class);
        keyByScreenClass.put(StoreDetailsScreen.class,            StoreDetailsScreenKey);
        screenEnumByScreenClass.put(StoreDetailsScreen.class,        Integer.valueOf(ScreenEnumStoreDetails));

        {   ArrayList<String> keyParams = new ArrayList<String>();
            // StoreDetailsScreen is keyed by location_id alone.
            keyParams.add(LOCATION_ID_PARAM);
            primaryKeyParamsByScreenClass.put(StoreDetailsScreen.class, keyParams);
        }
        screenClassByKey.put(StoryCardScreenKey,          StoryCardScreen.class);

        keyByScreenClass.put(StoryCardScreen.class,            StoryCardScreenKey);
        screenEnumByScreenClass.put(StoryCardScreen.class,        Integer.valueOf(ScreenEnumStoryCard));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // story_card_id is StoryCardScreen's only key parameter.
            keyParams.add(STORY_CARD_ID_PARAM);
            primaryKeyParamsByScreenClass.put(StoryCardScreen.class, keyParams);
        }
        screenClassByKey.put(MultiPanelScreenKey,          MultiPanelScreen.class);
        keyByScreenClass.put(MultiPanelScreen.class,            MultiPanelScreenKey); 
        screenEnumByScreenClass.put(MultiPanelScreen.class,        Integer.valueOf(ScreenEnumTemplateMultiPanel));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // The three template screens are keyed by screen_name alone.
            keyParams.add(SCREEN_NAME_PARAM);            
            primaryKeyParamsByScreenClass.put(MultiPanelScreen.class, keyParams);
        }        
        screenClassByKey.put(TemplateOneButtonScreenKey,          TemplateOneButtonScreen.class);
        keyByScreenClass.put(TemplateOneButtonScreen.class,            TemplateOneButtonScreenKey);
        screenEnumByScreenClass.put(TemplateOneButtonScreen.class,        Integer.valueOf(ScreenEnumTemplateOneButton));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            keyParams.add(SCREEN_NAME_PARAM);            
            primaryKeyParamsByScreenClass.put(TemplateOneButtonScreen.class, keyParams);
        }
        screenClassByKey.put(TemplateTwoButtonScreenKey,          TemplateTwoButtonScreen.class);
        keyByScreenClass.put(TemplateTwoButtonScreen.class,            TemplateTwoButtonScreenKey);
        screenEnumByScreenClass.put(TemplateTwoButtonScreen.class,        Integer.valueOf(ScreenEnumTemplateTwoButton));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            keyParams.add(SCREEN_NAME_PARAM);            
            primaryKeyParamsByScreenClass.put(TemplateTwoButtonScreen.class, keyParams);
        }
        screenClassByKey.put(TosConfirmationScreenKey,          TosConfirmationScreen.class);
        keyByScreenClass.put(TosConfirmationScreen.class,            TosConfirmationScreenKey);
        screenEnumByScreenClass.put(TosConfirmationScreen.class,        Integer.valueOf(ScreenEnumTermsOfServiceConfirmation));
        screenClassByKey.put(TutorialDetailsScreenKey,          TutorialDetailsScreen.class);
        keyByScreenClass.put(TutorialDetailsScreen.class,            TutorialDetailsScreenKey);
        screenEnumByScreenClass.put(TutorialDetailsScreen.class,        Integer.valueOf(ScreenEnumTutorialDetailsScreen));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // tutorial_details_screen_id is TutorialDetailsScreen's only key parameter.
            keyParams.add(TUTORIAL_DETAILS_SCREEN_ID_PARAM);
            primaryKeyParamsByScreenClass.put(TutorialDetailsScreen.class, keyParams);
        }
        screenClassByKey.put(TutorialHomeScreenKey,          TutorialHomeScreen.class);
        keyByScreenClass.put(TutorialHomeScreen.class,            TutorialHomeScreenKey);
        screenEnumByScreenClass.put(TutorialHomeScreen.class,        Integer.valueOf(ScreenEnumTutorialHomeScreen));
        screenClassByKey.put(UserProfileScreenKey,          UserProfileScreen.class);
        keyByScreenClass.put(UserProfileScreen.class,            UserProfileScreenKey);
        screenEnumByScreenClass.put(UserProfileScreen.class,        Integer.valueOf(ScreenEnumUserProfile));
        screenClassByKey.put(VerifyPhoneScreenKey,          VerifyPhoneScreen.class);
        keyByScreenClass.put(VerifyPhoneScreen.class,            VerifyPhoneScreenKey);
        screenEnumByScreenClass.put(VerifyPhoneScreen.class,        Integer.valueOf(ScreenEnumVerifyPhone));
        // The key video_screen resolves to VideoFullscreenScreen.
        screenClassByKey.put(VideoScreenKey,          VideoFullscreenScreen.class);
        keyByScreenClass.put(VideoFullscreenScreen.class,            VideoScreenKey);
        screenEnumByScreenClass.put(VideoFullscreenScreen.class,        Integer.valueOf(ScreenEnumVideo));
        // The key visa_enrollment resolves to VisaCardEnrollmentScreen.
        screenClassByKey.put(BuyAndCollectScreenKey,          VisaCardEnrollmentScreen.class);
        keyByScreenClass.put(VisaCardEnrollmentScreen.class,            BuyAndCollectScreenKey);
        screenEnumByScreenClass.put(VisaCardEnrollmentScreen.class,        Integer.valueOf(ScreenEnumVisaEnrollment));
        screenClassByKey.put(WalkinSimulationScreenKey,          WalkinSimulationScreen.class);        
        keyByScreenClass.put(WalkinSimulationScreen.class,            WalkinSimulationScreenKey);        
        screenEnumByScreenClass.put(WalkinSimulationScreen.class,        Integer.valueOf(ScreenEnumWalkinSimulation));
        // The key webview resolves to WalkInScreen with ScreenEnumWebview (2).
        screenClassByKey.put(WebViewScreenKey,          WalkInScreen.class);
        keyByScreenClass.put(WalkInScreen.class,            WebViewScreenKey);
        screenEnumByScreenClass.put(WalkInScreen.class,        Integer.valueOf(ScreenEnumWebview));
        {   ArrayList<String> keyParams = new ArrayList<String>();
            // url is WalkInScreen's only key parameter.
            keyParams.add(URL_PARAM);
            primaryKeyParamsByScreenClass.put(WalkInScreen.class, keyParams);
        }
    }

    /**
     * Returns the shared registry, building it on the first call with double-checked locking; the
     * unlocked check keeps later calls free of locking, and the volatile field makes a thread that
     * sees a non-null instance also see the maps the constructor filled.
     */
    public static ScreenRegistry getInstance() {
        // Fast path: once the instance exists, callers skip the lock entirely.
        if (null == instance) {
            // Threads that all saw null on the first call queue here on the class object.
            synchronized (ScreenRegistry.class) {
                // Checked again inside the lock because another thread may have built the instance
                // between the first check and this point; without it a second registry would be
                // built and would replace the first.
                if (null == instance) {
                    // The constructor finishes filling all four maps before the volatile write
                    // publishes the reference.
                    instance = new ScreenRegistry();
                }
            }
        }

        // Reads the volatile field again; by this point it is non-null on every path.
        return instance;
    }

    /**
     * Forward lookup; an unknown key, or null unless someone has registered a null key, returns
     * null. For example, getScreenClass("nearby") returns NearbyStoresScreen.
     */
    public Class<? extends AppScreen> getScreenClass(String key) {
        return screenClassByKey.get(key);
    }    

    /**
     * Returns the list held in the map rather than a copy, so a change a caller makes to it shows
     * in later calls; classes without a key list give null.
     */
    public ArrayList<String> getPrimaryKeyParams(Class<? extends AppScreen> screenClass) {
        return primaryKeyParamsByScreenClass.get(screenClass);
    }

    /**
     * Returns null for an unregistered class, so unboxing the result straight into an int throws
     * NullPointerException.
     */
    public Integer getScreenEnum(Class<? extends AppScreen> screenClass) {
        return screenEnumByScreenClass.get(screenClass);
    }

    /**
     * Reverse lookup; for a class with two keys it returns the one stored in keyByScreenClass, so
     * getScreenKey(getScreenClass("reward_details_v3")) gives reward_details_v2.
     */
    public String getScreenKey(Class<? extends AppScreen> screenClass) {
        return keyByScreenClass.get(screenClass);
    }

    /**
     * Writes the same four maps the constructor fills, replacing any earlier entry for this key or
     * class. Passing null for primaryKeyParams or screenEnum stores null, which the getters report
     * just as they would for an unregistered class.
     */
    public void registerScreen(String key,
                               Class<? extends AppScreen> screenClass,
                               ArrayList<String> primaryKeyParams,
                               Integer screenEnum) {
        // If the key was already used, the class it pointed to keeps its own reverse entry to this
        // key.
        screenClassByKey.put(key, screenClass);
        // Registering a class under a new key repoints its reverse entry but leaves the old key in
        // screenClassByKey still mapping to the class.
        keyByScreenClass.put(screenClass, key);
        // Stores the caller's list itself, so later changes the caller makes to it show through
        // getPrimaryKeyParams.
        primaryKeyParamsByScreenClass.put(screenClass, primaryKeyParams);
        // A null screenEnum is stored as a null entry, which getScreenEnum returns the same way as
        // a missing one.
        screenEnumByScreenClass.put(screenClass, screenEnum);
    }
}
