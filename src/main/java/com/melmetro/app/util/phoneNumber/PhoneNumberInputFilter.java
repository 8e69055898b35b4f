package com.melmetro.app.util.phoneNumber;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Arrays;
import java.util.List;

/**
 * This filter only allows numbers and certain formatting characters to be input.  This filter
 * doesn't try to do any validation.  It just tries to not allow users to
 * enter obviously invalid phone numbers.
 */
public class PhoneNumberInputFilter implements InputFilter {

    /**
     * Only these characters pass besides digits; a plus may appear anywhere, not just first.
     */
    public static final List<Character> allowedChars= Arrays.asList('+','-','(',')',' ');

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A single disallowed character rejects the whole inserted chunk, so a paste with one
        // letter inserts nothing.
        for (int i = start; i < end; ++i) {
            char c = source.charAt(i);
            if (! (Character.isDigit(c) || allowedChars.contains(c))) {
                return "";
            }
        }
        // Returning null tells the framework to keep the source unchanged.
        return null;
    }

}
