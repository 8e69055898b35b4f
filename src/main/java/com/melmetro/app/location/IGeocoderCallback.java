package com.melmetro.app.location;

import android.location.Address;
import android.location.Location;

import java.util.List;

/**
 * interface for SKGeocoder to get back geocoded address.
 *
 */
public interface IGeocoderCallback{

	/**
	 * result is null when geocoding failed.
	 */
	public void completedGeocode(Location requestLocation, List<Address> result);

}
