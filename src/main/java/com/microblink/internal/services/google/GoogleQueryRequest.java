/*
 * Holds the parameters for a free-text store search: query text, API key, radius and an optional
 * location. Values are set through chained setters and read by GoogleStoreServiceImpl.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.internal.Location;

public class GoogleQueryRequest {

    private String query;
    private String apiKey;
    /**
     * Stays 0 when never set. GoogleServiceUtils.createQueryMap sends a radius only when it is
     * above 0, so 0 or a negative value leaves the radius parameter out of the request.
     */
    private int radius;
    /**
     * May stay null, and the query map then omits the location parameter.
     */
    private Location location;

    @NonNull
    public GoogleQueryRequest apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public Location location() {
        return location;
    }

    @NonNull
    public GoogleQueryRequest query(String query) {
        this.query = query;
        return this;
    }

    public int radius() {
        return radius;
    }

    @NonNull
    @Override
    public String toString() {
        return "GoogleQueryRequest{" +
                "query='" + query + '\'' +
                ", apiKey='" + apiKey + '\'' +
                ", radius=" + radius +
                ", location=" + location +
                '}';
    }

    public String apiKey() {
        return apiKey;
    }

    @NonNull
    public GoogleQueryRequest location(Location location) {
        this.location = location;
        return this;
    }

    public String query() {
        return query;
    }

    @NonNull
    public GoogleQueryRequest radius(int radius) {
        this.radius = radius;
        return this;
    }


}
