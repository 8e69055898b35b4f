package com.microblink.internal.country;

import androidx.annotation.NonNull;

import annotations.Nullable2;

import java.util.List;

/**
 * A mutable holder filled through chained setters. Every field starts as null, and each setter
 * stores its argument as given, with no validation or normalisation. countryCode is not checked
 * against Country.
 */
public class CountryLookup {

    private String countryCode;
    private String taxId;
    private String phoneNumber;
    private String streetAddress;
    private List<List<String>> csv;

    @NonNull
    public CountryLookup countryCode(@Nullable2 String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    @NonNull
    public CountryLookup csv(@Nullable2 List<List<String>> csv) {
        this.csv = csv;
        return this;
    }

    @NonNull
    public CountryLookup phoneNumber(@Nullable2 String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    @NonNull
    public CountryLookup streetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
        return this;
    }

    @NonNull
    public CountryLookup taxId(@Nullable2 String taxId) {
        this.taxId = taxId;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "CountryLookup{" +
                "countryCode='" + countryCode + '\'' +
                ", taxId='" + taxId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", streetAddress='" + streetAddress + '\'' +
                ", csv=" + csv +
                '}';
    }

    public String countryCode() {
        return countryCode;
    }

    @Nullable2
    public List<List<String>> csv() {
        return csv;
    }

    @Nullable2
    public String phoneNumber() {
        return phoneNumber;
    }

    public String streetAddress() {
        return streetAddress;
    }

    @Nullable2
    public String taxId() {
        return taxId;
    }
}
