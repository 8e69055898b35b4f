/*
 * Gson model that maps the JSON results array to a list of Result. results() returns null when
 * that key is absent from the parsed response.
 */
package com.microblink.internal.services.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class GoogleLookupResponse {

    @SerializedName("results")
    private List<Result> results;

    public List<Result> results() {
        return results;
    }

    @Override
    public String toString() {
        return "GoogleLookupResponse{" +
                "results=" + results +
                '}';
    }
}
