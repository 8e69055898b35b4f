package com.microblink.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Gson-mapped response of the raw text retailer identification call. It holds separate lists of
 * channel and retailer candidates, and either list is null when the JSON omits it.
 */
public class RawTextRetailer {

    @SerializedName("channel")
    private List<RawTextRetailerItem> channel;

    @SerializedName("retailer")
    private List<RawTextRetailerItem> retailer;

    /**
     * Returns a list of channel results.
     */
    @Nullable
    public List<RawTextRetailerItem> channel() {
        return channel;
    }

    /**
     * Returns a list of retailer results.
     */
    @Nullable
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
