/*
 * Performs one reverse geocode off the main thread with SKGeocoder's Geocoder, asking for at most
 * one address. It then hands the location and result back to SKGeocoder on the main thread, where
 * onGeocodeComplete drops results that no longer match its current request.
 */
package com.melmetro.app.location;

import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class GeocoderTask extends AsyncTask<Location, Integer, List<Address>> {

	protected SKGeocoder skGeocoder; // manages all possible requests for geocoding this location
	protected Location location;	// the location that we are geocoding	
	
	public GeocoderTask(SKGeocoder skGeocoder){			
		this.skGeocoder = skGeocoder;
    }

	@Override
	protected List<Address> doInBackground(Location... args) {
		List<Address> result = null;
		
		// Any argument count other than one, a missing geocoder or an IOException leaves the
		// result null.
		if(args != null && args.length == 1){
			Location loc = args[0];
			this.location = loc;
			try {
				if(skGeocoder != null && skGeocoder.geocoder != null){
					result = skGeocoder.geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1 /* 1 result */);
				}
			} catch (IOException e) {
				// log it and return a null result
				Log.v(SKGeocoder.class.getName(), "IOException geocoding lat/long: " + e.getMessage());
			}
		}
		
		return result; 
	}

	@Override
	protected void onPostExecute(List<Address> result) {	
		if(skGeocoder != null){
			skGeocoder.onGeocodeComplete(this.location, result);
		}
	}	
}
