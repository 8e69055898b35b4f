/*
 * Gson model of one duplicate-search match, pairing an id and a receipt id with a duplicate flag;
 * absent keys leave the strings null and the flag false.
 */
package com.microblink.internal.services.duplicates;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class DuplicateResult {
    @SerializedName("id")
    private String id;
    @SerializedName("blink_receipt_id")
    private String blinkReceiptId;
    /**
     * DuplicateSearchResponse collects a result's receipt id only when this is true.
     */
    @SerializedName("duplicate")
    private boolean duplicate;

    @Nullable
    public String blinkReceiptId() {
        return blinkReceiptId;
    }

    public boolean duplicate() {
        return duplicate;
    }

    @Nullable
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return "DuplicateResult{" +
                "id='" + id + '\'' +
                ", blinkReceiptId='" + blinkReceiptId + '\'' +
                ", duplicate=" + duplicate +
                '}';
    }
}
