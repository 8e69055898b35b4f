/*
 * Pairs nine debug flag keys with display labels through one static registration call, and keeps
 * fixed coordinate and accuracy values with their labels beside them.
 */
package com.melmetro.app.application;

import com.melmetro.app.flags.SKFlags;


/**
 * Holds the keys, labels and fixed values for debug-only settings. Each flag key here is passed to
 * an SKFlags in registerDebugFlags, so renaming a constant's string value changes the key it
 * is registered under.
 */
public class DebugFlags {
	// Debug settings
	public static final float DEBUG_LATITUDE = 37.4466130f;
	/**
	 * Together with DEBUG_LATITUDE this forms one fixed point, held as floats rather than doubles.
	 */
	public static final float DEBUG_LONGITUDE = -122.1597200f;
	public static final int DEBUG_ACCURACY_METERS = 10;
	/**
	 * Unlike the numeric values above, these labels are not final.
	 */
	public static String DEBUG_LATITUDE_LABEL = "Debug latitude";
	public static String DEBUG_LONGITUDE_LABEL = "Debug longitude";
	public static String DEBUG_ACCURACY_LABEL = "Debug accuracy";

	// Debug flags
	public static final String SIMULATE_US_SIM_FLAG = "DEBUG_FLAG_SIMULATE_US_SIM";
	/**
	 * Every key in this group is DEBUG_FLAG_ followed by the constant name without its _FLAG
	 * suffix.
	 */
	public static final String SIMULATE_GERMAN_SIM_FLAG = "DEBUG_FLAG_SIMULATE_GERMAN_SIM";
	public static final String SIMULATE_NO_SIM_FLAG = "DEBUG_FLAG_SIMULATE_NO_SIM";
	public static final String USE_PROVIDED_GPS_FLAG = "DEBUG_FLAG_USE_PROVIDED_GPS";
	public static final String SIMULATE_NO_LOCATION_FLAG = "DEBUG_FLAG_SIMULATE_NO_LOCATION";
	public static final String ENABLE_OFFLINE_FLAG = "DEBUG_FLAG_ENABLE_OFFLINE";
	public static final String IGNORE_TRANSMITTER_FLAG = "DEBUG_FLAG_IGNORE_TRANSMITTER";
	public static final String SKIP_LOCATION_FINDER_FLAG = "DEBUG_FLAG_SKIP_LOCATION_FINDER";
	public static final String CRASHLYTICS_TOAST_FLAG = "DEBUG_FLAG_CRASHLYTICS_TOAST";
	
	/**
	 * Registers the nine keys in declaration order, each with a label and a boolean. Only
	 * SIMULATE_US_SIM_FLAG is passed true.
	 */
	public static void registerDebugFlags(final SKFlags skFlags) {
		skFlags.registerFlag(SIMULATE_US_SIM_FLAG, "Simulate US SIM", true);
		skFlags.registerFlag(SIMULATE_GERMAN_SIM_FLAG, "Simulate German SIM", false);
		skFlags.registerFlag(SIMULATE_NO_SIM_FLAG, "Simulate no SIM", false);
		skFlags.registerFlag(USE_PROVIDED_GPS_FLAG, "Use provided GPS", false);
		skFlags.registerFlag(SIMULATE_NO_LOCATION_FLAG, "Simulate no location", false);
		skFlags.registerFlag(ENABLE_OFFLINE_FLAG, "Enable Offline", false);
		skFlags.registerFlag(IGNORE_TRANSMITTER_FLAG, "Ignore Transmitter", false);
		skFlags.registerFlag(SKIP_LOCATION_FINDER_FLAG, "Skip Location Finder", false);
		skFlags.registerFlag(CRASHLYTICS_TOAST_FLAG, "Show crashlytics toast", false);
	}

	/**
	 * This instance field is separate from registerDebugFlags, which acts only on the SKFlags
	 * passed to it.
	 */
	public SKFlags flags;
}
