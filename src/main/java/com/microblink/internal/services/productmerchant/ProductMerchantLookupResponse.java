package com.microblink.internal.services.productmerchant;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public final class ProductMerchantLookupResponse {

    @SerializedName("results")
    @Nullable
    private ProductMerchantResults results;

    @Nullable
    public ProductMerchantResults results() {
        return results;
    }
}
