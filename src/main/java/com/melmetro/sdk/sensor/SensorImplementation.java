package com.melmetro.sdk.sensor;

/**
 * Streaming sensor that can add and remove status listeners
 */
public interface SensorImplementation {
	
    
    /**
     * Adds a status event listener
     * @param listener
     */
    public void addStatusListener(SensorStatusListener listener);
    
    /**
     * Retrieves the most recent reading received
     */
    public Reading getLastReading();
    
    /**
     * Removes a status event listener
     * @param listener
     */
    public void removeStatusListener(SensorStatusListener listener);
	
	/**
	 * Set the reading listener
	 * @param listener
	 */
	public void setReadingListener(ReadingListener listener);
	
	/**
	 * Set the status listener
	 * @param listener
	 */
	public void setStatusListener(StatusListener listener);
	
	/**
	 * Starts listening for sensor events
	 * @return True if the Sensor can be used
	 */
	public boolean start();
	
	/**
	 * Stops listening for reading events
	 */
	public void stop();
}
