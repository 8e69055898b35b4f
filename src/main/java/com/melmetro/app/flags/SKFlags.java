package com.melmetro.app.flags;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides a simple API for dealing with feature flags. It is used for
 * enabling/disabling experimental or in-progress features and also doubles as a
 * SharedPreferences instance for other experiments.
 * 
 * 1. SKFlags.init() must be called from somewhere before anything else 2. Use
 * registerFlag to register a feature flag from a class that needs it 3. If in
 * debug mode, the flag is stored in the preferences and can be toggled there.
 * If not in debug mode then it must be set to enabled in COMMON code by setting
 * the enabled parameter to true.
 * 
 * Use SKFlags.getInstance() to use lower level features such as putFloat,
 * registering a flag, etc.
 * 
 */
public class SKFlags {
	public static final String FLAGS_PREFS_NAME = "com.melmetro.app.flags";

	/**
	 * Only the first call takes effect; later calls keep the original context and debug mode even
	 * if they pass different values.
	 */
	public static void init(Context context, boolean inDebugMode) {
		if (skflags == null) {
			skflags = new SKFlags(context, inDebugMode);
		}
	}

	/**
	 * Returns null until init has been called.
	 */
	public static SKFlags getInstance() {
		return skflags;
	}

	private boolean inDebugMode;
	private SharedPreferences prefs;
	private HashMap<String,String> flagsToDescriptions;
	private ArrayList<String> registeredFlags;
	private ArrayList<String> enabledFlags;
	public static SKFlags skflags;

	public SKFlags(Context ctx, boolean inDebugMode_) {
		if (ctx == null) {
			throw new IllegalArgumentException("The argument 'context' cannot be null");
		}

		prefs = ctx.getSharedPreferences(SKFlags.FLAGS_PREFS_NAME,
				Context.MODE_PRIVATE);
		inDebugMode = inDebugMode_;
		
		// Only the collections for the current mode are created, so the other mode's fields stay
		// null and every method must branch on inDebugMode before touching them.
		if( inDebugMode ) {
			flagsToDescriptions = new HashMap<String,String>();
			registeredFlags = new ArrayList<String>();
		} else {
			enabledFlags = new ArrayList<String>();
		}
	}
	
	public boolean isInDebugMode() {
		return inDebugMode;
	}

	public void registerFlag(String flag, String description, boolean enabled) {
		if( inDebugMode ) {
			// A repeated registration keeps the first description and does not add a duplicate
			// entry to the list.
			if( !flagsToDescriptions.containsKey(flag) ) {
				flagsToDescriptions.put(flag, description);
				registeredFlags.add(flag);
			}
		
			// Allow the developer to set flags in debug mode
			if( prefs.contains(flag) == false ) {
				// The default is written only when no stored value exists, so a value toggled by
				// the developer survives later registrations and restarts.
				setFlagEnabledHelper(flag,enabled);
			}
		} else if( enabled ) {
			// Outside debug mode, passing enabled as false does nothing, and a flag left
			// unregistered reads as disabled.
			if(!enabledFlags.contains(flag)) {
				enabledFlags.add(flag);
			}
		}
	}

	public boolean isFlagEnabled(String flag) {
		if( inDebugMode ) {
			// An unregistered flag reads as false in debug mode, because nothing has been stored
			// for it.
			boolean value = prefs.getBoolean(flag, false);
			return value;
		} else {
			return enabledFlags.contains(flag);
		}
	}

	// PUBLIC INTERFACE FOR GETTING ALL REGISTERED FLAGS FOR A FLAG LIST
	// ACTIVITY
	public ArrayList<String> getFlags() {
		// Returns the live list rather than a copy; callers must null-check because it is null
		// outside debug mode.
		if( inDebugMode ) {
			return registeredFlags;
		}
		else {
			return null;
		}
	}

	public String getFlagDescription(String flag) {
		if( inDebugMode ) {
			return flagsToDescriptions.get(flag);
		}
		else {
			return null;
		}
	}

	/**
	 * Toggles the flag's enabled state and persists this to disk
	 * 
	 * @param flag
	 */
	public void toggleFlag(String flag) {
		if( inDebugMode ) {
			// Only registered flags can be toggled; unknown names and calls outside debug mode are
			// ignored.
			if (registeredFlags.contains(flag)) {
				boolean enabled = isFlagEnabled(flag);
				setFlagEnabledHelper(flag, !enabled);
			}
		}
	}

	public void putFloat(String key, float value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	public float getFloat(String key, float defaultValue) {
		return prefs.getFloat(key, defaultValue);
	}

	private void setFlagEnabledHelper(String flag, boolean enabled) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(flag, enabled);
		editor.apply();
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
}
