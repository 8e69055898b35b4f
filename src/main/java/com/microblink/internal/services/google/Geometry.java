/*
 * Gson model for a geometry object whose only mapped key is location. location() returns null when
 * that key is missing from the parsed JSON.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Geometry {

    @SerializedName("location")
    private LocationResponse location;

    public LocationResponse location() {
        return location;
    }

    @Override
    @NonNull
    public String toString() {
        return "Geometry{" +
                "location=" + location +
                '}';
    }
}
