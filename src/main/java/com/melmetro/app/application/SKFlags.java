package com.melmetro.app.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manage Melmetro feature flags
 */

public class SKFlags {
	// tag for SharedPreferences file name
	public static final String FLAGS_PREFS_NAME = "com.melmetro.app.flags";
	// tag for SharedPreferences debug latitude
	public static String DEBUG_LAT = "Debug latitude";
	// tag for SharedPreferences debug longitude
	public static String DEBUG_LNG = "Debug longitude";
	// tag for SharedPreferences debug accuracy
	public static String DEBUG_ACCURACY = "Debug accuracy";
	// list of registered flags
	private ArrayList<String> registeredFlags;
	// mappings between the registered flag ids and their descriptions
	private HashMap<String, String> flagsToDescriptions;
	// list of enabled flags for release mode
	private ArrayList<String> enabledFlags;
	// SharedPreferences to be used across the class
	private SharedPreferences prefs;
	// boolean indicating whether or not we should enable editing of flag
	// status
	private boolean inDebugMode;
	// singleton instance of SKFlags
	public static SKFlags skflags;

	/**
	 * Create the instance of SKFlags if it doesn't exist yet
	 * 
	 * @param context
	 *            context used to open the SharedPreferences
	 * @param isDebug
	 *            whether flags can be viewed and edited
	 */
	public static void init(Context context, boolean isDebug) {
		// Only the first call creates the instance, so a later call with a different isDebug value
		// has no effect. getInstance() returns null until init() has run.
		if (skflags == null)
			skflags = new SKFlags(context, isDebug);
	}

	/**
	 * Returns the singleton instance of SKFlags
	 * 
	 * @return singleton instance of SKFlags
	 */
	public static SKFlags getInstance() {
		return skflags;
	}

	/**
	 * In debug mode, flag state lives in SharedPreferences and can be edited. In release mode, it
	 * is only the in-memory list filled by registerFlag().
	 */
	public SKFlags(Context context, boolean isDebug) {
		if (context == null)
			throw new IllegalArgumentException(
					"The argument 'context' cannot be null");

		// Flag values and debug GPS values share this one private preferences file.
		this.prefs = context.getSharedPreferences(FLAGS_PREFS_NAME,
				Context.MODE_PRIVATE);
		this.inDebugMode = isDebug;
		// in debug mode, we want more structure for viewing and editing states
		// of flags
		if (inDebugMode) {
			// Only the debug-mode collections are created here, so registeredFlags and
			// flagsToDescriptions stay null in release mode and enabledFlags stays null in debug
			// mode.
			this.flagsToDescriptions = new HashMap<String, String>();
			this.registeredFlags = new ArrayList<String>();
			// in release mode, just need a list of enabled flags
		} else
			this.enabledFlags = new ArrayList<String>();

	}

	/**
	 * Register a feature flag
	 * 
	 * @param flagId
	 *            the id of the flag
	 * @param description
	 *            a descriptive label for the flag
	 * @param isEnabled
	 *            boolean indicating if the feature is enabled or not
	 */
	public void registerFlag(String flagId, String description,
			boolean isEnabled) {
		// In debug mode, a value already stored in preferences wins over isEnabled, so an edit
		// made with toggleFlag() survives re-registration. Registering the same id twice adds it
		// to registeredFlags twice.
		if (inDebugMode) {
			// update the map of descriptions
			flagsToDescriptions.put(flagId, description);
			// add to the list of registered flags
			registeredFlags.add(flagId);

			// if the flagId has not been set in the shared preferences
			if (!prefs.contains(flagId)) {
				// Only seeds the default the first time the flag is seen.
				setFlagEnabledHelper(flagId, isEnabled);
			}
		} else {
			// if the flag is enabled, just add it to the list of enabled flags
			if (isEnabled)
				this.enabledFlags.add(flagId);
		}
	}

	/**
	 * Returns whether or not a feature flag is enabled
	 * 
	 * @param flagId
	 *            the id of the feature
	 * @return boolean indicating whether the flag's feature is enabled
	 */
	public boolean isFlagEnabled(String flagId) {
		// An unregistered flag reads as disabled in both modes.
		return inDebugMode ? prefs.getBoolean(flagId, false) : enabledFlags
				.contains(flagId);
	}

	/**
	 * Returns the list of registered flags in debug mode
	 * 
	 * @return the registered flags, or null outside debug mode
	 */
	public ArrayList<String> getFlags() {
		// Returns the live list rather than a copy, so changes made by a caller affect later
		// toggleFlag() checks.
		if (inDebugMode)
			return registeredFlags;
		else
			return null;
	}

	/**
	 * Returns a the verbose description of the flag
	 * 
	 * @param flagId
	 *            the flags id
	 * @return verbose description of the flag
	 */
	public String getFlagDescription(String flagId) {
		// Returns null for an unknown flag, as well as in release mode.
		if (inDebugMode)
			return flagsToDescriptions.get(flagId);
		else
			return null;
	}

	/**
	 * Toggles the feature flag
	 * 
	 * @param flagId
	 *            the id of the flag
	 */
	public void toggleFlag(String flagId) {
		// Toggling has no effect in release mode or for a flag that was never registered.
		if (inDebugMode && registeredFlags.contains(flagId)) {
			boolean flagSetting = isFlagEnabled(flagId);
			// Reads the stored value and writes back its inverse.
			setFlagEnabledHelper(flagId, !flagSetting);
		}
	}

	/**
	 * Sets debug GPS coordinates
	 * 
	 * @param lat
	 *            debug latitude
	 * @param lng
	 *            debug longitude
	 * @param acc
	 *            debug accuracy
	 */
	public void setDebugGPSCoords(float lat, float lng, float acc) {
		if (inDebugMode) {
			SharedPreferences.Editor e = prefs.edit();
			e.putFloat(DEBUG_LAT, lat);
			e.putFloat(DEBUG_LNG, lng);
			e.putFloat(DEBUG_ACCURACY, acc);
			// commit() writes synchronously, so the values can be read back right after this
			// returns.
			e.commit();
		}
	}

	/**
	 * Returns null outside debug mode. Otherwise returns the stored value, or a fixed default
	 * latitude when none is stored.
	 */
	public Float getDebugLatitude() {
		if (inDebugMode)
			return prefs.getFloat(DEBUG_LAT, (float) 37.446613);
		else
			return null;
	}

	/**
	 * Same rules as getDebugLatitude(), with a fixed default longitude.
	 */
	public Float getDebugLongitude() {
		if (inDebugMode)
			return prefs.getFloat(DEBUG_LNG, (float) -122.159720);
		else
			return null;
	}

	/**
	 * Same rules as getDebugLatitude(), with a default accuracy of 10.0.
	 */
	public Float getDebugAccuracy() {
		if (inDebugMode)
			return prefs.getFloat(DEBUG_ACCURACY, (float) 10.0);
		else
			return null;
	}

	/**
	 * Dry helper method to set boolean value in SharedPreferences
	 * 
	 * @param flagId
	 *            id of flag to be stored
	 * @param isEnabled
	 *            setting of feature
	 */
	private void setFlagEnabledHelper(String flagId, boolean isEnabled) {
		// Uses synchronous commit(), so isFlagEnabled() sees the new value right away.
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(flagId, isEnabled);
		e.commit();
	}
}
