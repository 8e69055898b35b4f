/*
 * Wraps a payment-method array in a new mutable ArrayList; an empty array gives an empty list. The
 * elements are the same objects as in the array, and null entries are kept.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.core.internal.Mapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OcrPaymentMethodMapper implements Mapper<List<OcrPaymentMethod>, OcrPaymentMethod[]> {
    @NonNull @Override
    public List<OcrPaymentMethod> transform(@NonNull final OcrPaymentMethod[] ocrResult) {
        final List<OcrPaymentMethod> paymentMethods = new ArrayList<>();
        if (ocrResult.length > 0) {
            paymentMethods.addAll(Arrays.asList(ocrResult));
        }
        return paymentMethods;
    }
}
