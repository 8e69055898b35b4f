/*
 * Converts one OCR additional line into the public AdditionalLine: type and text each become a
 * StringType that carries its own confidence, and the line number is copied unchanged.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.core.AdditionalLine;
import com.microblink.core.StringType;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;

public final class AdditionalLineMapper implements Mapper<AdditionalLine, OcrAdditionalLine> {

    @NonNull
    @Override
    public AdditionalLine transform(@NonNull OcrAdditionalLine in) {
        // A null or empty type or text maps to StringType.EMPTY and drops that field's confidence,
        // rather than becoming a StringType that holds an empty string.
        return new AdditionalLine(
                !StringUtils.isNullOrEmpty(in.type) ? new StringType(in.type, in.typeConfidence) : StringType.EMPTY,
                !StringUtils.isNullOrEmpty(in.lineText) ? new StringType(in.lineText, in.textConfidence) : StringType.EMPTY,
                in.lineNumber);
    }
}
