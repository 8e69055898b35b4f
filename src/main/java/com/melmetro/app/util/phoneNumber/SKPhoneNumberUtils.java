/*
 * Formats, strips and converts phone number text for display and storage, mostly around the US +1
 * code, and launches the Google Play services phone number hint picker. formatForCountry wraps a
 * string in an Editable so it shares formatEditable's in-place formatting, while toE164 turns a
 * spelling with 10 to 12 digits into a plus-prefixed digit string or null.
 */
package com.melmetro.app.util.phoneNumber;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;

public class SKPhoneNumberUtils {

    /**
     *  10digits    formatted with country code dropped
     */
    public static String formatAsUsPhone(String phoneNum) {
        // Needs at least one character, and the first one is dropped. For 15551234567 the rest,
        // 5551234567, becomes (555) 123-4567; with fewer than seven remaining digits the pattern
        // does not match and the text comes back unchanged.
        return phoneNum.substring(1).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
    }


    /**
     * Returns a phone number formatted for display.  Only US numbers are formatted, as (###) ###-####;
     * other numbers are returned unchanged.
     */
    public static String formatForCountry(String phoneNumStr, int countryCode) {
        Editable phoneNumEditable = Editable.Factory.getInstance().newEditable(phoneNumStr);
        formatEditable(phoneNumEditable, countryCode);
        return phoneNumEditable.toString();
    }


    public static void formatEditable(Editable editable, int countryCode) {

        // A leading +1 triggers formatting whatever countryCode is; format type 1 is
        // PhoneNumberUtils.FORMAT_NANP. Other numbers are left untouched.
        if (countryCode == 1 || PhoneNumberValidator.startsWithUsCode(editable.toString())) {
            PhoneNumberUtils.formatNumber(editable, 1);
        }
    }

    public static void stripFormatting(Editable editable) {
        // The index only advances when nothing was deleted, because a delete shifts the next
        // character into position i. Dashes and plus signs stay, so (555) 123-4567 becomes
        // 555123-4567.
        for (int i = 0; i < editable.length(); ) {
            if (editable.charAt(i) == '(' ||
                    editable.charAt(i) == ')' ||
                    editable.charAt(i) == ' ') {
                editable.delete(i, i + 1);
            } else {
                ++i;
            }
        }
    }

    /**
     * @return  true if the phone number hint picker was launched, false if sending its intent failed
     */
    public static boolean requestPhoneHint(Activity context, int requestCode) {
        // Asks for phone number hints only; the chosen number comes back to the activity's
        // onActivityResult under requestCode.
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .setEmailAddressIdentifierSupported(false)
                .build();
        CredentialsOptions options = new CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build();
        PendingIntent intent = Credentials.getClient(context, options).getHintPickerIntent(hintRequest);
        try {
            context.startIntentSenderForResult(intent.getIntentSender(), requestCode, null, 0, 0, 0);
            return true;
        } catch (IntentSender.SendIntentException e) {
            return false;
        }
    }

    public static String toE164(String e164) {
        // The parameter may hold any spelling; only its digits are counted. For example (555)
        // 123-4567 has 10 digits and gives +15551234567, and any count other than 10, 11 or 12
        // gives null.
        String minimalDigits = e164.replaceAll("[^0-9]","");
        switch (minimalDigits.length()) {
            case 10:
                return "+1" + minimalDigits;
            case 11: // a leading 0 or 1 is replaced with +1
                String firstDigit = minimalDigits.substring(0, 1);
                if (firstDigit.equals("0") || firstDigit.equals("1")) {
                    return "+1" + minimalDigits.substring(1);
                }
                return null;
            case 12:
                String firstTwoDigits = minimalDigits.substring(0, 2);
                if (firstTwoDigits.equals("01")) { //allow 01 as the 2 digit prefix for int'l phone numbers
                    // For 015551234567 the 0 is dropped, giving +15551234567.
                    return "+" + minimalDigits.substring(1);
                }
                return null;
        }
        return null;
    }
}
