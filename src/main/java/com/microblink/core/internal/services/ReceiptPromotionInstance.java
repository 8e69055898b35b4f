/*
 * Holds one qualifying instance of a ReceiptPromotion, reduced to the product indices Gson reads
 * from qualified_product_indices; null when that key is absent.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ReceiptPromotionInstance {

    @Nullable public List<Integer> qualifiedProductIndices() {
        return qualifiedProductIndices;
    }

    @Override
    public String toString() {
        return "ReceiptPromotionInstance{" +
                "qualifiedProductIndices=" + qualifiedProductIndices +
                '}';
    }

    @SerializedName("qualified_product_indices")
    private List<Integer> qualifiedProductIndices;
}
