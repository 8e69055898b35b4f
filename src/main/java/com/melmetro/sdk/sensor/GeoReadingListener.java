package com.melmetro.sdk.sensor;

import android.location.Location;

import androidx.annotation.NonNull;

/**
 * Transition constants carry the same values as GeoFenceTransitionType.
 */
public interface GeoReadingListener {
	// constants for transition type
	public static final int TRANSITION_ENTER = 1;
	public static final int TRANSITION_EXIT = 2;
	public static final int TRANSITION_DWELL = 4;

	/**
	 * callback function to push new reading back to listeners with info about their geofence
	 */
	public void onReadingChanged(@NonNull GeoFenceSensorImplementation sensor,
								 @NonNull GeoFence fenceInfo, @NonNull Location location, int transition);
}
