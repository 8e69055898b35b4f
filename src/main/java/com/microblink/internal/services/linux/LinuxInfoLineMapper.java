/*
 * Converts one InfoLine into an OcrAdditionalLine, always copying the line number and copying text
 * and type, each with its confidence, only when present.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.microblink.core.StringType;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrAdditionalLine;

import androidx.annotation.Nullable;

public final class LinuxInfoLineMapper implements Mapper<OcrAdditionalLine, InfoLine> {
    @Nullable
    @Override
    public OcrAdditionalLine transform(@NonNull InfoLine infoLine) {
        // A fresh object is built on each call. With both text and type absent, the result carries
        // only the line number.
        OcrAdditionalLine ocrInfoLine = new OcrAdditionalLine();
        ocrInfoLine.lineNumber = infoLine.line();
        StringType text = infoLine.text();
        if (text != null) {
            ocrInfoLine.lineText = TypeValueUtils.value(text);
            ocrInfoLine.textConfidence = TypeValueUtils.confidence(text);
        }

        // type keeps its confidence here, unlike the discount mapper, which copies only the type
        // value.
        StringType type = infoLine.type();
        if (type != null) {
            ocrInfoLine.type = TypeValueUtils.value(type);
            ocrInfoLine.typeConfidence = TypeValueUtils.confidence(type);
        }
        return ocrInfoLine;
    }
}
