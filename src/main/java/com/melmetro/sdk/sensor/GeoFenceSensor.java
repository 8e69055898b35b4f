/*
 * A sensor that passes on a GeoFenceReading only when its fence is one this sensor tracks. Adding
 * or removing a fence asks SensorManager to update the geofence sensor implementations.
 */
package com.melmetro.sdk.sensor;

import java.util.concurrent.ConcurrentLinkedQueue;

public class GeoFenceSensor extends SensorBase {

	/**
	 * A concurrent queue, so readings can be filtered while fences are added or removed from other
	 * threads.
	 */
	private final ConcurrentLinkedQueue<GeoFence> geoFences = new ConcurrentLinkedQueue<GeoFence>();
	
	public GeoFenceSensor(SensorImplementation sensorImplementation,
			ReadingListener readingListener, StatusListener listener) {
		
		super(sensorImplementation, readingListener, listener);
	}
	
	public void addGeoFence(GeoFence geoFence) {
		geoFences.add(geoFence);
		SensorManager.getInstance().updateGeoFenceSensorImplementations();
	}
	
	@Override
	public void brokerReadingListenerCallback(SensorBase source, Reading reading) {
		if (readingListener != null) {
			// The cast assumes every reading brokered to this sensor is a GeoFenceReading.
			final GeoFence geoFenceOfReading = ((GeoFenceReading)reading).getGeoFence();
			if (geoFences.contains(geoFenceOfReading)) {
				readingListener.onRead(source, reading);	
			}
		}
	}
	
	/**
	 * Returns the live queue, not a copy.
	 */
	public ConcurrentLinkedQueue<GeoFence> getGeoFences() {
		return geoFences;
	}
	
	public void removeGeoFence(GeoFence geoFence) {
		geoFences.remove(geoFence);
		SensorManager.getInstance().updateGeoFenceSensorImplementations();
	}
	
	@Override
	public GeoFenceReading getLastReading() {
		final Reading reading = super.getLastReading();
		// Narrows the inherited last reading to GeoFenceReading, and passes null through.
		return reading == null ? null : (GeoFenceReading)reading;
	}
}
