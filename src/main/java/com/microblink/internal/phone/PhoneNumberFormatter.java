package com.microblink.internal.phone;

import androidx.annotation.Nullable;

/**
 * Formatting strategy for {@link PhoneNumber}.
 */
public interface PhoneNumberFormatter {
    /**
     * May return null when the number cannot be formatted.
     */
    @Nullable
    String format(PhoneNumber phoneNumber);
}
