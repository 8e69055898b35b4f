/*
 * Gson model of a phone search result, holding the matching businesses and the total count the
 * server reports.
 */
package com.microblink.internal.services.yelp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class YelpBusinessLookupResponse {

    @SerializedName("businesses")
    private List<Business> businesses;

    @SerializedName("total")
    private int total;

    /**
     * Null when the JSON lacks a businesses key, and also for a bare new instance such as the
     * EMPTY fallback in the lookup service, where total is 0.
     */
    public List<Business> businesses() {
        return businesses;
    }

    @Override
    public String toString() {
        return "YelpBusinessLookupResponse{" +
                "businesses=" + businesses +
                ", total=" + total +
                '}';
    }

    public int total() {
        return total;
    }
}
