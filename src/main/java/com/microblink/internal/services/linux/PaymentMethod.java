/*
 * Holds one payment entry from the reply's paymentMethods list, filled by Gson;
 * LinuxResultsTransformer hands each non-null entry to LinuxPaymentMapper to build an
 * OcrPaymentMethod.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.FloatType;
import com.microblink.core.StringType;

import androidx.annotation.Nullable;

public class PaymentMethod {

    /**
     * Every field is a wrapper carrying its own confidence, and any of them is null when its key
     * is absent from the JSON, so the getters may return null.
     */
    @SerializedName("amount")
    private FloatType amount;

    @SerializedName("method")
    private StringType method;

    @SerializedName("cardType")
    private StringType cardType;

    @SerializedName("cardIssuer")
    private StringType cardIssuer;

    public PaymentMethod() {
    }

    @Nullable
    public FloatType amount() {
        return amount;
    }

    @Nullable
    public StringType method() {
        return method;
    }

    @Nullable
    public StringType cardType() {
        return cardType;
    }

    @Nullable
    public StringType cardIssuer() {
        return cardIssuer;
    }

    @NonNull
    @Override
    public String toString() {
        return "PaymentMethod{" +
                "amount=" + amount +
                ", method=" + method +
                ", cardType=" + cardType +
                ", cardIssuer=" + cardIssuer +
                '}';
    }
}
