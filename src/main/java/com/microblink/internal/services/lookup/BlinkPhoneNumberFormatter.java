/*
 * Turns a PhoneNumber into a plain string by removing parentheses and hyphens. It returns null for
 * a null value, an empty number or any exception while stripping.
 */
package com.microblink.internal.services.lookup;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.phone.PhoneNumber;
import com.microblink.internal.phone.PhoneNumberFormatter;

import androidx.annotation.Nullable;

/**
 * Blink phone number formatter.
 */
public final class BlinkPhoneNumberFormatter implements PhoneNumberFormatter {

    /**
     * Default constructor.
     */
    public BlinkPhoneNumberFormatter() {
        // intentionally left blank!
    }

    @Override
    public @Nullable String format(@Nullable PhoneNumber value) {
        if (value == null) return null;
        final String numberString = value.number();
        try {
            // Example: "(555) 123-4567" becomes "555 1234567". Spaces and other characters stay,
            // since the character class holds only '(', ')' and '-'.
            return !StringUtils.isNullOrEmpty(numberString) ? numberString.replaceAll("[()-]", "") : null;
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }
}
