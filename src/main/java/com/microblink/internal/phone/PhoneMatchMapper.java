package com.microblink.internal.phone;

import androidx.annotation.NonNull;

import com.microblink.core.internal.Mapper;
import com.microblink.internal.OcrPhone;

import androidx.annotation.Nullable;

/**
 * Mapper which transforms an array of {@link OcrPhone} elements into a {@link PhoneMatch} object.
 */
public final class PhoneMatchMapper implements Mapper<PhoneMatch, OcrPhone[]> {

    /**
     * Only the first OCR candidate is used; any later entries in the array are ignored.
     */
    @Nullable
    @Override
    public PhoneMatch transform(@NonNull OcrPhone[] source) {
        // An empty array yields null rather than an empty match, so callers must handle null.
        if (source.length > 0) {
            OcrPhone candidate = source[0];
            return new PhoneMatch(
                    new PhoneNumber()
                        .number(formatPhone(candidate.itemText))
            );
        }

        return null;
    }

    /**
     * Strips only parentheses and hyphens, so "(555) 123-4567" becomes "555 1234567" with spaces
     * kept.
     */
    @NonNull
    private String formatPhone(@NonNull String phone) {
        // remove parentheses and hyphens
        return phone.replaceAll("[()-]", "");
    }
}
