/*
 * Package-private error result built in code from a hint message and an optional URL. The
 * one-argument constructor leaves url null. success starts false, and no constructor or method
 * here changes it.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

final class ThrowableResponse {

    public ThrowableResponse(@NonNull String hint, @Nullable String url) {
        this.message = hint;
        this.url = url;
    }

    public ThrowableResponse(@NonNull String hint) {
        this(hint, null);
    }

    @SerializedName("success")
    private boolean success = false;

    @SerializedName("message")
    private String message;

    @SerializedName("url")
    private String url;

    @Nullable
    public String message() {
        return message;
    }

    public boolean success() {
        return success;
    }

    /**
     * Prints success and message only; url is not included.
     */
    @Override
    public String toString() {
        return "ExceptionResponse{" +
                "success=" + success +
                ", message='" + message + '\'' +
                '}';
    }

    @Nullable
    public String url() {
        return url;
    }
}
