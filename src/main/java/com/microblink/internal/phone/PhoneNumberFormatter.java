package com.microblink.internal.phone;

import annotations.Nullable2;

/**
 * Formatting strategy for {@link PhoneNumber}.
 */
public interface PhoneNumberFormatter {
    /**
     * May return null when the number cannot be formatted.
     */
    @Nullable2
    String format(PhoneNumber phoneNumber);
}
