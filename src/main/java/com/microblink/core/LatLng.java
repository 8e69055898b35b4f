package com.microblink.core;

import androidx.annotation.NonNull;

/**
 * A geographic position in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @NonNull
    @Override
    public String toString() {
        return "LatLng{latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
