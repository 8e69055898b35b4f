/*
 * Holds one entry of the qualified or unqualified lists in Promotions: its PromoInfo, the product
 * indices read from qualified_product_indices, and its own errors. Gson fills all three, and each
 * is null when its key is missing.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class QualifyingPromotion {

    @SerializedName("promotion") private PromoInfo promotion;
    /**
     * Holds boxed Integers, so a JSON null inside the array stays a null element.
     */
    @SerializedName("qualified_product_indices") private List<Integer> productIndices;
    @SerializedName("errors") private List<PromotionException> errors;

    @Nullable public List<PromotionException> errors() {
        return errors;
    }

    @Nullable
    public List<Integer> productIndices() {
        return productIndices;
    }

    @Nullable
    public PromoInfo promotion() {
        return promotion;
    }

    @Override
    public String toString() {
        return "QualifyingPromotion{" +
                "promotion=" + promotion +
                ", errors=" + errors +
                ", productIndices=" + productIndices +
                '}';
    }
}
