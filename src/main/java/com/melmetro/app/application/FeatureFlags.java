/*
 * Defines the string keys for app feature flags and registers each of them, with a display label
 * and a boolean, on a caller-supplied SKFlags through registerFeatureFlags. Code that reads a flag
 * and the registration here are matched through the key string, not the constant name, and several
 * strings differ from their constant names. One registered key comes from AppFeatureFlags instead
 * of this class.
 */
package com.melmetro.app.application;

import com.melmetro.app.flags.SKFlags;


public class FeatureFlags {
	/**
	 * Most keys are FEATURE_FLAG_ plus the constant name without _FLAG, but many below break that
	 * pattern, so check the string value before renaming or searching.
	 */
	public static final String ENABLE_WIFI_SCANNING_FLAG = "FEATURE_FLAG_ENABLE_WIFI_SCANNING";
	public static final String WALKIN_BUTTON_FLAG = "FEATURE_FLAG_WALKIN_BUTTON";
	
	public static final String RUSSELL_BUTTON_STORE_DETAILS_FLAG = "FEATURE_FLAG_RUSSELL_BUTTON_STORE_DETAILS";
	
	
	public static final String NEW_BATTERY_IMPLEMENTATION_FLAG = "FEATURE_FLAG_NEW_BATTERY_IMPLEMENTATION";
	public static final String USE_WIDGET_ON_SCAN_OFFERS_FLAG = "FEATURE_FLAG_USE_WIDGET_ON_SCAN_OFFERS";
	public static final String ENABLE_SENDING_LOCATION_HEADER_FLAG = "FEATURE_FLAG_ENABLE_SENDING_LOCATION_HEADER";
	public static final String ENABLE_AFFILIATE_STORE_FLAG = "FEATURE_FLAG_ENABLE_AFFILIATE_STORE";
	/**
	 * The key string contains FORCE_, which the constant name lacks.
	 */
	public static final String ENABLE_PRODUCT_SELECTOR_ITEM_CHECK_HEADER_FLAG = "FEATURE_FLAG_ENABLE_PRODUCT_SELECTOR_FORCE_ITEM_CHECK_HEADER";
	/**
	 * The key string has SCREEN_ after STORE_DETAIL, which the constant name lacks.
	 */
	public static final String ENABLE_STORE_DETAIL_CATEGORY_KICKS_TILE_FLAG = "FEATURE_FLAG_ENABLE_STORE_DETAIL_SCREEN_CATEGORY_KICKS_TILE";
	/**
	 * This key is lower case and has no FEATURE_FLAG_ prefix, unlike its neighbours.
	 */
	public static final String QUICK_KICKS_WIDGET_FLAG = "enable_quick_kicks_widget";
	public static final String ENABLE_NEW_ONLINE_KICKS_UNIT_FLAG = "FEATURE_FLAG_ENABLE_NEW_ONLINE_KICKS_UNIT";
	public static final String ENABLE_INLINE_PROGRAMMATIC_VIDEO_FLAG = "FEATURE_FLAG_ENABLE_INLINE_PROGRAMMATIC_VIDEO";
	public static final String ENABLE_PROGRAMMATIC_SURVEY_FLAG = "FEATURE_FLAG_ENABLE_PROGRAMMATIC_SURVEY";
	public static final String ENABLE_URGENCY_FLAGS_FLAG = "FEATURE_FLAG_ENABLE_URGENCY_FLAGS";
	public static final String ENABLE_STORE_SEARCH_FLAG = "FEATURE_FLAG_ENABLE_STORE_SEARCH";
	public static final String ENABLE_WALK_IN_BONUS_COUNTDOWN_FLAG = "FEATURE_FLAG_ENABLE_WALK_IN_BONUS_COUNTDOWN";
	public static final String ENABLE_SCAN_BONUS_COUNTDOWN_FLAG = "FEATURE_FLAG_ENABLE_SCAN_BONUS_COUNTDOWN";
	public static final String USE_SIFT_PRODUCTION_KEY_FLAG = "FEATURE_FLAG_USE_SIFT_PRODUCTION_KEY";
	public static final String ENABLE_SIFT_INTEGRATION_FLAG = "FEATURE_FLAG_ENABLE_SIFT_INTEGRATION";
	public static final String ENABLE_TRIP_REMINDER_FLAG = "FEATURE_FLAG_ENABLE_TRIP_REMINDER";
	/**
	 * The key ends in SCREENV2 with no underscore, while the constant name ends in SCREEN_V2.
	 */
	public static final String ENABLE_STORE_DETAILS_SCREEN_V2_FLAG = "FEATURE_FLAG_ENABLE_STORE_DETAILS_SCREENV2";
	public static final String HIGHLIGHT_ELEVATED_K4P_KICKS_FLAG = "FEATURE_FLAG_HIGHLIGHT_ELEVATED_K4P_KICKS";
	public static final String FIREBASE_AUTHENTICATION_FLAG = "FEATURE_FLAG_FIREBASE_AUTHENTICATION";
	public static final String MULTIPLE_LOGIN_TYPES_FLAG = "FEATURE_FLAG_MULTIPLE_LOGIN_TYPES";
	public static final String ENABLE_FAVORITE_CHAINS_TILE_FLAG = "FEATURE_FLAG_ENABLE_FAVORITE_CHAINS_TILE";
	public static final String FTUE_KICKS_LESSON_FLAG = "FEATURE_FLAG_FTUE_KICKS_LESSON";
	public static final String CHARITABLE_REWARDS_FLAG = "FEATURE_FLAG_CHARITABLE_REWARDS";
	public static final String FTUE_MCOMM_LESSON_FLAG = "FEATURE_FLAG_FTUE_MCOMM_LESSON";
	public static final String INVITE_SYSTEM_REDESIGN_FLAG = "FEATURE_FLAG_INVITE_SYSTEM_REDESIGN";
	public static final String SHARE_LOOKBOOK_FLAG = "FEATURE_FLAG_SHARE_LOOKBOOK";
	public static final String NEW_PROFILE_SCREENS_FLAG = "FEATURE_FLAG_NEW_PROFILE_SCREENS";
	public static final String SETTING_WITH_USER_PROFILE_FLAG = "FEATURE_FLAG_SETTING_WITH_USER_PROFILE";
	public static final String UNLOCKING_RECEIPTS_FLAG = "FEATURE_FLAG_UNLOCKING_RECEIPTS";
	/**
	 * A short key outside the FEATURE_FLAG_ pattern, so any lookup must use this exact string.
	 */
	public static final String ONLINE_TAB_SORT_ORDER_FLAG = "oso";
	public static final String REWARDS_PROGRESS_BUTTON_FLAG = "FEATURE_FLAG_REWARDS_PROGRESS_BUTTON";
	/**
	 * Like ONLINE_TAB_SORT_ORDER_FLAG, this is a short key outside the FEATURE_FLAG_ pattern.
	 */
	public static final String BLINK_OCR_FLAG = "bocr";
	public static final String FIRST_TIME_USER_EXPERIENCE_FLAG = "FEATURE_FLAG_FIRST_TIME_USER_EXPERIENCE";
	/**
	 * The key string shares no words with the constant name, so searching for one will not find
	 * the other.
	 */
	public static final String BLINK_PELMEDOR_FLAG = "ereceipts";
	/**
	 * The key spells out FIRST_TIME_USER_EXPERIENCE where the constant name says FTUE. The two
	 * FTUE keys at 536 and 537 do the same.
	 */
	public static final String FTUE_INTRO_LESSON_FLAG = "FEATURE_FLAG_FIRST_TIME_USER_EXPERIENCE_INTRO_LESSON";
	public static final String ENABLE_PERMISSION_BANNER_FLAG = "FEATURE_FLAG_ENABLE_PERMISSION_BANNER";
	public static final String ENABLE_DISCOVER_PREMIUM_VIDEO_LAYER_FLAG = "enable_discover_premium_video_layer";
	public static final String FTUE_STORE_DETAILS_LESSON_FLAG = "FEATURE_FLAG_FIRST_TIME_USER_EXPERIENCE_STORE_DETAILS_LESSON";
	public static final String FTUE_DISCOVER_LESSON_FLAG = "FEATURE_FLAG_FIRST_TIME_USER_EXPERIENCE_DISCOVER_LESSON";
	/**
	 * The key contains V2, which the constant name omits.
	 */
	public static final String SCANS_FOR_LOCATION_SHORT_PRUNE_TIME_FLAG = "FEATURE_FLAG_SCANS_FOR_LOCATION_V2_SHORT_PRUNE_TIME";
	public static final String ENABLE_BLE_MESSAGING_FLAG = "FEATURE_FLAG_ENABLE_BLE_MESSAGING";
	public static final String ENABLE_K4P_EVERYWHERE_FLAG = "FEATURE_FLAG_ENABLE_K4P_EVERYWHERE";
	public static final String MULTIPLE_PRODUCT_IMAGES_FLAG = "FEATURE_FLAG_MULTIPLE_PRODUCT_IMAGES";
	public static final String GPS_FAILBACK_FOR_STORES_FLAG = "FEATURE_FLAG_GPS_FAILBACK_FOR_STORES";
	public static final String USE_GOOGLE_BARCODE_API_FLAG = "FEATURE_FLAG_USE_GOOGLE_BARCODE_API";
	
