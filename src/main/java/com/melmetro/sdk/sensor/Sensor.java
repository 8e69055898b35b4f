package com.melmetro.sdk.sensor;

/**
 * A handle to a sensor; once closed, its getters and setters stop working.
 */
public interface Sensor {
	/**
	 * Stop the sensor and release its resources
	 */
	public void close();
	/**
	 * Retrieve the most recent reading received
	 */
	public Reading getLastReading();
	
	/**
	 * Register a ReadingListener to be called whenever a new reading is retrieved
	 * @param listener Listener to call
	 */
	public void setReadingListener(ReadingListener listener);
	/**
	 * Register a StatusListener to be called whenever a status event occurs
	 * @param listener Listener to call
	 */
	public void setStatusListener(StatusListener listener);
}
