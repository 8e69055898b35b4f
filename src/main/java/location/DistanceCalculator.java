/*
 * Measures straight-line distances in meters between the device's current position and store
 * coordinates, and reports whether location can be used at all. Coordinates are wrapped into
 * "network" Location objects so Location.distanceTo can compare them with the current position.
 * The current position comes from the location manager unless debug flags force either no location
 * or a fixed position read from flag values. getLocationStatus checks the same debug flag first,
 * then the providers, then permission.
 */
package location;

import android.content.Context;
import android.location.Location;

import com.melmetro.app.application.AppDebugFlags;
import com.melmetro.app.location.SKLocationManager;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.sdk.core.PermissionsUtility;

public class DistanceCalculator {
    public final SKLocationManager locationManager;
    public final SKFlags debugFlags;
    public Context appContext;
    /**
     * Cached only by the non-debug path of getCurrentLocation; the debug paths leave it untouched.
     */
    public Location lastLocation;

    public DistanceCalculator(SKLocationManager locMan, Context context) {
        this.locationManager = locMan;
        // Stores the application context, which getLocationStatus later passes to the permission
        // check.
        this.appContext = context.getApplicationContext();
        this.debugFlags = SKFlags.getInstance();
    }

    /**
     * Only latitude and longitude are set; accuracy and time stay at their defaults.
     */
    public static Location createNetworkLocation(double latitude, double longitude) {
        Location location = new Location("network");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public float distanceToStore(double latitude, double longitude) {
        Location storeLocation = createNetworkLocation(latitude, longitude);
        return this.distanceFromUser(storeLocation);
    }

    /**
     * Float.MAX_VALUE stands for an unknown distance. It is returned both for a null store and
     * when there is no current position, so callers always get a number.
     */
    public final float distanceFromUser(Location storeLocation) {
        if (storeLocation == null) {
            return Float.MAX_VALUE;
        } else {
            Location myLocation = this.getCurrentLocation();
            return myLocation == null ? Float.MAX_VALUE : myLocation.distanceTo(storeLocation);
        }
    }

    /**
     * Unlike distanceFromUser, this uses the given location directly and does not check it for
     * null.
     */
    public float distanceFromLocation(Location location, double latitude, double longitude) {
        Location storeLocation = createNetworkLocation(latitude, longitude);
        return location.distanceTo(storeLocation);
    }

    /**
     * The no-location flag is checked first, so it wins when both debug flags are on.
     */
    public final Location getCurrentLocation() {
        if (this.debugFlags != null && this.debugFlags.isFlagEnabled("DEBUG_FLAG_SIMULATE_NO_LOCATION")) {
            return null;
        } else if (this.debugFlags != null && this.debugFlags.isFlagEnabled("DEBUG_FLAG_USE_PROVIDED_GPS")) {
            Location location = new Location("network");
            // Position and accuracy come from flag values, with the literals passed as the second
            // getFloat argument; the time is set to the current clock.
            location.setLatitude(this.debugFlags.getFloat(AppDebugFlags.DEBUG_LAT, 37.446613F));
            location.setLongitude(this.debugFlags.getFloat(AppDebugFlags.DEBUG_LNG, -122.15972F));
            location.setAccuracy(this.debugFlags.getFloat(AppDebugFlags.DEBUG_ACCURACY, 10.0F));
            location.setTime(System.currentTimeMillis());
            return location;
        } else {
            this.lastLocation = this.locationManager.getLastKnownLocation();
            return this.lastLocation;
        }
    }

    /**
     * Returns 1 when the flags or the location manager are missing. It returns 0 when the fixed
     * debug position is on, 3 when neither the gps nor the network provider is enabled, 2 when a
     * provider is on but permission is missing, and 0 otherwise.
     */
    public int getLocationStatus() {
        byte returnVal;
        if (this.debugFlags != null && this.locationManager != null) {
            if (this.debugFlags.isFlagEnabled("DEBUG_FLAG_USE_PROVIDED_GPS")) {
                returnVal = 0;
            } else {
                boolean gpsEnabled = this.locationManager.isProviderEnabled("gps");
                boolean networkEnabled = this.locationManager.isProviderEnabled("network");
                if (!gpsEnabled && !networkEnabled) {
                    returnVal = 3;
                } else if (!PermissionsUtility.hasLocationPermission(this.appContext)) {
                    returnVal = 2;
                } else {
                    returnVal = 0;
                }
            }
        } else {
            returnVal = 1;
        }

        return returnVal;
    }
}
