/*
 * Plain holder for the reply from the license endpoint, filled by Gson through the serialized
 * names on its private fields. Only id, success, uid and token have accessors; the other fields
 * show up only in toString.
 */
package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

/**
 * License response for new License endpoint
 */
public final class LicenseResponse {

    /**
     * The empty no-argument constructor lets Gson create the object before it fills the fields by
     * reflection.
     */
    public LicenseResponse() {

    }

    /**
     * license id
     */
    @SerializedName("id")
    private int licenseId;

    /**
     * type of device
     */
    @SerializedName("device_type")
    private String deviceType;

    /**
     * last location
     */
    @SerializedName("last_location")
    private String lastLocation;

    /**
     * unique id for vendor
     */
    @SerializedName("idfv")
    private String idfv;

    /**
     * operating system
     */
    @SerializedName("operating_system")
    private String operatingSystem;

    /**
     * name of the device
     */
    @SerializedName("device_name")
    private String deviceName;

    /**
     * current sdk version
     */
    @SerializedName("sdk_version")
    private String sdkVersion;

    /**
     * success from server
     */
    @SerializedName("success")
    private boolean success = false;

    /**
     * user id
     */
    @SerializedName("uid")
    private int uid;

    /**
     * Maps the "api_token" member; it stays null when the reply leaves it out, which is why
     * token() is nullable.
     */
    @SerializedName("api_token")
    private String apiToken;

    /**
     * Holds the JSON "id" member, or 0 when the reply has no id.
     */
    public int id() {
        return licenseId;
    }

    /**
     * Reads false when the reply has no "success" member.
     */
    public boolean success() {
        return success;
    }

    public int uid() {
        return uid;
    }

    @Nullable
    public String token() {
        return apiToken;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every mapped field, including those without accessors, under the label
        // LicenseServiceResponse; a null string prints as null inside the quotes.
        return "LicenseServiceResponse{" +
                "id=" + licenseId +
                ", deviceType='" + deviceType + '\'' +
                ", lastLocation='" + lastLocation + '\'' +
                ", idfv='" + idfv + '\'' +
                ", os='" + operatingSystem + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", success=" + success +
                ", uid=" + uid +
                ", token='" + apiToken + '\'' +
                '}';
    }
}
