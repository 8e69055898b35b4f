package com.microblink.internal.services.productmerchant;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ProductMerchantResults {

    @SerializedName("product_merchant")
    @Nullable
    private List<ProductMerchant> productMerchant;

    @Nullable
    public List<ProductMerchant> productMerchant() {
        return productMerchant;
    }
}
