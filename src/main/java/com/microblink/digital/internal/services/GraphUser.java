/*
 * Gson model of the Graph profile returned by me(): userPrincipalName and the displayName, which
 * is stored in the field name; either may be null when missing.
 */
package com.microblink.digital.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class GraphUser {

    @SerializedName("userPrincipalName")
    private String userPrincipalName;

    @SerializedName("displayName")
    private String name;

    @Nullable
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "GraphUser{" +
                "userPrincipalName='" + userPrincipalName + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Nullable
    public String userPrincipalName() {
        return userPrincipalName;
    }

}
