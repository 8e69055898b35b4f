/*
 * Holds the JSON answer of an IP-based location lookup. Gson binds it field by field through
 * @SerializedName keys, plain accessors read it back, and toString prints all twelve fields.
 */
package com.microblink.internal.services.ip;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class LocationResult {
    @SerializedName("as")
    private String as;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    /**
     * The isp field is bound to the "isp" key, so isp() returns whatever that key holds.
     */
    @SerializedName("isp")
    private String isp;
    /**
     * lat and lon are primitive floats, so a response lacking coordinates yields 0 and 0,
     * indistinguishable from a real point at 0, 0.
     */
    @SerializedName("lat")
    private float lat;
    @SerializedName("lon")
    private float lon;
    @SerializedName("org")
    private String org;
    /**
     * region and regionName come from separate keys and are kept apart; nothing here derives one
     * from the other.
     */
    @SerializedName("region")
    private String region;
    @SerializedName("regionName")
    private String regionName;
    @SerializedName("status")
    private String status;
    /**
     * The field named timeZone is bound to the lowercase timezone key.
     */
    @SerializedName("timezone")
    private String timeZone;
    @SerializedName("zip")
    private String zip;

    public String as() {
        return as;
    }

    public String city() {
        return city;
    }

    public String country() {
        return country;
    }

    public String isp() {
        return isp;
    }

    public float lat() {
        return lat;
    }

    public float lon() {
        return lon;
    }

    public String org() {
        return org;
    }

    public String region() {
        return region;
    }

    public String regionName() {
        return regionName;
    }

    public String status() {
        return status;
    }

    public String timeZone() {
        return timeZone;
    }

    @Override
    @NonNull
    public String toString() {
        return "LocationResult{" +
                "as='" + as + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", isp='" + isp + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", org='" + org + '\'' +
                ", region='" + region + '\'' +
                ", regionName='" + regionName + '\'' +
                ", status='" + status + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", zip='" + zip + '\'' +
                '}';
    }

    /**
     * Like the other string fields, zip is null when its key was absent.
     */
    public String zip() {
        return zip;
    }
}
