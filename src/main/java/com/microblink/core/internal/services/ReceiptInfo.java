/*
 * Holds the response returned by ReceiptService.information: a success flag, the api_token string
 * exposed as token(), a uid and the nested Receipt.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public final class ReceiptInfo {

    public boolean success() {
        return success;
    }

    @Nullable public Receipt receipt() {
        return receipt;
    }

    @Nullable public String token() {
        return token;
    }

    public int uid() {
        return uid;
    }

    @Override
    public String toString() {
        return "ReceiptInfo{" +
                "success=" + success +
                ", uid=" + uid +
                ", token='" + token + '\'' +
                ", receipt=" + receipt +
                '}';
    }

    /**
     * The explicit false matches Java's default, so success() is false whenever the key is
     * missing.
     */
    @SerializedName("success") private boolean success = false;
    @SerializedName("api_token") private String token;
    @SerializedName("uid") private int uid;
    /**
     * Null when the response has no receipt key, even if success is true.
     */
    @SerializedName("receipt") private Receipt receipt;
}
