/*
 * Request body for retailer identification; Gson serialises the token list under the key _json.
 */
package com.microblink.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RawTextRetailerIdentificationRequest {

    /**
     * The list is kept by reference, so later changes to the caller's list show up in the
     * serialised body.
     */
    @SerializedName("_json")
    private final List<String> tokens;

    public RawTextRetailerIdentificationRequest(@NonNull List<String> tokens) {
        this.tokens = tokens;
    }

    @NonNull
    @Override
    public String toString() {
        return "RetailerIdentificationRequest{" +
                "tokens=" + tokens +
                '}';
    }
}
