/*
 * Builds a DateTime from the OCR result's separate date and time strings and their confidences;
 * combining them and choosing a null result are left to DateUtils.dateTimeFromSources.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.OcrResult;
import com.microblink.core.DateTime;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.Mapper;

import androidx.annotation.Nullable;

public final class OcrDateTransformer implements Mapper<DateTime, OcrResult> {

    @Nullable @Override
    public DateTime transform(@NonNull final OcrResult ocrResult) {
        return DateUtils.dateTimeFromSources(ocrResult.date, ocrResult.dateConfidence, ocrResult.time, ocrResult.timeConfidence);
    }
}
