/*
 * Gson-mapped code and message pair from a promotion reply; despite the name it is a plain data
 * holder and does not extend Throwable.
 */
package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class PromotionException {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public int code() {
        return code;
    }

    @Nullable
    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return "PromotionException{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
