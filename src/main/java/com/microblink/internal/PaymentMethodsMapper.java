/*
 * Converts OCR payment methods one-to-one, in order, into PaymentMethod values, wrapping each
 * string field with its confidence and the amount as a FloatType.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.core.FloatType;
import com.microblink.core.PaymentMethod;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.TypeValueUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class PaymentMethodsMapper
        implements Mapper<List<PaymentMethod>, List<OcrPaymentMethod>> {

    /**
     * Returns null rather than an empty list when the input is null or empty, so callers must
     * check for null.
     */
    @Nullable
    @Override
    public List<PaymentMethod> transform(@NonNull List<OcrPaymentMethod> ocrPayments) {
        final List<PaymentMethod> paymentMethodList = new ArrayList<>();

        if (!CollectionUtils.isNullOrEmpty(ocrPayments)) {
            for (OcrPaymentMethod p : ocrPayments) {
                // Each string is paired with its own confidence field through
                // TypeValueUtils.valueOf; the price uses the FloatType constructor directly.
                StringType paymentMethod = TypeValueUtils.valueOf(p.paymentMethod, p.paymentMethodConfidence);
                StringType cardType = TypeValueUtils.valueOf(p.cardType, p.cardTypeConfidence);
                StringType cardIssuer = TypeValueUtils.valueOf(p.cardIssuer, p.cardIssuerConfidence);
                FloatType price = new FloatType(p.price, p.priceConfidence);
                paymentMethodList.add(new PaymentMethod(paymentMethod, cardType, cardIssuer, price));
            }

            return paymentMethodList;
        }


        return null;
    }
}
