package com.microblink.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

/**
 * Abstract Gson-mapped base for service responses, carrying a success flag, a user id and an API
 * token. Being abstract, it is used only through subclasses.
 */
public abstract class ServiceResponse {

    /**
     * success starts as false, so a response without the key reads as a failure; uid reads 0 when
     * absent.
     */
    @SerializedName("success")
    private boolean success = false;

    @SerializedName("uid")
    private int uid;

    @SerializedName("api_token")
    private String token;

    public boolean success() {
        return success;
    }

    public int uid() {
        return uid;
    }

    @Nullable
    public String token() {
        return token;
    }

    @Override
    public String toString() {
        return "ServiceResponse{" +
                "success=" + success +
                ", uid=" + uid +
                ", token='" + token + '\'' +
                '}';
    }
}
