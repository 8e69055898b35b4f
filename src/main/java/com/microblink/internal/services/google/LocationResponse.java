package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a point (latitude and longitude) in a places response; 0.0 when absent.
 */
public class LocationResponse {
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;

    @NonNull
    @Override
    public String toString() {
        return "LocationResponse{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
