package com.melmetro.sdk.sensor;

/**
 * Listens for new reading events
 */
public interface ReadingListener<T extends Reading> {
	/**
	 * Called for each reading event
	 * @param sensor Handle to the Sensor that originated this reading
	 * @param reading Immutable representation of all data read
	 */
	public void onRead(Sensor sensor, T reading);
}
