/*
 * Names the app's debug flags and registers them, each with a display label, on an SKFlags
 * instance; it also holds default values for a debug location.
 */
package com.melmetro.app.application;

import com.melmetro.app.flags.SKFlags;

public class AppDebugFlags {
	private SKFlags skFlags;

	// Debug flags. =============
	public static final String DEBUG_FLAG_SIMULATE_GERMAN_SIM = "DEBUG_FLAG_SIMULATE_GERMAN_SIM";
	public static final String DEBUG_FLAG_SIMULATE_NO_SIM = "DEBUG_FLAG_SIMULATE_NO_SIM";
	public static final String DEBUG_FLAG_USE_PROVIDED_GPS = "DEBUG_FLAG_USE_PROVIDED_GPS";
	public static final String DEBUG_FLAG_SIMULATE_NO_LOCATION = "DEBUG_FLAG_SIMULATE_NO_LOCATION";
	public static final String DEBUG_FLAG_ENABLE_OFFLINE = "DEBUG_FLAG_ENABLE_OFFLINE";
	public static final String DEBUG_FLAG_IGNORE_TRANSMITTER = "DEBUG_FLAG_IGNORE_TRANSMITTER";
	public static final String DEBUG_FLAG_SKIP_LOCATION_FINDER = "DEBUG_FLAG_SKIP_LOCATION_FINDER";
	public static final String CRASHLYTICS_TOAST = "DEBUG_FLAG_CRASHLYTICS_TOAST";
	/**
	 * Unlike the flag keys, these three names are not final.
	 */
	public static String DEBUG_LAT = "Debug latitude";
	public static String DEBUG_LNG = "Debug longitude";
	public static String DEBUG_ACCURACY = "Debug accuracy";

	/**
	 * Paired by name with DEBUG_LAT, DEBUG_LNG and DEBUG_ACCURACY above.
	 */
	public static final float DEBUG_DEFAULT_LAT = 37.446613f;
	public static final float DEBUG_DEFAULT_LNG = -122.159720f;
	public static final int DEBUG_DEFAULT_ACCURACY = 10;

	public AppDebugFlags() {
	}

	/**
	 * Static, so the skFlags field is not involved; registers eight flags, each with false as the
	 * third argument. CRASHLYTICS_TOAST is registered under a key string starting with
	 * DEBUG_FLAG_, not under its constant name.
	 */
	public static void registerFlags(SKFlags skFlags) {
		skFlags.registerFlag(DEBUG_FLAG_SIMULATE_GERMAN_SIM,
				"Simulate German SIM", false);

		skFlags.registerFlag(DEBUG_FLAG_SIMULATE_NO_SIM,
				"Simulate no SIM", false);

		skFlags.registerFlag(DEBUG_FLAG_USE_PROVIDED_GPS,
				"Use provided GPS", false);

		skFlags.registerFlag(DEBUG_FLAG_SIMULATE_NO_LOCATION,
				"Simulate no location", false);

		skFlags.registerFlag(DEBUG_FLAG_ENABLE_OFFLINE,
				"Enable Offline", false);

		skFlags.registerFlag(DEBUG_FLAG_IGNORE_TRANSMITTER,
				"Ignore Transmitter", false);

		skFlags.registerFlag(DEBUG_FLAG_SKIP_LOCATION_FINDER,
				"Skip Location Finder", false);
		skFlags.registerFlag(CRASHLYTICS_TOAST,
				"Show crashlytics toast", false);


	}
}
