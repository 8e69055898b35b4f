/*
 * Gson model pairing a merchant name, read from the key merchant_name, with an email read from the
 * key email. An instance is either filled from JSON or built with the two-argument constructor.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class MerchantInfo {

    @SerializedName("merchant_name")
    private String merchant;

    @SerializedName("email")
    private String email;

    public MerchantInfo() {
    }

    public MerchantInfo(@NonNull String merchant, @NonNull String email) {
        this.merchant = merchant;
        this.email = email;
    }

    @Nullable
    public String email() {
        return email;
    }

    @Nullable
    public String merchant() {
        return merchant;
    }

    @Override
    public String toString() {
        return "SupportedMerchant{" +
                "merchant='" + merchant + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

}
