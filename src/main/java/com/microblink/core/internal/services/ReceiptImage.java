/*
 * Holds one image record of a receipt as Gson reads it, exposed through getters only;
 * Receipt.images() returns a list of these.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public final class ReceiptImage {

    @Nullable public String blinkReceiptId() {
        return blinkReceiptId;
    }

    /**
     * Returns 0.0 when confidence is absent from the JSON.
     */
    public float confidence() {
        return confidence;
    }

    /**
     * createdAt and updatedAt are returned as the raw JSON strings, with no parsing or time zone
     * handling.
     */
    @Nullable public String createdAt() {
        return createdAt;
    }

    public long id() {
        return id;
    }

    @Nullable public String imageUrl() {
        return imageUrl;
    }

    /**
     * Gives the image's position as received; a missing key also reads as 0, the same value as the
     * first position.
     */
    public int index() {
        return index;
    }

    @Nullable public String receiptId() {
        return receiptId;
    }

    @Nullable public String updatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return "ReceiptImage{" +
                "id=" + id +
                ", receiptId='" + receiptId + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", index=" + index +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", confidence=" + confidence +
                ", blinkReceiptId='" + blinkReceiptId + '\'' +
                '}';
    }

    @SerializedName("id") private long id;
    /**
     * receipt_id is kept as a String here, while ReceiptProduct reads the same key name into a
     * long.
     */
    @SerializedName("receipt_id") private String receiptId;
    @SerializedName("index") private int index;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("created_at") private String createdAt;
    @SerializedName("updated_at") private String updatedAt;
    @SerializedName("confidence") private float confidence;
    @SerializedName("blink_receipt_id") private String blinkReceiptId;
}
