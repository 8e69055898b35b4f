/*
 * Holds the result of a places lookup: a list of per-place responses, one lookup response and the
 * phone number they belong to. Setters chain by returning this, and each getter shares its
 * setter's name.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import java.util.List;

public class GooglePlacesResult {

    /**
     * Nothing in this class fills any field, so each getter returns null until its setter has run.
     */
    private List<GooglePlaceResponse> responses;
    private GoogleLookupResponse response;
    private String phoneNumber;

    @NonNull
    public GooglePlacesResult phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public GoogleLookupResponse response() {
        return response;
    }

    @NonNull
    public GooglePlacesResult responses(List<GooglePlaceResponse> responses) {
        this.responses = responses;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "GooglePlacesResult{" +
                "responses=" + responses +
                ", response=" + response +
                ", number='" + phoneNumber + '\'' +
                '}';
    }

    public String phoneNumber() {
        return phoneNumber;
    }

    /**
     * Overloads the getter response(), and passing an argument picks this setter.
     */
    public GooglePlacesResult response(GoogleLookupResponse response) {
        this.response = response;
        return this;

    }

    public List<GooglePlaceResponse> responses() {
        return responses;
    }
}
