package com.microblink.internal.services.yelp;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a business's coordinates in a Yelp response; 0.0 when absent.
 */
public class Coordinate {
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    @NonNull
    @Override
    public String toString() {
        return "Coordinate{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
