/*
 * Turns on high-accuracy location readings for a fixed 40 seconds and then closes them.
 * kickLocationServices opens one LocationServicesSensor through the SDK client, stores it in the
 * shared static field and schedules stopHighAccuracyRunnable on a single-thread scheduler; that
 * runnable closes the sensor and resets the field to null, which lets the next kick open a new
 * one. Both sides re-check the field inside the shared lock. The listeners only log readings,
 * errors and status changes under the presence area.
 */
package com.melmetro.app.application;

import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.sensor.LocationServicesReading;
import com.melmetro.sdk.sensor.LocationServicesSensor;
import com.melmetro.sdk.sensor.ReadingListener;
import com.melmetro.sdk.sensor.Sensor;
import com.melmetro.sdk.sensor.SensorStatusError;
import com.melmetro.sdk.sensor.Status;
import com.melmetro.sdk.sensor.StatusListener;

import app.sdk.SdkHolder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class LocationKicker {

	/**
	 * One scheduler thread runs every delayed stop.
	 */
	public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	public static final Object lock = new Object();
	/**
	 * Volatile so the unlocked first check sees a sensor set on another thread; null means no
	 * readings are running.
	 */
	public static volatile LocationServicesSensor sensor = null;
	
	public static final Runnable stopHighAccuracyRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if ((getSensor() != null)) {
					// Checking again under the lock keeps a concurrent kick or stop from acting on
					// a sensor the other already handled.
					synchronized (getLock()) {
						if ((getSensor() != null)) {
							logInfo("LocationKicker.StopHighAccuracyRunnable Stopping high accuracy readings");
							
							getSensor().close();
							
							// Clearing the field is what lets the next kickLocationServices open a
							// new sensor.
							setSensor(null);
						}
					}
				}
			} catch (Exception e) {
				// Any exception from closing is logged with its error under the presence area
				// instead of being thrown.
				logError("LocationKicker.StopHighAccuracyRunnable failed", e);
			}
		}
	};
	
	public static final ReadingListener<LocationServicesReading> locationReadingListener = new ReadingListener<LocationServicesReading>() {
		@Override
		public void onRead(final Sensor sensor, final LocationServicesReading reading) {
			StringBuilder stringBuilder = new StringBuilder("LocationKicker.LocationServicesReadingListener Reading received");

			// Latitude, longitude and accuracy are added only when both the reading and its
			// location exist.
			if (reading != null && reading.getLocation() != null) {
				stringBuilder.append(" [").append(reading.getLocation().getLatitude()).append(", ").append(reading.getLocation().getLongitude()).append(", ").append(reading.getLocation().getAccuracy()).append("]");
			}
			
			logInfo(stringBuilder.toString());
		}
	};
	public static final StatusListener locationStatusListener = new StatusListener() {
		@Override
		public void onErrorReceived(final Sensor sensor, final SensorStatusError sensorError) {
			StringBuilder stringBuilder = new StringBuilder("LocationKicker.LocationServicesStatusListener.onErrorReceived()");

			if (sensorError != null) {
				stringBuilder.append(" [").append(sensorError.toString()).append("]");
			}
			
			logInfo(stringBuilder.toString());
		}
		
		
		@Override
		public void onStatusChanged(final Sensor sensor, final Status status) {
			StringBuilder stringBuilder = new StringBuilder("LocationKicker.LocationServicesStatusListener.onStatusChanged()");

			if (status != null) {
				stringBuilder.append(" [").append(status.name()).append("]");
			}
			
			logInfo(stringBuilder.toString());
		}
	};
	
	
	public static void log(final String logMessage) {
		logWithError(logMessage, null);
	}

	public static void logWithError(final String logMessage, final Exception error) {
		// Messages are dropped while LoggerManager is not initialized; a null error logs at info,
		// any other at error.
		if (LoggerManager.isInitialized()) {
			if (error == null) {
				LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), logMessage);
			} else {
				LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), error, logMessage);
			}
		}
	}
	
	
	public static LocationServicesSensor getSensor() {
		return sensor;
	}

	public static LocationServicesSensor setSensor(final LocationServicesSensor sensor) {
		LocationKicker.sensor = sensor;
		return sensor;
	}

	public static Object getLock() {
		return lock;
	}

	public static void logInfo(final String logMessage) {
		log(logMessage);
	}
	
	public static void logError(final String logMessage, final Exception error) {
		logWithError(logMessage, error);
	}

	
	// Turns on high accuracy location readings for 40 seconds
	public static void kickLocationServices() {
		// While a sensor is open, calls return at once, so repeated kicks within the 40 seconds
		// neither extend nor restart the window.
		if ((getSensor() == null)) {
			
			synchronized (getLock()) {
				if ((getSensor() == null)) {
					log("LocationKicker.kickLocationServices() Starting high accuracy readings");

					// Without an SDK client nothing is opened or scheduled, and the field stays
					// null so a later call tries again.
					if (SdkHolder.getClient() != null) {
						setSensor(SdkHolder.getClient().getSensorManager()
								.open(LocationServicesSensor.class, locationReadingListener, locationStatusListener));
						getSensor().setPowerAndAccuracyProfile(LocationServicesSensor.PowerAndAccuracyProfile.HIGH);
						// The stop runs 40 seconds after this open, on the scheduler thread.
						executor.schedule(stopHighAccuracyRunnable, 40, TimeUnit.SECONDS);
					}
				}
			}
		}
	}
}
