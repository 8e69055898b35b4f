/*
 * Combines an optional date and an optional time, each recognized as text with a confidence, into
 * one DateTime by handing both values to DateUtils.dateTimeFromSources.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import androidx.annotation.Nullable;

import com.microblink.core.DateTime;
import com.microblink.core.StringType;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.TypeValueUtils;

public final class StringTypeDateTimeTransformer implements Mapper<DateTime, Pair<StringType, StringType>> {

    @Nullable
    @Override
    public DateTime transform(@NonNull Pair<StringType, StringType> value) {
        StringType stringTypeDate = value.first;
        StringType stringTypeTime = value.second;
        String date = null;
        String time = null;
        // A side that is null in the pair is passed on as a null string with confidence -1, so the
        // combiner receives a null value and -1 for that side.
        float dateConfidence = -1f;
        float timeConfidence = -1f;
        if (stringTypeDate != null) {
            date = TypeValueUtils.value(stringTypeDate);
            dateConfidence = stringTypeDate.confidence();
        }
        if (stringTypeTime != null) {
            time = TypeValueUtils.value(stringTypeTime);
            timeConfidence = stringTypeTime.confidence();
        }
        return DateUtils.dateTimeFromSources(date, dateConfidence, time, timeConfidence);
    }
}
