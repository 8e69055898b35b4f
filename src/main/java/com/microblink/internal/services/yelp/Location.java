package com.microblink.internal.services.yelp;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Gson model of a business's address in a Yelp response; parts the response omits are null.
 */
public class Location {
    @SerializedName("address1")
    private String address1;
    @SerializedName("address2")
    private String address2;
    @SerializedName("address3")
    private String address3;
    @SerializedName("city")
    private String city;
    @SerializedName("zip_code")
    private String zipCode;
    @SerializedName("country")
    private String country;
    @SerializedName("state")
    private String state;
    @SerializedName("display_address")
    private String[] displayAddress;

    @NonNull
    @Override
    public String toString() {
        return "Location{" +
                "address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", address3='" + address3 + '\'' +
                ", city='" + city + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", displayAddress=" + Arrays.toString(displayAddress) +
                '}';
    }
}
