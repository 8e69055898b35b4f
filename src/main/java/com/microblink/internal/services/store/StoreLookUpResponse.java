/*
 * Gson envelope of a store lookup reply: a message plus a list read from the key data, each entry
 * a StoreResult. Any fields of ServiceResponse come along through inheritance.
 */
package com.microblink.internal.services.store;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.microblink.internal.services.ServiceResponse;

import java.util.List;

public class StoreLookUpResponse extends ServiceResponse {

    @SerializedName("message")
    private String message;

    /**
     * Named storeResult but read from data. It is null when that key is missing, so callers check
     * before iterating.
     */
    @SerializedName("data")
    private List<StoreResult> storeResult;

    @Nullable
    public String message() {
        return message;
    }

    @Nullable
    public List<StoreResult> storeResult() {
        return storeResult;
    }

    @NonNull
    @Override
    public String toString() {
        return "StoreLookUpResponse{" +
                "storeResult=" + storeResult +
                ", message='" + message + '\'' +
                '}';
    }
}
