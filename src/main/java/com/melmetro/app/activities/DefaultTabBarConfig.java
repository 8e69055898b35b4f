package com.melmetro.app.activities;

import android.content.Context;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for tab bar setups. Subclasses fill in the tab order, titles and screen classes.
 */
public abstract class DefaultTabBarConfig {
	
	public ArrayList<String> DEFAULT_TAB_CONTEXT_ORDER = new ArrayList<String>();
	protected  HashMap<String, String> DEFAULT_TAB_CONTEXT_TO_TITLE_MAP = new HashMap<String, String>();
	protected  HashMap<String, Class<? extends AppScreen>> TAB_CONTEXT_TO_SCREEN_MAP = new HashMap<String, Class<? extends AppScreen>>();
	
	public abstract HashMap<String, Class<? extends AppScreen>> getTabContextToScreenMap(ClientFlagsManager clientFlagsManager);
	public abstract HashMap<String, String> getDefaultTabContextToTitleMap(Context context);
	
	/**
	 * The default ignores screenGlobals and returns the shared mutable list itself, so callers
	 * that modify it change the config.
	 */
	public ArrayList<String> getTabContextOrder(ScreenGlobals screenGlobals) {
		return DEFAULT_TAB_CONTEXT_ORDER;
	}
}
