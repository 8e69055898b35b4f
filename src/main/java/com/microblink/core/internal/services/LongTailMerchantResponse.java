/*
 * Gson-mapped result of the long tail lookup, returned by LongTailMerchantServiceImpl.merchant. It
 * carries a numeric id, a token string, a success flag and an optional nested
 * LongTailMerchantDetection that holds the merchant name.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

/**
 * Response of the long tail merchant lookup.
 */
public final class LongTailMerchantResponse {

    /**
     * The JSON key is uid, while the field and its accessor are named id.
     */
    @SerializedName("uid")
    private final long id;
    @SerializedName("api_token")
    @Nullable
    private final String apiToken;
    @SerializedName("success")
    private final boolean success;
    /**
     * The merchant_detection object is parsed into LongTailMerchantDetection; both this value and
     * its merchantName can be null, so callers check each one.
     */
    @SerializedName("merchant_detection")
    @Nullable
    private final LongTailMerchantDetection merchantDetection;

    public LongTailMerchantResponse(long id, @Nullable String apiToken, boolean success, @Nullable LongTailMerchantDetection merchantDetection) {
        this.id = id;
        this.apiToken = apiToken;
        this.success = success;
        this.merchantDetection = merchantDetection;
    }

    @Nullable
    public String apiToken() {
        return apiToken;
    }

    public long id() {
        return id;
    }

    @Nullable
    public LongTailMerchantDetection merchantDetection() {
        return merchantDetection;
    }

    /**
     * Read from the JSON success value, which is separate from the HTTP status that the service
     * checks.
     */
    public boolean success() {
        return success;
    }

    @Override
    @NonNull
    public String toString() {
        return "LongTailMerchant{" +
                "id=" + id +
                ", apiToken='" + apiToken + '\'' +
                ", success=" + success +
                ", merchantDetection=" + merchantDetection +
                '}';
    }
}
