package com.melmetro.sdk.sensor;

import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

/**
 * Wraps a SensorImplementation as a location sensor with a power and accuracy profile that
 * defaults to MEDIUM. Setting the profile rejects null and then asks SensorManager to update
 * location services implementations. A location update can only be started when the implementation
 * is a LocationServicesSensorImplementation; otherwise the request is logged and ignored.
 */
public class LocationServicesSensor extends SensorBase {
	private PowerAndAccuracyProfile profile = PowerAndAccuracyProfile.MEDIUM;

	public enum PowerAndAccuracyProfile {
		HIGH,
		MEDIUM,
		LOW;
	}

	public LocationServicesSensor(SensorImplementation sensorImplementation, ReadingListener optionalReadingListener, StatusListener optionalStatusListener) {
		super(sensorImplementation, optionalReadingListener, optionalStatusListener);
	}

	public PowerAndAccuracyProfile getPowerAndAccuracyProfile() {
		return profile;
	}

	public void initiateLocationUpdate() {
		SensorImplementation sensorImplementation = getSensorImplementation();
		if (sensorImplementation instanceof LocationServicesSensorImplementation) {
			((LocationServicesSensorImplementation)sensorImplementation).initiateLocationUpdate();
		} else {
			LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
					"Cannot initiate location update without LocationServicesSensorImplementation instance.");
		}
	}

	public void setPowerAndAccuracyProfile(PowerAndAccuracyProfile profile) {
		if (null == profile) {
			throw new IllegalArgumentException("'profile' can not be null");
		}
		this.profile = profile;
		SensorManager.getInstance().updateLocationServicesSensorImplementations();
	}

	@Override
	public LocationServicesReading getLastReading() {
		Reading reading = super.getLastReading();
		if (null == reading) return null;
		// Any reading of another type from the base class throws ClassCastException here.
		return (LocationServicesReading)reading;
	}
}
