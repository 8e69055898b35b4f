/*
 * Wraps a discount array in a new mutable ArrayList; an empty array gives an empty list, never
 * null. The elements are the same objects as in the array, and null entries are kept.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.core.internal.Mapper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OcrDiscountMapper implements Mapper<List<OcrDiscount>, OcrDiscount[]> {

    @Nullable @Override public List<OcrDiscount> transform(@NonNull final OcrDiscount[] ocrResult) {
        final List<OcrDiscount> ocrDiscounts = new ArrayList<>();
        if (ocrResult.length > 0) {
            ocrDiscounts.addAll(Arrays.asList(ocrResult));
        }
        return ocrDiscounts;
    }
}
