/*
 * Gson model pairing the open and close Hours of one opening period, and either side is null when
 * its key is absent from the JSON.
 */
package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Periods {

    @SerializedName("close")
    private Hours close;

    @SerializedName("open")
    private Hours open;

    public Hours close() {
        return close;
    }

    public Hours open() {
        return open;
    }

    @NonNull
    @Override
    public String toString() {
        return "Periods{" +
                "close=" + close +
                ", open=" + open +
                '}';
    }
}
