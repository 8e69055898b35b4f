package com.microblink.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

/**
 * Gson-mapped scan settings response: a success flag, the scan settings string that
 * ScanSettingServiceImpl maps to a ScanType, and the direct API flag it caches.
 */
public final class ScanSettings {

    @SerializedName("success")
    private boolean success;

    @SerializedName("scan_settings")
    private String scanSettings;

    @SerializedName("direct_api")
    private boolean directApi;

    /**
     * Primitive booleans read false when the JSON omits their key.
     */
    public boolean directApi() {
        return directApi;
    }

    @Nullable
    public String scanSettings() {
        return scanSettings;
    }

    public boolean success() {
        return success;
    }

    @Override
    public String toString() {
        return "ScanSettings{" +
                "success=" + success +
                ", scanSettings='" + scanSettings + '\'' +
                ", directApi=" + directApi +
                '}';
    }
}
