/*
 * Base for tab bar setups. It holds a default tab order and leaves the screen-per-tab map and the
 * title map to subclasses. asScreenTabs adapts a config to the ScreenTabs interface by calling
 * back into these methods each time a getter runs. Nothing is cached, so flag-dependent screen
 * maps reflect the flags at each call.
 */
package com.melmetro.app.activities;

import android.content.Context;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DefaultTabBarConfig {
	
	/**
	 * Public and mutable. getTabContextOrder returns this same list, not a copy, so callers that
	 * change it change the order for everyone.
	 */
	public ArrayList<String> DEFAULT_TAB_CONTEXT_ORDER = new ArrayList<String>();
	protected  HashMap<String, String> DEFAULT_TAB_CONTEXT_TO_TITLE_MAP = new HashMap<String, String>();
	protected  HashMap<String, Class<? extends AppScreen>> TAB_CONTEXT_TO_SCREEN_MAP = new HashMap<String, Class<? extends AppScreen>>();
	
	public abstract HashMap<String, Class<? extends AppScreen>> getTabContextToScreenMap(ClientFlagsManager clientFlagsManager);
	public abstract HashMap<String, String> getDefaultTabContextToTitleMap(Context context);
	
	public ArrayList<String> getTabContextOrder(ScreenGlobals screenGlobals) {
		return DEFAULT_TAB_CONTEXT_ORDER;
	}

	/** This config as the tabs a TabFragmentPagerAdapter loads. */
	public ScreenTabs asScreenTabs(final ScreenGlobals screenGlobals) {
		// The anonymous class keeps screenGlobals and forwards each getter to the config. Subclass
		// overrides of the three methods therefore take effect here.
		return new ScreenTabs() {
			@Override
			public Map<String, Class<? extends AppScreen>> getScreens() {
				return getTabContextToScreenMap(screenGlobals.clientFlagsManager);
			}

			@Override
			public List<String> getTabNames() {
				return getTabContextOrder(screenGlobals);
			}

			@Override
			public Map<String, String> getTitles(Context context) {
				return getDefaultTabContextToTitleMap(context);
			}
		};
	}
}
