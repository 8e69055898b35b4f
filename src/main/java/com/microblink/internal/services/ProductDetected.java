/*
 * Mutable holder that pairs a product summary with the state of its lookup, which starts as
 * PENDING.
 */
package com.microblink.internal.services;

import com.microblink.internal.ProductSummary;

import androidx.annotation.Nullable;

public final class ProductDetected {

    @Nullable
    public ProductSummary product;

    @Nullable
    public LookupStatus lookupStatus = LookupStatus.PENDING;

    @Override
    public String toString() {
        return "ProductDetected{" +
                "product=" + product +
                ", lookupStatus=" + lookupStatus +
                '}';
    }
}
