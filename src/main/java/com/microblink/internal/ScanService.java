package com.microblink.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.core.ScanResults;

import java.io.File;
import java.util.List;

/**
 * Keeps finished scans (results and images) on the device for a number of days.
 */
public interface ScanService {

    /**
     * @return the stored retention in days, or null when none was stored.
     */
    @Nullable
    Integer daysToStore();

    /**
     * Stores the retention in days; true when it was written.
     */
    boolean daysToStore(int days);

    /**
     * Deletes stored scans older than the given number of days.
     */
    void deletePastDaysToStore(int days);

    /**
     * @return the directory the scan was stored in, or null when storing failed.
     */
    @Nullable
    File store(@NonNull ScanResults results, @Nullable List<File> images);
}
