/*
 * An immutable reading tied to the reading before it, recording which GeoFence was crossed, the
 * kind of transition and the location where it was observed.
 */
package com.melmetro.sdk.sensor;

import android.location.Location;

public class GeoFenceReading extends ReadingBase {

	final private GeoFence geoFence;
	
	final private GeoFenceTransitionType transitionType;
	
	final private Location location;
	
	public GeoFenceReading(GeoFenceReading previousReading,
			GeoFence geoFence,
			GeoFenceTransitionType transitionType,
			Location location) {
		super(previousReading);
		
		this.geoFence = geoFence;
		this.transitionType = transitionType;
		this.location = location;
	}

	@Override
	public float getConfidence() {
		// Geofence transitions are reported as certain, so the confidence is fixed at 1.
		return 1f;
	}
	
	public GeoFence getGeoFence() {
		return geoFence;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public GeoFenceTransitionType getTransitionType() {
		return transitionType;
	}
}
