package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import annotations.Nullable2;

/**
 * Error body built locally from a hint and an optional URL; success is always false.
 */
final class ThrowableResponse {

    public ThrowableResponse(@NonNull String hint, @Nullable2 String url) {
        this.message = hint;
        this.url = url;
    }

    /**
     * Same as the two-argument constructor with a null url.
     */
    public ThrowableResponse(@NonNull String hint) {
        this(hint, null);
    }

    @SerializedName("success")
    private boolean success = false;

    @SerializedName("message")
    private String message;

    @SerializedName("url")
    private String url;

    @Nullable2
    public String message() {
        return message;
    }

    public boolean success() {
        return success;
    }

    /**
     * url is left out of this text.
     */
    @Override
    public String toString() {
        return "ExceptionResponse{" +
                "success=" + success +
                ", message='" + message + '\'' +
                '}';
    }

    @Nullable2
    public String url() {
        return url;
    }
}
