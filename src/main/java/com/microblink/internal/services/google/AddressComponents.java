/*
 * Holds one address component that Gson parses from a response, mapping the JSON keys long_name,
 * short_name and types onto fields. Gson fills the fields by reflection, so there are no setters.
 * Any key missing from the JSON leaves its field null, which is why each getter is @Nullable.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

public class AddressComponents {

    @SerializedName("long_name")
    private String longName;

    @SerializedName("short_name")
    private String shortName;

    @SerializedName("types")
    private List<String> types;

    @Nullable
    public String longName() {
        return longName;
    }

    @Nullable
    public String shortName() {
        return shortName;
    }

    @Override
    @NonNull
    public String toString() {
        return "AddressComponents{" +
                "longName='" + longName + '\'' +
                ", shortName='" + shortName + '\'' +
                ", types=" + types +
                '}';
    }

    @Nullable
    public List<String> types() {
        return types;
    }
}
