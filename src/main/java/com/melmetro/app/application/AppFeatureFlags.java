/*
 * Defines string keys for boolean feature flags and registers each of them, with a human-readable
 * description and a boolean third argument, into a caller-supplied SKFlags instance. The constants
 * are the shared vocabulary: other code looks a flag up by passing the same string that
 * registerFlags used here. A flag only exists in the SKFlags instance once registerFlags has run
 * on it, so lookups should happen after that call.
 */
package com.melmetro.app.application;

import com.melmetro.app.flags.SKFlags;

/**
 * Holds only static members, so callers use the constants and registerFlags without creating an
 * instance.
 */
public class AppFeatureFlags {

	/**
	 * Each constant's value is the key the flag is stored under, not the Java name, so renaming a
	 * field is harmless but changing its string moves the flag to a new key.
	 */
	public static final String FEATURE_FLAG_SCANS_FOR_LOCATION_V2_SHORT_PRUNE_TIME = "FEATURE_FLAG_SCANS_FOR_LOCATION_V2_SHORT_PRUNE_TIME";

	public static final String FEATURE_FLAG_ENABLE_BLE_MESSAGING = "FEATURE_FLAG_ENABLE_BLE_MESSAGING";

	public static final String FEATURE_FLAG_DEV_LOGGING = "FEATURE_FLAG_DEV_LOGGING";

	public static final String FEATURE_FLAG_ENABLE_K4P_EVERYWHERE = "FEATURE_FLAG_ENABLE_K4P_EVERYWHERE";

	public static final String FEATURE_FLAG_MULTIPLE_PRODUCT_IMAGES = "FEATURE_FLAG_MULTIPLE_PRODUCT_IMAGES";

	public static final String FEATURE_FLAG_GPS_FAILBACK_FOR_STORES = "FEATURE_FLAG_GPS_FAILBACK_FOR_STORES";

	public static final String FEATURE_FLAG_OFFLINE_SCANS = "FEATURE_FLAG_OFFLINE_SCANS";

	public static final String FEATURE_FLAG_USE_FOUR_ITEM_STORE_TILE = "FEATURE_FLAG_USE_FOUR_ITEM_STORE_TILE";

	public static final String FEATURE_FLAG_CPG_TAB = "FEATURE_FLAG_CPG_TAB";

	// feature flag to turn video on for cpg screens
	public static final String FEATURE_FLAG_VIDEO_FOR_CPG_SCREENS = "FEATURE_FLAG_VIDEO_FOR_CPG_SCREENS";

	// used to determine whether or not the camera2 implementation can be used
	// for capture
	public static final String FEATURE_FLAG_USE_CAMERA2_API = "FEATURE_FLAG_USE_CAMERA2_API";

	/**
	 * Unlike most keys here, this one has no FEATURE_FLAG_ prefix in either its name or its value.
	 */
	public static final String CONTACT_PICKER_REDESIGN_V1 = "CONTACT_PICKER_REDESIGN_V1";

	/**
	 * From here to the day-notifications flag, the Java names keep the FEATURE_FLAG_ prefix but
	 * the string values drop it; for example this field registers under
	 * "HIDE_EXPIRED_KICKBATE_ITEMS".
	 */
	public static final String FEATURE_FLAG_HIDE_EXPIRED_KICKBATE_ITEMS = "HIDE_EXPIRED_KICKBATE_ITEMS";
	
	public static final String FEATURE_FLAG_BRIGHTNESS_CONTROL_ENABLED = "BRIGHTNESS_CONTROL_ENABLED";
	
	public static final String FEATURE_FLAG_FEATURED_CONTENT_TILES = "FEATURED_CONTENT_TILES";
	
	public static final String FEATURE_FLAG_BEST_BUY_ENHANCEMENTS_ENABLED = "BBY_ENHANCEMENTS_ENABLED";

	public static final String FEATURE_FLAG_KICK_DETAILS_PAGE = "KICK_DETAILS_PAGE";
	
	public static final String FEATURE_FLAG_NEW_PERMISSIONS_LOGIC = "NEW_PERMISSIONS_LOGIC";
	
	public static final String FEATURE_FLAG_DAY_NOTIFICAITONS_ONLY = "DAY_NOTIFICATIONS_ONLY";	

	public static final String FEATURE_FLAG_ENABLE_MOAT = "FEATURE_FLAG_ENABLE_MOAT";

	public static final String FEATURE_FLAG_LISTS_TAB = "FEATURE_FLAG_LISTS_TAB";

	public static final String FEATURE_FLAG_SHOPPING_LIST_USE_API_CALL = "FEATURE_FLAG_SHOPPING_LIST_USE_API_CALL";
	
	public static final String FEATURE_FLAG_SCAN_BASED_LIST_ENTRY = "FEATURE_FLAG_SCAN_BASED_LIST_ENTRY";

	public static final String FEATURE_FLAG_PRODUCT_BASED_LIST_ENTRY = "FEATURE_FLAG_PRODUCT_BASED_LIST_ENTRY";

