/*
 * Immutable holder of the three string values an aggregate call needs; each value is exposed both
 * as a public final field and as a same-named accessor that returns it unchanged.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

/**
 * Holds the information for doing an aggregate call.
 */
public final class AggregateRequest {

    public final String blinkReceiptId;
    public final String merchantName;
    public final String orderNumber;

    /**
     * Stores each argument as given, with no null or format check, so any of the three may be
     * null.
     */
    public AggregateRequest(String blinkReceiptId, String merchantName, String orderNumber) {
        this.blinkReceiptId = blinkReceiptId;
        this.merchantName = merchantName;
        this.orderNumber = orderNumber;
    }

    public String blinkReceiptId() {
        return blinkReceiptId;
    }

    public String merchantName() {
        return merchantName;
    }

    public String orderNumber() {
        return orderNumber;
    }

    @Override
    @NonNull
    public String toString() {
        return "AggregateRequest{" +
                "blinkReceiptId='" + blinkReceiptId + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                '}';
    }
}
