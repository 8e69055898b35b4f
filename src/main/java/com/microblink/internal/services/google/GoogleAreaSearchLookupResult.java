/*
 * Gathers the nearby-search results from several requests into one object that is handed to a
 * mapper. The field has no @SerializedName and stays null until the chained
 * nearbySearchResults(list) setter is called.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import java.util.List;

public class GoogleAreaSearchLookupResult {

    private List<NearbySearchResults> results;

    public GoogleAreaSearchLookupResult nearbySearchResults(List<NearbySearchResults> nearbySearchResults) {
        this.results = nearbySearchResults;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "GoogleAreaSearchLookupResult{" +
                "nearbySearchResults=" + results +
                '}';
    }

    public List<NearbySearchResults> nearbySearchResults() {
        return results;
    }
}
