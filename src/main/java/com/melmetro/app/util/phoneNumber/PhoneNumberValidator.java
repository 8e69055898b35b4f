package com.melmetro.app.util.phoneNumber;

import android.util.Log;

import androidx.annotation.Nullable;

public class PhoneNumberValidator {


    /**
     * Throws on an empty string because charAt(0) is read without a length check.
     */
    public static String stripPlus(String phoneNum) {
        if (phoneNum.charAt(0) == '+') {
            phoneNum = phoneNum.substring(1);
        }
        return phoneNum;
    }

    /**
     * Builds a +1 prefixed digit string. Example: "(415) 555-1234" gives "+14155551234";
     * "1-415-555-1234" gives "+14155551234" because a leading digit 1 only gets a '+'.
     */
    public static StringBuilder toInternationalDigits(String phoneNum) {
        StringBuilder builder = new StringBuilder();

        // if the number starts with "01" or "+1", strip the first character
        if (phoneNum != null && (phoneNum.startsWith("01") || startsWithUsCode(phoneNum))) {
            // Dropping the first character turns "01..." into "1..." and "+1..." into "1...", so
            // both then take the leading-1 branch below.
            phoneNum = phoneNum.substring(1);
        }

        // A null input passes the check above and throws here.
        int length = phoneNum.length();
        boolean firstDigit = true;
        for (int i = 0; i < length; ++i) { // navigate over string
            char c = phoneNum.charAt(i); // extract char
            if (Character.isDigit(c)) { // if digit:
                if (firstDigit) {
                    firstDigit = false;
                    if (c == '1') {  // if '1' as first digit, add '+'
                        builder.append('+');
                    } else { // if digit as first digit (that's not 1):, add '+1'
                        builder.append('+');
                        builder.append('1');
                    }
                }
                builder.append(c); // add digit
            }
        }
        return builder;
    }

    /**
     * Add +1, strip non digits
     * @return the number with +1 prefixed, or null if the input is empty
     */
    public static String toUsE164(String phoneNum) {
        // Throws on null; only the empty string maps to null.
        if (phoneNum.isEmpty()) {
            return null;
        }
        return "+1" + phoneNum.replaceAll("[^0-9]","");
    }

    /**
     * Any countryCode other than 1 is checked with the German rules.
     */
    public static boolean isValidForCountry(String phoneNumber, int countryCode) {
        if (phoneNumber == null) {
            return false;
        }
        phoneNumber = keepDigitsAndLeadingPlus(phoneNumber);
        if (countryCode == 1) {
            // Length must match the prefix form: "+1" plus 10 digits is 12, a leading 1 plus 10 is
            // 11, otherwise 10.
            return phoneNumber.length() == expectedLength(phoneNumber);
        } else {
            return isValidGermanNumber2(phoneNumber);
        }
    }

    /*
     * This isn't that thorough.  We don't handle prefixed extensions (like 004989999999999).
     */
    public static boolean isValidGermanNumber2(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        String digits = keepDigitsAndLeadingPlus(phoneNumber);
        // Checked before stripping any prefix, so "+49" plus one digit is rejected here as too
        // short.
        if (digits.length() <= 4) {
            Log.v(PhoneNumberValidator.class.getSimpleName(), "isValidGermanNumber() failed [too short] " + phoneNumber);
            return false;
        } else if (digits.startsWith("0")) {
            digits = digits.substring(1);
        } else if (digits.startsWith("+49")) {
            digits = digits.substring(3);
        } else if (digits.length() > 11 && digits.startsWith("49")) {
            digits = digits.substring(2);
        }

        // this check is the main validation
        if (digits.length() < 10 || digits.length() > 16) {
            Log.v(PhoneNumberValidator.class.getSimpleName(), "isValidGermanNumber() failed [bad length] " + phoneNumber);
            return false;
        }
        return true;
    }

    /**
     * Expects a number already reduced by keepDigitsAndLeadingPlus; a number starting with a plus
     * other than +1 still expects 10.
     */
    public static int expectedLength(String phoneNumber) {
        if (startsWithUsCode(phoneNumber)) {
            return 12;
        } else if (startsWithOne(phoneNumber)) {
            return 11;
        } else {
            return 10;
        }
    }

    /**
     * @return Returns phone number with only digits and leading plus. If phoneNumber already starts with "+",
     *         only non-digits are stripped. If countryCode is US (1) will add +1.  Will return null for null
     *         input or for a number without leading plus when countryCode isn't 1
     */
    public static String normalizeForCountry(String phoneNumber, int countryCode) {
        if (phoneNumber == null) {
            return phoneNumber;
        } else if (phoneNumber.startsWith("+")) {
            // Any plus-prefixed input keeps its plus and loses every other non-digit, whatever
            // countryCode is.
            return "+" + phoneNumber.replaceAll("[^0-9]","");
        } else if (countryCode == 1) {
            return toInternationalDigits(phoneNumber).toString();
        } else {
            return null;
        }
    }

    /**
     * @param countryCode   Optional.  If non-null and != 1, will return null for a non-empty number
     *                      (can't strip "+" from non-us)
     * @return the number without a leading "+"; null or empty input is returned as is
     */
    @Nullable
    public static String stripPlusForCountry(@Nullable String phoneNumber, Integer countryCode) {
        if (phoneNumber != null && phoneNumber.length() != 0) {
            // Checked only for non-empty input, so empty or null comes back unchanged for every
            // country.
            if (countryCode != null && countryCode != 1) {
                return null;
            }
            phoneNumber = stripPlus(phoneNumber);
        }
        return phoneNumber;
    }

    public static boolean startsWithZero(String phoneNum) {
        return phoneNum.length() > 0 && phoneNum.charAt(0) == '0';
    }

    public static boolean startsWithOne(String phoneNum) {
        return phoneNum.length() > 0 && phoneNum.charAt(0) == '1';
    }

    public static boolean startsWithUsCode(String phoneNumber) {
        return phoneNumber.startsWith("+1");
    }

    /**
     * Returns phone number with only digits and leading plus
     */
    public static String keepDigitsAndLeadingPlus(String phoneNumber) {
        StringBuilder builder = new StringBuilder(phoneNumber.length());
        int length = phoneNumber.length();
        for (int i = 0; i < length; ++i) { // navigate over string
            char c = phoneNumber.charAt(i); // extract char
            // A plus is kept only at index 0; later pluses are dropped.
            if (Character.isDigit(c) || (c == '+' && i == 0)) { // if digit or leading plus:
                builder.append(c); // add digit
            }
        }
        return builder.toString();
    }
}
