package com.microblink.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

/**
 * Gson-mapped identification candidate: a class label with its confidence score.
 */
public class RawTextRetailerItem {

    @SerializedName("class")
    private String itemClass;

    @SerializedName("confidence")
    private float confidence;

    /**
     * The confidence of the identification.
     */
    @Nullable
    public float confidence() {
        // The field is a primitive float, so a confidence missing from the JSON reads as 0.0.
        return confidence;
    }

    /**
     * The class of identification for the retailer/channel field.
     */
    @Nullable
    public String itemClass() {
        // Null when the JSON had no class key.
        return itemClass;
    }

    @Override
    public String toString() {
        return "IdentifiedRetailerItem{" +
                "itemClass='" + itemClass + '\'' +
                ", confidence=" + confidence +
                '}';
    }
}
