/*
 * Turns a PhoneNumber into one string by putting a plus sign and its country code in front of the
 * number. A null PhoneNumber, a null or empty number, or an exception during formatting yields
 * null.
 */
package com.microblink.internal.services.google;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.phone.PhoneNumber;
import com.microblink.internal.phone.PhoneNumberFormatter;

import androidx.annotation.Nullable;

public final class GooglePhoneNumberFormatter implements PhoneNumberFormatter {

    @Nullable
    @Override
    public String format(@Nullable PhoneNumber phoneNumber) {
        String formattedNumber = null;
        if (phoneNumber != null) {
            final String number = phoneNumber.number();
            if (!StringUtils.isNullOrEmpty(number)) {
                // Dashes become spaces and parentheses are dropped; the country code is prefixed with "+".
                try {
                    // For example, country code 1 with number (555)-123-4567 first becomes 555 123
                    // 4567 and then +1555 123 4567. No space separates the country code from the
                    // number.
                    final String noDashNumber = number.replace("-", " ").replace("(", "").replace(")", "");
                    formattedNumber = "+" + phoneNumber.countryCode() + noDashNumber;
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }
        }
        return formattedNumber;
    }
}
