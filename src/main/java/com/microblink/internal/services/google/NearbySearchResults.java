/*
 * Gson model for the response of GoogleRemoteService.lookupByLocation: attribution strings, a list
 * of Result entries and a status string, read through plain getters.
 */
package com.microblink.internal.services.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class NearbySearchResults {

    @SerializedName("html_attributions")
    private List<String> attrs;

    @SerializedName("results")
    private List<Result> results;

    /**
     * Kept as the raw string with no check here, and results stays null whenever its key is
     * absent.
     */
    @SerializedName("status")
    private String status;


    public List<String> attrs() {
        return attrs;
    }

    public List<Result> results() {
        return results;
    }

    public String status() {
        return status;
    }


    @Override
    public String toString() {
        return "NearbySearchResults{" +
                "attrs=" + attrs +
                ", results=" + results +
                ", status='" + status + '\'' +
                '}';
    }

}
