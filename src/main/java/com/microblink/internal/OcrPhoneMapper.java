/*
 * Turns a phone array into a StringType built from the first element's itemText only; the other
 * candidates and elements are ignored, and an empty array gives null.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.core.StringType;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.TypeValueUtils;

import androidx.annotation.Nullable;

public final class OcrPhoneMapper implements Mapper<StringType, OcrPhone[]> {
    @Nullable @Override
    public StringType transform(@NonNull final OcrPhone[] ocrResult) {
        if (ocrResult.length > 0) {
            return TypeValueUtils.valueOf(ocrResult[0].itemText);
        }
        return null;
    }
}
