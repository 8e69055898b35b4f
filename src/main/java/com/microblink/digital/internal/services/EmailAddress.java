/*
 * Gson model for a name and address pair nested inside EmailAccount; either field is null when its
 * key is missing from the JSON, and toString then prints the text null.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class EmailAddress {

    @SerializedName("name")
    @Nullable
    private String name;

    @SerializedName("address")
    @Nullable
    private String address;

    @Nullable
    public String address() {
        return address;
    }

    @Nullable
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
