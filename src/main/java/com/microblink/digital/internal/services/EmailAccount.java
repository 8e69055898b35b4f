/*
 * Gson model that wraps the EmailAddress object found under the key emailAddress, as used for a
 * message's sender; the getter returns null when the key is absent.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public class EmailAccount {

    @SerializedName("emailAddress")
    private EmailAddress emailAddress;

    @Nullable
    public EmailAddress emailAddress() {
        return emailAddress;
    }

    @NonNull
    @Override
    public String toString() {
        return "EmailAccount{" +
                "emailAddress=" + emailAddress +
                '}';
    }

}
