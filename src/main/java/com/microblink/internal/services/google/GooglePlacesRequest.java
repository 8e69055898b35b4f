/*
 * Holds the inputs for a places lookup: an API key, a list of place IDs and a phone number. Each
 * is set through a chained setter that returns this and read back through a getter of the same
 * name that takes no arguments.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import java.util.List;

public class GooglePlacesRequest {

    private String apiKey;
    private List<String> placesId;
    private String phoneNumber;

    @NonNull
    public GooglePlacesRequest apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    @NonNull
    public GooglePlacesRequest phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    @NonNull
    public GooglePlacesRequest placesId(List<String> placesId) {
        // Keeps the caller's list reference as given, with no copy, so later changes to that list
        // show through placesId().
        this.placesId = placesId;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "GooglePlacesRequest{" +
                "apiKey='" + apiKey + '\'' +
                ", placesId=" + placesId +
                ", number='" + phoneNumber + '\'' +
                '}';
    }

    public String apiKey() {
        return apiKey;
    }

    public String phoneNumber() {
        return phoneNumber;
    }

    public List<String> placesId() {
        return placesId;
    }
}
