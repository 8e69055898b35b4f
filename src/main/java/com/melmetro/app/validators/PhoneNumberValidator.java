/*
 * Formats, converts and validates phone numbers for the country codes 1 and 58. The
 * numberFormatted, numberFrom and validation entry points share a few private helpers: strip,
 * which keeps only digits and a leading '+', and the prefix tests, which check length before
 * testing characters so that short or empty strings give false. Any country code other than these
 * two gives null from both converters, and isValid sends every code other than 1 to the German
 * check. getValidationError builds on isValid to pick the message for the user.
 */
package com.melmetro.app.validators;

import com.melmetro.app.R;

public class PhoneNumberValidator {
    
    /**
     * Returns the number in "+" network form, null for unknown country codes, and passes null
     * straight through. For example, "+49 (176) 123" becomes "+49176123".
     */
    public static String numberFormattedForNetwork(String phoneNumber, int countryCode){
        // plus sign means number is already in network format
        if (phoneNumber != null) {
            if (phoneNumber.startsWith("+")) {
                phoneNumber = "+" + phoneNumber.replaceAll("[^0-9]", "");
            } else {
                // A number without '+' is treated as local and gets a country prefix from the
                // matching converter.
                if (countryCode == 1) {
                    phoneNumber = PhoneNumberValidator.convertNumberToUSFormatForNetwork(phoneNumber).toString();
                }
                else if (countryCode == 58){
                    phoneNumber = PhoneNumberValidator.convertNumberToGermanFormatForNetwork(phoneNumber).toString();
                }                
                else {
                    phoneNumber = null;
                }
            }            
        }

        return phoneNumber;
    }
    
    /**
     * Keeps only digits and prefixes "+1". A leading '1' is reused as the country digit, so both
     * "(555) 123-4567" and "1 555 123 4567" become "+15551234567".
     */
    private static StringBuilder convertNumberToUSFormatForNetwork(String phoneNumber) {
        if (phoneNumber != null &&
            (phoneNumber.startsWith("01") || PhoneNumberValidator.startsWithUSPhonePrefix(phoneNumber))) {

            // Drops the leading '0' so that "01555…" gives "1555…", which the loop below turns
            // into "+1555…".
            phoneNumber = phoneNumber.substring(1);
        }
        
        int len = phoneNumber.length();
        StringBuilder strippedNumber = new StringBuilder();
        
        boolean firstOne = true;
        for (int i = 0; i < len; i++) {
            char ch = phoneNumber.charAt(i);
            if (Character.isDigit(ch)) {
                // Only the first digit decides the prefix; after that, every digit is copied.
                if (firstOne) {
                    if(ch == '1') {
                        strippedNumber.append('+');
                    }
                    else {
                        strippedNumber.append("+1");                        
                    }
                    firstOne = false;
                }
                strippedNumber.append(ch);                   
            }
        }
        
        return strippedNumber;
    }
    
    /**
     * Replaces a leading trunk '0' with "+49", so "0176 1234567" gives "+491761234567". A first
     * digit other than '0' is copied as it is, with no prefix added.
     */
    private static StringBuilder convertNumberToGermanFormatForNetwork(String phoneNumber) {
        if (phoneNumber != null && PhoneNumberValidator.startsWithGermanPhonePrefix(phoneNumber)) {

            phoneNumber = phoneNumber.substring(3);
        }
        
        int len = phoneNumber.length();
        StringBuilder strippedNumber = new StringBuilder();
        
        boolean firstOne = true;
        for (int i = 0; i < len; i++) {
            char ch = phoneNumber.charAt(i);
            if (Character.isDigit(ch)) {
                if (firstOne) {
                    if(ch == '0') {
                        strippedNumber.append("+49");
                    }
                    else {
                        strippedNumber.append(ch);                        
                    }
                    firstOne = false;
                }
                else {
                    strippedNumber.append(ch);                    
                }
            }
        }
        
        return strippedNumber;
    }
    
    /**
     * Reverses the network form for display. Null and empty input are returned unchanged, and an
     * unknown country code gives null.
     */
    public static String numberFromNetworkFormattedForDisplay(String phoneNumber, int countryCode) {
        
        if (phoneNumber != null && (phoneNumber.length() != 0)) {
            if(countryCode == 1) {
                phoneNumber = PhoneNumberValidator.convertNumberFromNetworkToUSFormat(phoneNumber);
            }
            else if(countryCode == 58) {
                phoneNumber = PhoneNumberValidator.convertNumberFromNetworkToGermanFormat(phoneNumber);
            }
            else {
                phoneNumber = null;
            }
        }

        return phoneNumber;
    }
    
    private static String convertNumberFromNetworkToUSFormat(String phoneNumber) {

        // "+15551234567" becomes "15551234567", keeping the 1.
        if(phoneNumber.charAt(0) == '+') {
            phoneNumber = phoneNumber.substring(1);
        }
        
        return phoneNumber;
    }
    
