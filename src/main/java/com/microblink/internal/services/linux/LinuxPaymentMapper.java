/*
 * Converts a parsed PaymentMethod into an OcrPaymentMethod, copying each wrapped field only when
 * it is non-null.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.microblink.core.FloatType;
import com.microblink.core.StringType;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrPaymentMethod;

public final class LinuxPaymentMapper implements Mapper<OcrPaymentMethod, PaymentMethod> {
    @NonNull
    @Override
    public OcrPaymentMethod transform(@NonNull PaymentMethod paymentMethod) {
        // Fields whose source is null keep OcrPaymentMethod's defaults.
        OcrPaymentMethod ocrPaymentMethod = new OcrPaymentMethod();
        FloatType amount = paymentMethod.amount();
        // The amount is stored in price as a value alone, with no confidence carried over.
        if (amount != null) {
            ocrPaymentMethod.price = TypeValueUtils.value(amount);
        }
        // Method, card type and card issuer each copy both value and confidence, into
        // paymentMethod, cardType and cardIssuer respectively.
        StringType method = paymentMethod.method();
        if (method != null) {
            ocrPaymentMethod.paymentMethod = TypeValueUtils.value(method);
            ocrPaymentMethod.paymentMethodConfidence = TypeValueUtils.confidence(method);
        }
        StringType type = paymentMethod.cardType();
        if (type != null) {
            ocrPaymentMethod.cardType = TypeValueUtils.value(type);
            ocrPaymentMethod.cardTypeConfidence = TypeValueUtils.confidence(type);
        }
        StringType issuer = paymentMethod.cardIssuer();
        if (issuer != null) {
            ocrPaymentMethod.cardIssuer = TypeValueUtils.value(issuer);
            ocrPaymentMethod.cardIssuerConfidence = TypeValueUtils.confidence(issuer);
        }
        return ocrPaymentMethod;
    }
}
