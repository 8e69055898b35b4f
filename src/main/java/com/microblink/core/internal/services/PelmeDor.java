/*
 * Gson-mapped wrapper: the e_receipt JSON object is parsed into a Mailbox and
 * related_blink_receipt_ids into a list of strings, and both accessors return their fields
 * directly, null when the key is absent.
 */
package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parsed e-receipt entity with its related blink receipt ids.
 */
public final class PelmeDor {

    @SerializedName("e_receipt")
    private Mailbox mailbox;
    @SerializedName("related_blink_receipt_ids")
    private List<String> relatedBlinkReceiptIds;

    public Mailbox mailbox() {
        return mailbox;
    }

    public List<String> relatedBlinkReceiptIds() {
        return relatedBlinkReceiptIds;
    }
}
