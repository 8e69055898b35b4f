/*
 * Carries country-related inputs (a country code, tax id, phone number, street address and a table
 * of string rows) in one object. Each setter stores its argument as is and returns this so calls
 * can chain. The getters hand back the stored values. Nothing is validated, copied or derived
 * here.
 */
package com.microblink.internal.country;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.List;

public class CountryLookup {

    private String countryCode;
    private String taxId;
    private String phoneNumber;
    private String streetAddress;
    /**
     * Rows of string cells. The setter and getter pass the same list reference through, so changes
     * a caller makes to the list show up here.
     */
    private List<List<String>> csv;

    /**
     * Accepts null and stores it, and calling it again overwrites the earlier value. The other
     * setters behave the same way.
     */
    @NonNull
    public CountryLookup countryCode(@Nullable String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    @NonNull
    public CountryLookup csv(@Nullable List<List<String>> csv) {
        this.csv = csv;
        return this;
    }

    @NonNull
    public CountryLookup phoneNumber(@Nullable String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    @NonNull
    public CountryLookup streetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
        return this;
    }

    @NonNull
    public CountryLookup taxId(@Nullable String taxId) {
        this.taxId = taxId;
        return this;
    }

    /**
     * Builds a debugging string from all five fields. Null fields appear as the text null, and the
     * list is printed through its own toString.
     */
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

    @Nullable
    public List<List<String>> csv() {
        return csv;
    }

    @Nullable
    public String phoneNumber() {
        return phoneNumber;
    }

    public String streetAddress() {
        return streetAddress;
    }

    @Nullable
    public String taxId() {
        return taxId;
    }
}