	/**
	 * This key and the next two have no FEATURE_FLAG_ prefix.
	 */
	public static final String BRIGHTNESS_CONTROL_ENABLED_FLAG = "BRIGHTNESS_CONTROL_ENABLED";
	
	public static final String PARTNER_ENHANCEMENTS_ENABLED_FLAG = "BBY_ENHANCEMENTS_ENABLED";

	/**
	 * Only send local notifications during the day.
	 */
	public static final String DAY_NOTIFICATIONS_ONLY_FLAG = "DAY_NOTIFICATIONS_ONLY";

	public static final String FTUE_TEST_FLAG = "FEATURE_FLAG_FTUE_TEST";

	public static final String PHYSICAL_STORE_DETAIL_REDESIGN_FLAG = "FEATURE_FLAG_PHYSICAL_STORE_DETAIL_REDESIGN";
	public static final String USE_KICKS_ACTIVITY_V2_FLAG = "FEATURE_FLAG_USE_KICKS_ACTIVITY_V2";
	public static final String REMOVE_LOOKBOOK_SAVES_FLAG = "FEATURE_FLAG_REMOVE_LOOKBOOK_SAVES";
	/*
	 * Receipt Instructions
	 */
	public static final String USE_RECEIPT_INSTRUCTIONS_FLAG = "FEATURE_FLAG_USE_RECEIPT_INSTRUCTIONS";
	public static final String FORCE_RECEIPT_INSTRUCTIONS_FLAG = "FEATURE_FLAG_FORCE_RECEIPT_INSTRUCTIONS";
	public static final String USE_RECEIPT_INSTRUCTIONS_ON_RECEIPT_SCREEN_FLAG = "FEATURE_FLAG_USE_RECEIPT_INSTRUCTIONS_ON_RECEIPT_SCREEN";
	
