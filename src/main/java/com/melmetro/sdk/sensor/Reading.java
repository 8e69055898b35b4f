package com.melmetro.sdk.sensor;

/**
 * Immutable representation of some data from a reading
 */
public interface Reading {
	/**
	 * Confidence in the validity of the reading
	 */
	public float getConfidence();
	/**
	 * Time when the reading was made, in milliseconds since the epoch
	 */
	long getTimestamp();

	/**
	 * Linked list of previous readings.
	 */
	public Reading getPreviousReading();
}
