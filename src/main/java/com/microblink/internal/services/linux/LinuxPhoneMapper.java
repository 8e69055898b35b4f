/*
 * Puts a phone number's text into a new OcrPhone, keeping only the value and leaving out the
 * confidence that the StringType carries.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.microblink.core.StringType;
import com.microblink.core.internal.Mapper;
import com.microblink.internal.OcrPhone;

public final class LinuxPhoneMapper implements Mapper<OcrPhone, StringType> {
    @NonNull
    @Override
    public OcrPhone transform(@NonNull StringType linuxPhone) {
        OcrPhone ocrPhone = new OcrPhone();
        ocrPhone.itemText = linuxPhone.value();
        return ocrPhone;
    }
}
