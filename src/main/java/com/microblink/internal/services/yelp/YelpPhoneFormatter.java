/*
 * Turns a PhoneNumber into the compact "+" country code plus digits string sent as the phone query
 * parameter. It returns null when the number object is null or its digits are null or empty.
 */
package com.microblink.internal.services.yelp;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.phone.PhoneNumber;
import com.microblink.internal.phone.PhoneNumberFormatter;

import androidx.annotation.Nullable;

import java.util.regex.PatternSyntaxException;

public final class YelpPhoneFormatter implements PhoneNumberFormatter {

    /**
     * @see PhoneNumberFormatter#format(PhoneNumber)
     */
    @Override
    public @Nullable String format(@Nullable PhoneNumber number) {
        String formatted = null;
        if (number != null) {
            String internalPhoneNumber = number.number();
            // Null or empty digits skip formatting, so formatted stays null.
            if (!StringUtils.isNullOrEmpty(internalPhoneNumber)) {
                int countryCode = number.countryCode();
                try {
                    // Yelp specific format of phone numbers is: "+" [countryCode] [number]
                    // example: +15555555555

                    // Remove parentheses, dashes and whitespace.
                    String cleanedPhone = internalPhoneNumber.replaceAll("[()-]", "");
                    // Example: country code 1 and "(555) 555-5555" become "555 5555555" after the
                    // first replace and "5555555555" after this one, giving "+15555555555"; other
                    // characters such as dots are kept.
                    cleanedPhone = cleanedPhone.replaceAll("\\s+", "");

                    formatted = "+" + countryCode + cleanedPhone;
                } catch (PatternSyntaxException e) {
                    // On a pattern error the exception is only logged and the method returns null.
                    Timberland.e(e);
                }
            }
        }
        return formatted;
    }
}
