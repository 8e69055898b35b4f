/*
 * Filters a file array into a list. It drops null entries and, when a pattern is set, drops files
 * for which IOUtils.contains returns false. A null or empty pattern keeps every non-null file.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.IOUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileMapper implements Mapper<List<File>, File[]> {

    private final static String TAG = "FileMapper";

    private final String pattern;

    public FileMapper(@Nullable String pattern) {
        this.pattern = pattern;
    }

    @Override
    public @Nullable
    List<File> transform(@NonNull File[] files) {
        List<File> csvFiles = null;
        // An empty array returns null rather than an empty list, and so does any exception during
        // filtering. A non-empty array whose entries are all filtered out yields an empty list, so
        // callers must handle both null and empty results.
        if (files.length > 0) {
            try {
                csvFiles = new ArrayList<>();
                for (File file : files) {
                    if (file != null) {
                        if (StringUtils.isNullOrEmpty(pattern) || IOUtils.contains(file, pattern)) {
                            csvFiles.add(file);
                        }
                    }
                }
            } catch (Exception e) {
                Timberland.e(e);
                return null;
            }
        }
        return csvFiles;
    }
}
