/*
 * Receives the outcome of a location request: either a Location, or one of the status codes below,
 * which the implementer also maps to an alert message id and a client log event type.
 */
package com.melmetro.app.location;

import android.location.Location;

public interface ILocationCallback {

	public static int STATUS_CODE_SUCCESS = 0;
	public static int STATUS_CODE_GENERIC_ERROR = 1;
	public static int STATUS_CODE_GOOGLE_PLAY_SERVICES_ERROR = 2;
	public static int STATUS_CODE_NO_LOCATION_PERMISSION = 3;
	
	void onLocationReceived(Location location);
	void onLocationFailed(int failureCode);
	
	Integer getLocationFailedErrorAlertMessageId(int failureCode);
	Integer getLocationFailedClientLogEventType(int failureCode);
	
	
	
	
}
