/*
 * Gson model for one entry of a lookup reply's data list. It holds three store lists, suggestions,
 * stores and other retailers, plus a took value kept as a string.
 */
package com.microblink.internal.services.store;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreResult {

    /**
     * took has no getter and surfaces only in toString.
     */
    @SerializedName("took")
    private String took;

    /**
     * The lists are package-private and their getters return them directly, so each is null when
     * its key is absent.
     */
    @SerializedName("suggestions")
    List<Store> suggestions;

    @SerializedName("stores")
    List<Store> stores;

    @SerializedName("other_retailers")
    List<Store> otherRetailers;

    public List<Store> getOtherRetailers() {
        return otherRetailers;
    }

    public List<Store> getStores() {
        return stores;
    }

    public List<Store> getSuggestions() {
        return suggestions;
    }

    @NonNull
    @Override
    public String toString() {
        return "StoreResult{" +
                "took='" + took + '\'' +
                ", suggestions=" + suggestions +
                ", stores=" + stores +
                ", otherRetailers=" + otherRetailers +
                '}';
    }
}
