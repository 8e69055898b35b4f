package com.microblink.internal.services;

import com.microblink.internal.ProductSummary;

import annotations.Nullable2;

/**
 * Holds a looked-up product with its lookup state; a new instance starts as PENDING.
 */
public final class ProductDetected {

    @Nullable2
    public ProductSummary product;

    @Nullable2
    public LookupStatus lookupStatus = LookupStatus.PENDING;

    @Override
    public String toString() {
        return "ProductDetected{" +
                "product=" + product +
                ", lookupStatus=" + lookupStatus +
                '}';
    }
}
