/*
 * Inserts the mask's literal characters into an editable as the user types, treating each # in the
 * mask as a digit slot and doing nothing while text is being deleted.
 */
package com.melmetro.app.util.phoneNumber;

import android.text.Editable;
import android.text.TextWatcher;

public class SKPhoneNumberFormattingTextWatcherV2 implements TextWatcher{

    public String mask;

    public boolean isUpdating = false;
    public boolean isDeleting = false;
    public SKPhoneNumberFormattingTextWatcherV2(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A change that removes more characters than it adds, such as a backspace, counts as
        // deleting, so the next afterTextChanged adds no literals.
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating || isDeleting) {
            return;
        }
        // Set before editing because insert and append fire afterTextChanged again; that nested
        // call returns at the guard above.
        isUpdating = true;

        int length = s.length();
        if (length > 0 && length < mask.length()) {
            // Reads length - 1, so only a non-empty field is handled here.
            if (mask.charAt(length - 1) != '#') {
                // With mask (###) ###-####, typing 5 into an empty field gives length 1 and mask
                // character '(', which goes in before the digit: (5.
                s.insert(length - 1, mask, length - 1, length);
            } else {
                if (mask.charAt(length) != '#') {
                    // After (555 the next mask character is ')', so it is appended to give (555).
                    s.append(mask.charAt(length));
                }
            }
        }

        isUpdating = false;
    }
}
