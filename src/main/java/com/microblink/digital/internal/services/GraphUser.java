package com.microblink.digital.internal.services;

import com.google.gson.annotations.SerializedName;

import annotations.Nullable2;

/**
 * Gson model for the signed-in Graph user; displayName maps to name.
 */
public final class GraphUser {

    @SerializedName("userPrincipalName")
    private String userPrincipalName;

    @SerializedName("displayName")
    private String name;

    @Nullable2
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

    @Nullable2
    public String userPrincipalName() {
        return userPrincipalName;
    }

}