    private static String convertNumberFromNetworkToGermanFormat(String phoneNumber) {

        // "+491761234567" becomes "01761234567". Any other prefix is returned unchanged.
        if(phoneNumber.substring(0, 3).equals("+49")) {
            phoneNumber = "0" + phoneNumber.substring(3);
        }
        
        return phoneNumber;
    }

    public static boolean isValid(String phoneNumber, int countryCode) {

        boolean result = false;

        if (phoneNumber != null) {
            // Stripping first means that spaces, brackets and dashes do not count toward the
            // length checks.
            String strippedNumber = PhoneNumberValidator.strip(phoneNumber);

            if (countryCode == 1) {
                // The stripped length must equal the expected US length. For example, "+1 (555)
                // 123-4567" strips to "+15551234567", which has 12 characters, and so is valid.
                if (strippedNumber.length() == PhoneNumberValidator
                        .isValidUSNumber(strippedNumber)) {
                    result = true;
                }
            }
            else {
                result = PhoneNumberValidator.isValidGermanNumber(strippedNumber);
            }
        }

        return result;
    }

    public static int getValidationError(String phoneNumber, int countryCode) {

        // -1 means no error. It is also returned for an invalid number whose country code is
        // neither 1 nor 58.
        int result = -1;

        if (!PhoneNumberValidator.isValid(phoneNumber, countryCode)) {

            if (countryCode == 1) {
                result = R.string.common_invalid_phone_number_error_message;
            }
            
            else if (countryCode == 58) {
                // The leading-zero message is used only when the raw number lacks "+49" and its
                // stripped form does not start with '0'. A null number falls to the general
                // message.
                if (phoneNumber != null && !PhoneNumberValidator.startsWithGermanPhonePrefix(phoneNumber) && !PhoneNumberValidator
                        .startsWith0(PhoneNumberValidator.strip(phoneNumber))) {
                    result = R.string.common_invalid_phone_number_missing_leading_zero;
                }
                else {
                    result = R.string.common_invalid_phone_number_error_message;                    
                }
            }
        }

        return result;
    }

    private static String strip(String phoneNumber) {

        int len = phoneNumber.length();
        StringBuilder strippedNumber = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            
            char ch = phoneNumber.charAt(i);
            
            // A '+' is kept only at index 0, so "+1+2" strips to "+12".
            if (Character.isDigit(ch) || ((ch == '+') && (i == 0))) {
                strippedNumber.append(ch);
            }
        }
        
        return strippedNumber.toString();
    }

    /**
     * Returns the length a stripped US number must have: 12 with "+1", 11 with a leading 1, and 10
     * otherwise.
     */
    private static int isValidUSNumber(String phoneNumber) {

        int validLength = 10;

        if (PhoneNumberValidator.startsWithUSPhonePrefix(phoneNumber)) {
            validLength = 12; // includes 2 character country prefix
        }
        else if (PhoneNumberValidator.startsWith1(phoneNumber)) {
            validLength = 11; // start with 1, 11 digit
        }

        return validLength;
    }
    
    private static boolean isValidGermanNumber(String phoneNumber) {
        boolean result = false;
        String mobileString = phoneNumber;
        
        // After "+49" a trunk '0' is rejected; without "+49" the '0' is required and dropped.
        // Either way, mobileString holds the digits after the national prefix.
        if(PhoneNumberValidator.startsWithGermanPhonePrefix(phoneNumber)) {
            mobileString = phoneNumber.substring(3);
            if(PhoneNumberValidator.startsWith0(mobileString))
                return result;
        } else if (PhoneNumberValidator.startsWith0(phoneNumber)) {
            mobileString = phoneNumber.substring(1);
        } else {
            return result;
        }
        
        // The longer prefixes 176 and 1609 are tested before 16 and 17, so they take the 11-digit
        // rule. For example, "017612345678" leaves "17612345678", 11 digits, which is valid, while
        // "01761234567" leaves 10 digits and fails.
        if(mobileString.startsWith("176") || mobileString.startsWith("1609") || 
                mobileString.startsWith("15")) {
            result = (mobileString.length() == 11);
        } else if(mobileString.startsWith("16") || mobileString.startsWith("17")) {
            // Prefixes outside these groups leave result false.
            result = (mobileString.length() == 10);
        }
        
        return result;
    }

    private static boolean startsWith1(String phoneNumber) {

        boolean result = false;

        if (phoneNumber.length() >= 1) {
            result = phoneNumber.charAt(0) == '1';
        }

        return result;
    }

    private static boolean startsWith0(String phoneNumber) {

        boolean result = false;

        if (phoneNumber.length() >= 1) {
            result = phoneNumber.charAt(0) == '0';
        }

        return result;
    }

    public static boolean startsWithUSPhonePrefix(String phoneNumber) {

        boolean result = false;

        if (phoneNumber.length() >= 2) {
            result = phoneNumber.startsWith("+1");
        }

        return result;
    }
    
    public static boolean startsWithGermanPhonePrefix(String phoneNumber) {

        boolean result = false;

        if (phoneNumber.length() >= 3) {
            result = phoneNumber.startsWith("+49");
        }

        return result;
    }    
}
