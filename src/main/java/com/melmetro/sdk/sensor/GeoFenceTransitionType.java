/*
 * Maps the numeric transition codes 1, 2 and 4 to ENTER, EXIT and DWELL, the same values as the
 * Play services geofence transition constants; any other code throws IllegalArgumentException.
 */
package com.melmetro.sdk.sensor;

import java.util.Locale;

public enum GeoFenceTransitionType {
	ENTER(1), EXIT(2), DWELL(4);

	private final int numericValue;

	private GeoFenceTransitionType(int numericValue) {
		this.numericValue = numericValue;
	}

	public static GeoFenceTransitionType getTransitionTypeFromNumericValue(int numericValue) {
		switch (numericValue) {
			case 1:
				return ENTER;
			case 2:
				return EXIT;
			case 4:
				return DWELL;
			default:
				throw new IllegalArgumentException(String.format(Locale.US,
						"Unsupported GeoFence transition type [%1$s]", numericValue));
		}
	}

	public int getNumericValue() {
		return numericValue;
	}
}