	public static final String FEATURE_FLAG_SHOPPING_LIST_ON_STORES_DETAIL_SCREEN = "FEATURE_FLAG_SHOPPING_LIST_ON_STORES_DETAIL_SCREEN";

	public static final String FEATURE_FLAG_USE_ANIM_COMPLETED ="FEATURE_FLAG_USE_ANIM_COMPLETED";
	
	public static final String FEATURE_FLAG_USE_KICKS_ACTIVITY_V2 = "FEATURE_FLAG_USE_KICKS_ACTIVITY_V2";

	/**
	 * Makes 27 registerFlag calls, one for each constant declared above and in the same order. The
	 * flags parameter must not be null, or the first call throws a NullPointerException before any
	 * flag is registered. What happens if this method runs twice on the same instance depends on
	 * SKFlags.
	 */
	public static void registerFlags(SKFlags flags) {
		// The second argument is a display description and the third is a boolean. Of the 27
		// calls, 14 pass true and 13 pass false.
		flags.registerFlag(FEATURE_FLAG_SCANS_FOR_LOCATION_V2_SHORT_PRUNE_TIME, "Use 10 second prune time for hidden scans", false);
		flags.registerFlag(FEATURE_FLAG_ENABLE_BLE_MESSAGING, "Enable BLE Messaging", true);
		flags.registerFlag(FEATURE_FLAG_DEV_LOGGING, "Enable dev logging", true);
		flags.registerFlag(FEATURE_FLAG_ENABLE_K4P_EVERYWHERE, "Enable K4P everywhere feature", true);
		flags.registerFlag(FEATURE_FLAG_MULTIPLE_PRODUCT_IMAGES, "Display multiple product images", false);
		flags.registerFlag(FEATURE_FLAG_GPS_FAILBACK_FOR_STORES, "Enable GPS Failback fetching on Store Tab and Store Details", false);
		flags.registerFlag(FEATURE_FLAG_OFFLINE_SCANS, "Enable offline scans", true);
		flags.registerFlag(FEATURE_FLAG_USE_FOUR_ITEM_STORE_TILE, "Use new (4 item) Store Tile", true);
		flags.registerFlag(FEATURE_FLAG_CPG_TAB, "Enable CPG tab", false);
		flags.registerFlag(FEATURE_FLAG_VIDEO_FOR_CPG_SCREENS, "Enable Video tiles for CPG screens", true);
		flags.registerFlag(FEATURE_FLAG_USE_CAMERA2_API, "Enable Camera 2 API for Android 5.x and up devices", true);
		flags.registerFlag(CONTACT_PICKER_REDESIGN_V1, "Contact Picker Redesign WHOO!!", true);
		flags.registerFlag(FEATURE_FLAG_HIDE_EXPIRED_KICKBATE_ITEMS, "Hide expired kickbate items",false);
		flags.registerFlag(FEATURE_FLAG_BRIGHTNESS_CONTROL_ENABLED, "Modify Brightness for certain Screens", true);
		flags.registerFlag(FEATURE_FLAG_FEATURED_CONTENT_TILES, "Enable featured content tiles", true);
		flags.registerFlag(FEATURE_FLAG_BEST_BUY_ENHANCEMENTS_ENABLED, "Use enhanced Best Buy K4P Experience", true);
		flags.registerFlag(FEATURE_FLAG_KICK_DETAILS_PAGE, "Use kick details page", true);
		flags.registerFlag(FEATURE_FLAG_NEW_PERMISSIONS_LOGIC, "Display Permissions controllers and their associated fields", true);
		// To change a flag's boolean here, edit only the third argument; keep the first argument
		// as the constant so the key stays in step with the field.
		flags.registerFlag(FEATURE_FLAG_DAY_NOTIFICAITONS_ONLY, "Only send local notifications during the day", false);
		flags.registerFlag(FEATURE_FLAG_ENABLE_MOAT, "Enable MOAT", false);
		// The five shopping-list flags from here through the store-details one are all registered
		// with false.
		flags.registerFlag(FEATURE_FLAG_LISTS_TAB, "Enable ShoppingLists tab", false);
		flags.registerFlag(FEATURE_FLAG_SHOPPING_LIST_USE_API_CALL, "Use real api call for shopping list", false);
		flags.registerFlag(FEATURE_FLAG_SCAN_BASED_LIST_ENTRY, "Scan based list entry", false);
		flags.registerFlag(FEATURE_FLAG_PRODUCT_BASED_LIST_ENTRY, "Product based list entry", false);
		flags.registerFlag(FEATURE_FLAG_SHOPPING_LIST_ON_STORES_DETAIL_SCREEN, "ShoppingLists on Store Details Screen", false);
		flags.registerFlag(FEATURE_FLAG_USE_ANIM_COMPLETED, "Use toggling animation on set completed", true);
		// This is the last registration, so a new flag needs both a constant above and its own
		// call in this method.
		flags.registerFlag(FEATURE_FLAG_USE_KICKS_ACTIVITY_V2, "Use Kicks Activity V2", false);
	}
}
