package com.melmetro.sdk.sensor;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.melmetro.sdk.core.ConfigurationProvider;

/**
 * A location reading that chains to a previous reading and derives its confidence from the fix's
 * reported accuracy. getLocation returns a copy, and when the configuration provides a forced
 * location its latitude and longitude replace the stored ones.
 */
public class LocationServicesReading extends ReadingBase {
    // 25 meter accuracy is worst value we'll use in confidence calculations
    private static final float WORST_ACCURACY_METERS = 25;

    private final Location location; // do not access directly. Use getLocation();
    private final float confidence;
    private final ConfigurationProvider configurationProvider;

    public LocationServicesReading(LocationServicesReading optionalPreviousReading, Location newLocation, ConfigurationProvider configurationProvider) {
        super(optionalPreviousReading);
        if (null == newLocation) {
            throw new IllegalStateException("'location' can not be null");
        }
        this.location = newLocation;
        this.configurationProvider = configurationProvider;
        // Accuracy is clamped to 0..25 m, then confidence = 1 - accuracy / 25: a 5 m fix gives
        // 0.8, 0 m gives 1, and 25 m or worse gives 0.
        float accuracy = newLocation.getAccuracy();
        if (accuracy < 0) {
            accuracy = 0;
        }
        if (accuracy > WORST_ACCURACY_METERS) {
            accuracy = WORST_ACCURACY_METERS;
        }
        confidence = (1 - accuracy / WORST_ACCURACY_METERS);
    }

    public LocationServicesReading(LocationServicesReading optionalPreviousReading, ConfigurationProvider configurationProvider) {
        // Links to the given reading's own previous reading rather than to the reading itself, and
        // copies its location through getLocation, which already applies any forced location.
        super(optionalPreviousReading != null ? (ReadingBase) optionalPreviousReading.getPreviousReading() : null);
        if (null == optionalPreviousReading) {
            location = null;
        } else {
            location = makeCopyOfLocation(optionalPreviousReading.getLocation());
        }
        confidence = optionalPreviousReading.getConfidence();
        this.configurationProvider = configurationProvider;

    }


    @Override
    public float getConfidence() {
        return confidence;
    }

    public Location getLocation() {
        // A copy is taken so that neither the forced-location overwrite nor caller changes touch
        // the stored fix.
        final Location location = makeCopyOfLocation(this.location);
        LatLng forcedLocation = null;
        if (null != configurationProvider) {
            forcedLocation = configurationProvider.getForcedLocation();
        }
        if (null != forcedLocation && location != null) {
            location.setLatitude(forcedLocation.latitude);
            location.setLongitude(forcedLocation.longitude);
        }
        return location;
    }

    private static Location makeCopyOfLocation(Location rhs) {
        if (null == rhs) return null;
        Location ret = new Location(rhs);
        return ret;
    }
}
