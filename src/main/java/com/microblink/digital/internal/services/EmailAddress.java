package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import annotations.Nullable2;

/**
 * Gson model for a Graph email address; either field may be missing in the JSON.
 */
public final class EmailAddress {

    @SerializedName("name")
    @Nullable2
    private String name;

    @SerializedName("address")
    @Nullable2
    private String address;

    @Nullable2
    public String address() {
        return address;
    }

    @Nullable2
    public String name() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return "EmailAddress{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

}
