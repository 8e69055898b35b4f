package com.microblink.internal.services.productmerchant;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * One merchant that the scanned products point to, with its probability.
 */
public final class ProductMerchant {

    @SerializedName("banner_id")
    private int bannerId;

    @SerializedName("banner_name")
    @Nullable
    private String bannerName;

    @SerializedName("probability")
    private float probability;

    public int bannerId() {
        return bannerId;
    }

    @Nullable
    public String bannerName() {
        return bannerName;
    }

    public float probability() {
        return probability;
    }
}
