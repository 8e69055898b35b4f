/*
 * Compares two OCR products by how many sub-products each holds, counting a null list as zero.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;

import java.util.List;

public class OcrSubproductMatcher {

    public boolean productsMatch(@NonNull OcrProduct x1 , @NonNull OcrProduct x2) {
        final List<OcrProduct> x1SubProducts = x1.subProducts;
        final List<OcrProduct> x2SubProducts = x2.subProducts;
        // A null list and an empty list both give 0, so they compare as the same count.
        final int x1Size = CollectionUtils.isNullOrEmpty(x1SubProducts) ? 0 : x1SubProducts.size();
        final int x2Size = CollectionUtils.isNullOrEmpty(x2SubProducts) ? 0 : x2SubProducts.size();

        return x1Size != x2Size;
    }
}
