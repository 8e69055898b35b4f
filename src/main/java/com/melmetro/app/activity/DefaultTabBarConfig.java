/*
 * Defines the default tabs as static data: their order, the AppScreen class each tab context
 * opens, and localized titles built from string resources on request.
 */
package com.melmetro.app.activity;

import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.deals.DealsScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.StoresScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class DefaultTabBarConfig {
	
	/**
	 * Its keys must match those in TAB_CONTEXT_TO_SCREEN_MAP and the title map; a new tab needs an
	 * entry in all three.
	 */
	public static ArrayList<String> DEFAULT_TAB_CONTEXT_ORDER = new ArrayList<String>();
	private static HashMap<String, String> DEFAULT_TAB_CONTEXT_TO_TITLE_MAP;
	
	public static HashMap<String, Class<? extends AppScreen>> TAB_CONTEXT_TO_SCREEN_MAP;
	
	static {
		DEFAULT_TAB_CONTEXT_ORDER.add("browse");
		DEFAULT_TAB_CONTEXT_ORDER.add("store");
		DEFAULT_TAB_CONTEXT_ORDER.add("deals");
		
		DEFAULT_TAB_CONTEXT_TO_TITLE_MAP = new HashMap<String, String>();
		
		TAB_CONTEXT_TO_SCREEN_MAP = new HashMap<String, Class<? extends AppScreen>>();
		TAB_CONTEXT_TO_SCREEN_MAP.put("store", StoresScreen.class);
		TAB_CONTEXT_TO_SCREEN_MAP.put("browse", BrowseScreen.class);
		TAB_CONTEXT_TO_SCREEN_MAP.put("deals", DealsScreen.class);
		
	}
	
	/**
	 * The same map instance is refilled and returned on every call, so a reference kept from an
	 * earlier call also sees the new titles.
	 */
	public static HashMap<String, String> getDefaultTabContextToTitleMap(Context context) {
		// Clearing drops any key that is not re-added below; the puts alone would only overwrite.
		if (!DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.isEmpty()) {
			DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.clear();
		}
		DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("store", context.getString(R.string.default_tab_name_stores));
		DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("browse", context.getString(R.string.default_tab_name_products));
		DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("deals", context.getString(R.string.default_tab_name_deals));
		
		return DEFAULT_TAB_CONTEXT_TO_TITLE_MAP;
		
	}
}
