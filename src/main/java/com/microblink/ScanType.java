package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

public enum ScanType {
    VIDEO_DEVICE("videodevice"),
    USER_DEVICE("userdevice");

    public static final ScanType DEFAULT = ScanType.VIDEO_DEVICE;

    @NonNull
    private final String type;

    ScanType(@NonNull String type) {
        this.type = type;
    }

    /**
     * Matches {@code String} to {@code ScanType} enumeration, ignoring case.
     *
     * @param type the input {@code String}
     * @return scan type enumeration if found or the default value (video device)
     */
    @NonNull
    public static ScanType match(@Nullable String type) {
        // Null, empty and unmatched strings all give DEFAULT, so this never returns null or
        // throws.
        if (StringUtils.isNullOrEmpty(type)) return DEFAULT;

        // Compares against the type strings, not the constant names. For example, "USER_DEVICE"
        // matches nothing and yields DEFAULT.
        for (ScanType scanType : values())
            if (scanType.type.equalsIgnoreCase(type))
                return scanType;

        return DEFAULT;
    }

    @NonNull
    public String type() {
        return type;
    }
}
