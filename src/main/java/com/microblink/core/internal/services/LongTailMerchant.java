/*
 * Immutable set of optional merchant location and contact details for the long tail lookup.
 * LongTailMerchantServiceImpl.buildQueryMap reads each accessor and turns the values that pass its
 * check into query parameters.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Nullable;

/**
 * Request data for a long tail merchant lookup.
 */
public final class LongTailMerchant {

    /**
     * The fields are public and final, so they can be read directly as well as through the
     * accessors, but they can't be changed after construction.
     */
    @Nullable
    public final String merchantGuess;
    @Nullable
    public final String address;
    @Nullable
    public final String city;
    @Nullable
    public final String state;
    @Nullable
    public final String zipCode;
    @Nullable
    public final String phoneNumber;

    /**
     * Every argument may be null and is stored unchanged; whether a value reaches the query is
     * decided later by buildQueryMap.
     */
    public LongTailMerchant(@Nullable String merchantGuess,
                            @Nullable String address,
                            @Nullable String city,
                            @Nullable String state,
                            @Nullable String zipCode,
                            @Nullable String phoneNumber) {
        this.merchantGuess = merchantGuess;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
        this.phoneNumber = phoneNumber;
    }

    @Nullable
    public String address() {
        return address;
    }

    @Nullable
    public String city() {
        return city;
    }

    @Nullable
    public String merchantGuess() {
        return merchantGuess;
    }

    @Nullable
    public String phoneNumber() {
        return phoneNumber;
    }

    @Nullable
    public String state() {
        return state;
    }

    /**
     * Prints all six values in quotes, so a null field appears as 'null' and an empty one as ''.
     */
    @Override
    public String toString() {
        return "LongTailMerchantRequest{" +
                "merchantGuess='" + merchantGuess + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }

    @Nullable
    public String zipCode() {
        return zipCode;
    }
}
