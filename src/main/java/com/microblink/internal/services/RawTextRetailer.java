package com.microblink.internal.services;

import com.google.gson.annotations.SerializedName;

import annotations.Nullable2;

import java.util.List;

/**
 * Gson model of the identification response: separate candidate lists for channel and retailer.
 */
public class RawTextRetailer {

    @SerializedName("channel")
    private List<RawTextRetailerItem> channel;

    @SerializedName("retailer")
    private List<RawTextRetailerItem> retailer;

    /**
     * Returns a list of channel results.
     */
    @Nullable2
    public List<RawTextRetailerItem> channel() {
        // Null when the response omitted the field.
        return channel;
    }

    /**
     * Returns a list of retailer results.
     */
    @Nullable2
    public List<RawTextRetailerItem> retailer() {
        return retailer;
    }

    @Override
    public String toString() {
        return "IdentifiedRetailer{" +
                "channel=" + channel +
                ", retailer=" + retailer +
                '}';
    }
}
