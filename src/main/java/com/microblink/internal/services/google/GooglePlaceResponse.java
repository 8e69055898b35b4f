/*
 * Gson model that maps the JSON key result to a single Result object. results() returns null when
 * that key is absent from the parsed response.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class GooglePlaceResponse {

    @SerializedName("result")
    private Result results;

    public Result results() {
        return results;
    }

    @NonNull
    @Override
    public String toString() {
        return "GooglePlaceResponse{" +
                "results=" + results +
                '}';
    }
}
