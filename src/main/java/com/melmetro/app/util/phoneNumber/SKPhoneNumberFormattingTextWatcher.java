package com.melmetro.app.util.phoneNumber;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a phone number field as it is typed, for the user's country (see
 * SKPhoneNumberUtils.formatEditable). A null country formats only numbers typed with the US code.
 */
public class SKPhoneNumberFormattingTextWatcher implements TextWatcher {

    public final int countryCode;
    public boolean isUpdating = false;

    public SKPhoneNumberFormattingTextWatcher(Integer countryCode) {
        this.countryCode = countryCode != null ? countryCode : 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Formatting edits s, which calls this watcher again; the flag skips that nested call.
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        SKPhoneNumberUtils.formatEditable(s, countryCode);
        isUpdating = false;
    }
}
