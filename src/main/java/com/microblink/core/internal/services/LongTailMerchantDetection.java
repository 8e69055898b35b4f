/*
 * Gson-mapped nested part of a long tail lookup response that holds only the detected merchant
 * name, read from the JSON key merchant_name.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

/**
 * Merchant detection part of a long tail merchant response.
 */
public final class LongTailMerchantDetection {

    @SerializedName("merchant_name")
    private final String merchantName;

    public LongTailMerchantDetection(@Nullable String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * Null when the response carried no name or the constructor was given null.
     */
    @Nullable
    public String merchantName() {
        return merchantName;
    }

    @Override
    @NonNull
    public String toString() {
        return "LongTailMerchantDetection{" +
                "merchantName='" + merchantName + '\'' +
                '}';
    }
}
