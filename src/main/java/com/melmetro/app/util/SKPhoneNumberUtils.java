/*
 * Normalizes and formats phone numbers. getE164Format strips every non-digit and builds a +1
 * number from 10, 11 or 12 digits, returning null for other lengths or prefixes. formatNumber
 * edits an Editable in place, choosing North American formatting or a parenthesized area-code
 * style by country code or by the number's prefix. The String overload wraps its input in an
 * Editable and returns the edited text.
 */
package com.melmetro.app.util;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;

import com.melmetro.app.validators.PhoneNumberValidator;

public class SKPhoneNumberUtils {
    public static String getE164Format(String rawPhoneNumber) {
        String e164Format = null;

        // rawPhoneNumber must be non-null. Example: "(555) 123-4567" becomes "5551234567", ten
        // digits, which gives "+15551234567".
        String stripedNumber = rawPhoneNumber.replaceAll("[^0-9]", "");

        if (stripedNumber.length() == 12) {
            // 12 digits starting with "01"
            if (stripedNumber.substring(0, 2).equals("01")) {
                // Only the leading 0 is dropped, so "015551234567" yields "+15551234567".
                e164Format = "+" + stripedNumber.substring(1);
            }
        } else if (stripedNumber.length() == 11) {
            // 11 digits starting with "1" or "0"
            String country_code = stripedNumber.substring(0, 1);
            if (country_code.equals("0") || country_code.equals("1")) {
                // The first digit is replaced by 1, so both "15551234567" and "05551234567" yield
                // "+15551234567".
                e164Format = "+1" + stripedNumber.substring(1);
            }
        } else if (stripedNumber.length() == 10) {
            // 10 digits without country code
            e164Format = "+1" + stripedNumber;
        }

        return e164Format;
    }

    public static void formatNumber(Editable phoneNumber, int countryCode) {
        if (countryCode == 1 || PhoneNumberValidator.startsWithUSPhonePrefix(phoneNumber.toString())) {
            // Format type 1 is the North American style of Android's PhoneNumberUtils.
            PhoneNumberUtils.formatNumber(phoneNumber, 1);
        }
        else if (countryCode == 58 || PhoneNumberValidator.startsWithGermanPhonePrefix(phoneNumber.toString())) {
            // Existing parentheses and spaces are stripped first, so reformatting an already
            // formatted number does not stack them. Other characters such as hyphens stay and
            // count toward the length checks.
            removeFormatting(phoneNumber);

            int phoneNumStartIndex = 0;
            // A +49 prefix is separated by a space, and the parenthesized part starts after it, at
            // index 4.
            if (phoneNumber.toString().startsWith("+49")) {
                phoneNumber.insert(3, " ");
                phoneNumStartIndex = 4;
            }
            // Example: twelve characters "123456789012" become "(12345) 6789012", and eleven,
            // "12345678901", become "(1234) 5678901". Any other length is left without
            // parentheses.
            if (phoneNumber.length() == phoneNumStartIndex+12) {
                phoneNumber.insert(phoneNumStartIndex, "(");
                phoneNumber.insert(phoneNumStartIndex+6, ") ");
            }
            else if (phoneNumber.length() == phoneNumStartIndex+11) {
                phoneNumber.insert(phoneNumStartIndex, "(");
                phoneNumber.insert(phoneNumStartIndex+5, ") ");
            }
        }
    }

    private static void removeFormatting(Editable phoneNumber) {
        int i = 0;
        // The index advances only when nothing was deleted, because a deletion shifts the next
        // character into position i.
        while (i < phoneNumber.length()) {
            char x = phoneNumber.charAt(i);
            if (x == '(' || x == ')' || x == ' ') {
                phoneNumber.delete(i, i+1);
            } else {
                i++;
            }
        }
    }

    public static String formatNumber(String phoneNumber, int countryCode) {
        Editable editablePhoneNum = Editable.Factory.getInstance().newEditable(phoneNumber);
        SKPhoneNumberUtils.formatNumber(editablePhoneNum, countryCode);
        return editablePhoneNum.toString();
    }
}
