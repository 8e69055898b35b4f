package com.melmetro.app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * geocoder class, manages asynchronous reverse geocoding for incoming location objects,
 * returns value to callback when finished.
 *
 */
public class SKGeocoder {
	/**
	 * Package-visible so GeocoderTask can call it. It is null until setGeocoder gets a context,
	 * and getFromLocation does nothing while it is null.
	 */
	Geocoder geocoder; 
	
	private ArrayList<IGeocoderCallback> callbacks; // callbacks that will respond when the async task is complete
	private Location currentRequest = null; // the location for the geocoding task that is currently running
	private GeocoderTask asyncTask; // the current async task that is geocoding currentRequest
	private SKGeocoderTaskFactory geocoderTaskFactory;
	
	public SKGeocoder(SKGeocoderTaskFactory geocoderTaskFactory) {
		this.geocoderTaskFactory = geocoderTaskFactory;
	}
	
	/** creates the geocoder for the given context, or clears it if the context is null */
	public void setGeocoder(Context activityContext){
		if(activityContext != null){
			Geocoder g = new Geocoder(activityContext, Locale.getDefault());
			this.geocoder = g;
		} else {
			geocoder = null;
		}
	}
	
	/** Reverse geocodes the location's lat/long. If this matches currentRequest, the callback is added to the
	 *  callbacks waiting for that request; otherwise the running task is cancelled and a new one is started.
	 *  On failure, passes null to the callbacks.
	 */
	public void getFromLocation(Location location, IGeocoderCallback callback){

		if (geocoder != null && location != null && callback != null) {

			// Requests are matched on exact latitude and longitude. A duplicate joins the running
			// task instead of starting another, and a callback already waiting is not added twice.
			if (currentRequest != null && currentRequest.getLatitude() == location.getLatitude() && currentRequest.getLongitude() == location.getLongitude()){
				// this request is already in progress
				if (callbacks != null && !callbacks.contains(callback)) {
					callbacks.add(callback);
				}
			} else { // new request: cancel the running task and start a new one
				// Only one task runs at a time. Callbacks waiting on the replaced request are
				// dropped and never called.
				geocoderTaskFactory.cancelTask(asyncTask);
				callbacks = new ArrayList<IGeocoderCallback>();
				callbacks.add(callback);
				currentRequest = location;
				asyncTask = geocoderTaskFactory.executeNewGeocoderTask(currentRequest, this);
			}
		}

	}

	/** removes the callback so it will not receive the result; cancels the task when no callbacks are left */
	public void cancel(IGeocoderCallback callback){
		if(callback != null && callbacks != null){
			boolean removed = callbacks.remove(callback);
			// Only removing the last waiting callback cancels the task and clears the request.
			if(removed && callbacks.size() == 0){
				geocoderTaskFactory.cancelTask(asyncTask);
				currentRequest = null;
				callbacks = null;
				asyncTask = null;
			}
		}
	}

	/** notifies the callbacks as the result comes in */
	public void onGeocodeComplete(Location location, List<Address> addresses){
		if(location != null && currentRequest != null && callbacks!= null){
			// Results for any location other than currentRequest are ignored, so a replaced task
			// cannot reach the new callbacks.
			if (currentRequest.getLatitude() == location.getLatitude() && currentRequest.getLongitude() == location.getLongitude()) {

				// Iterates over a copy so a callback may call cancel during notification without
				// disturbing the loop. Cleared first, so a geocode a callback requests starts anew.
				ArrayList<IGeocoderCallback> callbacksClone = (ArrayList<IGeocoderCallback>)callbacks.clone();
				callbacks = null;
				currentRequest = null;
				asyncTask = null;
				for(IGeocoderCallback cb : callbacksClone) {
					cb.completedGeocode(location, addresses);	
				}
			}
		}
	}	
}
