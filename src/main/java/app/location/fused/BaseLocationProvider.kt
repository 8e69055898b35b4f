/*
 * Funnels both Play Services LocationCallback events and platform LocationListener events into one
 * LocationFuture. The future completes with a Result: a FoursquareLocation on success, or an
 * IllegalStateException naming why no location arrived. Subclasses reuse the listener when they
 * implement LocationFetchStrategy.
 */
package app.location.fused

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import com.ixtaren.api.FoursquareLocation
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import util.LocationFuture

abstract class BaseLocationProvider : LocationFetchStrategy {
    /**
     * One instance can be registered with either the fused client or the platform location
     * manager, because it implements both callback types.
     */
    class LocationCallbackListener(val future: LocationFuture<Result<FoursquareLocation>>): LocationCallback(),
        LocationListener {
        override fun onLocationChanged(location: Location) {
            future.complete(Result.success(FoursquareLocation(location)))
        }

        override fun onLocationAvailability(availability: LocationAvailability) {
            // A report that location is available does nothing here; the future keeps waiting for
            // onLocationResult.
            if (!availability.isLocationAvailable) {
                future.complete(Result.failure(IllegalStateException("Could not get a location object, it is not available")))
            }
        }

        /**
         * Enabling a provider does not finish the request, so the future stays pending.
         */
        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
            future.complete(Result.failure(IllegalStateException("Provider $provider is disabled")))
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onLocationResult(locationResult: LocationResult) {
            // A result batch without a last location becomes a failure, so the waiting caller is
            // not left blocked.
            val lastLocation = locationResult.lastLocation
            if (lastLocation != null) {
                future.complete(Result.success(FoursquareLocation(lastLocation)))
            } else {
                future.complete(Result.failure(IllegalStateException("Could not get a location object")))
            }
        }
    }
}
