package com.melmetro.app.location;

import android.location.Location;

/**
 * class to construct GeocoderTask for SKGeocoder to execute and cancel.
 * wrapping these calls in a method provides an interface for SKGeocoder to use to execute
 * async GeocoderTasks without having to call them directly.
 *
 */


public class SKGeocoderTaskFactory {

	/**
	 * creates a new Async task, starts it and returns it
	 * @param loc - the location to geocode
	 * @param geocoderListener - the SKGeocoder that receives the geocoded result when complete
	 * @return GeocoderTask object
	 */
	public GeocoderTask executeNewGeocoderTask(Location loc, SKGeocoder geocoderListener){
		// Starting the task here keeps SKGeocoder from using AsyncTask directly.
		GeocoderTask task = new GeocoderTask(geocoderListener);
		task.execute(loc);
		
		return task;		
	}
	
	
	public void cancelTask(GeocoderTask task){
		if(task != null){
			// true allows the running background thread to be interrupted. A null task, meaning
			// nothing is running, is ignored.
			task.cancel(true);
		}
	}
	
}