	public static final String ENABLE_NOTIFICATION_CENTER_FLAG = "FEATURE_FLAG_ENABLE_NOTIFICATION_CENTER";
	
	
	/**
	 * Makes 61 registerFlag calls: each of the 60 key constants above once, plus one key from
	 * AppFeatureFlags. The first block runs in its own order, not declaration order.
	 */
	public static void registerFeatureFlags(final SKFlags skFlags) {
		skFlags.registerFlag(CHARITABLE_REWARDS_FLAG, "Charitable rewards", false);

		skFlags.registerFlag(INVITE_SYSTEM_REDESIGN_FLAG, "Invite System Redesign", true);

		// The key comes from AppFeatureFlags, so changing that constant's value changes what is
		// registered here.
		skFlags.registerFlag(AppFeatureFlags.CONTACT_PICKER_REDESIGN_V1, "Contact Picker Redesign WHOO!!", true);

		skFlags.registerFlag(NEW_PROFILE_SCREENS_FLAG, "New Profile Screens", true);

		skFlags.registerFlag(UNLOCKING_RECEIPTS_FLAG, "Unlocking Receipts", true);

		skFlags.registerFlag(REWARDS_PROGRESS_BUTTON_FLAG, "Rewards Progress Button", true);
		
		skFlags.registerFlag(FIRST_TIME_USER_EXPERIENCE_FLAG, "First Time User Experience", true);

		skFlags.registerFlag(FTUE_INTRO_LESSON_FLAG, "First Time User Experience Intro Lesson", true);

		skFlags.registerFlag(FTUE_STORE_DETAILS_LESSON_FLAG, "First Time User Experience Store Details Lesson", true);

		skFlags.registerFlag(FTUE_DISCOVER_LESSON_FLAG, "First Time User Experience Discover Lesson", true);

		// The 10 seconds exist only in the label text. Nothing here sets a prune time, so changing
		// the real duration leaves this label stale.
		skFlags.registerFlag(SCANS_FOR_LOCATION_SHORT_PRUNE_TIME_FLAG, "Use 10 second prune time for hidden scans", false);

		skFlags.registerFlag(ENABLE_BLE_MESSAGING_FLAG, "BLE Messaging", true);

		skFlags.registerFlag(ENABLE_K4P_EVERYWHERE_FLAG, "K4P everywhere feature", true);

		skFlags.registerFlag(MULTIPLE_PRODUCT_IMAGES_FLAG, "Display multiple product images", false);

		skFlags.registerFlag(GPS_FAILBACK_FOR_STORES_FLAG, "GPS Failback fetching on Store Tab and Store Details", false);

		skFlags.registerFlag(BRIGHTNESS_CONTROL_ENABLED_FLAG, "Modify Brightness for certain Screens", true);
		
		skFlags.registerFlag(PARTNER_ENHANCEMENTS_ENABLED_FLAG,"Use enhanced Brightmart K4P Experience", true);

		skFlags.registerFlag(DAY_NOTIFICATIONS_ONLY_FLAG, "Only send local notifications during the day", false);
		
		skFlags.registerFlag(PHYSICAL_STORE_DETAIL_REDESIGN_FLAG, "physical store detail redesign", true);

        // Passed false, like FORCE_RECEIPT_INSTRUCTIONS_FLAG below; the label marks this as a
        // switch to show the first-time experience every time.
        skFlags.registerFlag(FTUE_TEST_FLAG, "Show FTUE every time", false);

        skFlags.registerFlag(USE_KICKS_ACTIVITY_V2_FLAG, "Use Kicks Activity V2", true);

        skFlags.registerFlag(USE_GOOGLE_BARCODE_API_FLAG, "Use Google Barcode API for barcode scan", true);

        skFlags.registerFlag(REMOVE_LOOKBOOK_SAVES_FLAG, "Remove lookbook saves", false);

        // The three receipt-instruction keys are registered together, and only the FORCE key among
        // them is passed false.
        skFlags.registerFlag(USE_RECEIPT_INSTRUCTIONS_FLAG, "Use Receipt Instructions", true);

        skFlags.registerFlag(FORCE_RECEIPT_INSTRUCTIONS_FLAG, "Force (FOR QA) Receipt Instructions", false);

        skFlags.registerFlag(USE_RECEIPT_INSTRUCTIONS_ON_RECEIPT_SCREEN_FLAG, "Permit Receipt Instructions on Receipt Scan Screen", true);
        
        skFlags.registerFlag(ENABLE_NOTIFICATION_CENTER_FLAG, "notification center", true);

		// From here down the calls follow the declaration order from the top of the class,
		// skipping keys already registered in the block above.
		skFlags.registerFlag(ENABLE_WIFI_SCANNING_FLAG, "WiFi scanning", false);

		skFlags.registerFlag(WALKIN_BUTTON_FLAG, "walk-in button", true);
		
		skFlags.registerFlag(RUSSELL_BUTTON_STORE_DETAILS_FLAG, "Russell Button on Store Details", true);

		skFlags.registerFlag(NEW_BATTERY_IMPLEMENTATION_FLAG, "use of experimental battery improvement algorithms", true);

		skFlags.registerFlag(USE_WIDGET_ON_SCAN_OFFERS_FLAG, "use of widgets on scan offers screen", true);

		skFlags.registerFlag(ENABLE_SENDING_LOCATION_HEADER_FLAG, "sending of geo location header with all API requests", true);

		skFlags.registerFlag(ENABLE_AFFILIATE_STORE_FLAG, "affiliate store", true);

		skFlags.registerFlag(ENABLE_PRODUCT_SELECTOR_ITEM_CHECK_HEADER_FLAG, "receipt check header in product selector screen", true);

		skFlags.registerFlag(ENABLE_STORE_DETAIL_CATEGORY_KICKS_TILE_FLAG, "store detail category kicks tile", true);

		skFlags.registerFlag(QUICK_KICKS_WIDGET_FLAG, "Quick Kicks widget", true);
		
		skFlags.registerFlag(ENABLE_NEW_ONLINE_KICKS_UNIT_FLAG, "new online kicks unit", true);

		skFlags.registerFlag(ENABLE_INLINE_PROGRAMMATIC_VIDEO_FLAG, "inline programmatic video", true);

		skFlags.registerFlag(ENABLE_PROGRAMMATIC_SURVEY_FLAG, "Programmatic Surveys", false);

		skFlags.registerFlag(ENABLE_URGENCY_FLAGS_FLAG, "Urgency Flags for Elevated Kicks", true);

		skFlags.registerFlag(ENABLE_STORE_SEARCH_FLAG, "Store Search", true);

		skFlags.registerFlag(ENABLE_WALK_IN_BONUS_COUNTDOWN_FLAG, "Walk-in Bonus Countdown", true);

		skFlags.registerFlag(ENABLE_SCAN_BONUS_COUNTDOWN_FLAG, "Scan Bonus Countdown", true);

		skFlags.registerFlag(USE_SIFT_PRODUCTION_KEY_FLAG, "Use Sift production key", true);

		skFlags.registerFlag(ENABLE_SIFT_INTEGRATION_FLAG, "Enable Sift Integration", true);

		skFlags.registerFlag(ENABLE_TRIP_REMINDER_FLAG, "Shopping trip reminder", true);

		skFlags.registerFlag(ENABLE_STORE_DETAILS_SCREEN_V2_FLAG, "Enable StoreDetailsV2Screen", true);

		skFlags.registerFlag(HIGHLIGHT_ELEVATED_K4P_KICKS_FLAG, "Enable elevated K4P kicks", true);

		// This key and the next are both passed false, unlike most registrations in this block.
		skFlags.registerFlag(FIREBASE_AUTHENTICATION_FLAG, "Enable Firebase authentication", false);

		skFlags.registerFlag(MULTIPLE_LOGIN_TYPES_FLAG, "Link multiple login types", false);

		skFlags.registerFlag(ENABLE_FAVORITE_CHAINS_TILE_FLAG, "Enable favorite chains tile", true);

		skFlags.registerFlag(FTUE_KICKS_LESSON_FLAG, "Ftue kicks lesson", true);

		skFlags.registerFlag(FTUE_MCOMM_LESSON_FLAG, "Ftue mcomm lesson", true);

		skFlags.registerFlag(SHARE_LOOKBOOK_FLAG, "Enable Share Lookbook", true);

		skFlags.registerFlag(SETTING_WITH_USER_PROFILE_FLAG, "Settings With User Profile", true);

		skFlags.registerFlag(ONLINE_TAB_SORT_ORDER_FLAG, "Online Tab Sort+Order", true);

		skFlags.registerFlag(BLINK_OCR_FLAG, "Enable Blink OCR", true);

		skFlags.registerFlag(BLINK_PELMEDOR_FLAG, "Enable Blink pelmeDor", true);

		skFlags.registerFlag(ENABLE_PERMISSION_BANNER_FLAG, "Enable permission banners", true);

		skFlags.registerFlag(ENABLE_DISCOVER_PREMIUM_VIDEO_LAYER_FLAG, "Enable Discover Premium Video", false);
	}
	
}
