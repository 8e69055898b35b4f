package com.microblink.internal.services;

import androidx.annotation.NonNull;

import com.microblink.ScanType;

import androidx.annotation.Nullable;

/**
 * Scan settings backed by a remote API and local storage.
 */
public interface ScanSettingService {

    /**
     * Gets the remotely set direct api feature.
     *
     * @return Returns cached if found or gets from Sdk features.
     */
    boolean directApi();

    /**
     * Persists the scan type.
     */
    void saveScanType(@NonNull ScanType scanState);

    /**
     * Never null; falls back to DEFAULT.
     */
    @NonNull
    ScanType savedScanType();

    /**
     * Gets the scan state from a remote API.
     *
     * @return Returns the scan state from a remote api.
     */
    @Nullable
    ScanType scanType(@NonNull String sdkVersion);
}
