/*
 * Maps a list of InfoLine entries to OcrAdditionalLine objects in the same order, using one
 * LinuxInfoLineMapper instance for every element.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.internal.OcrAdditionalLine;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class LinuxInfoLinesMapper
        implements Mapper<ArrayList<OcrAdditionalLine>, List<InfoLine>> {
    @Nullable
    @Override
    public ArrayList<OcrAdditionalLine> transform(@NonNull List<InfoLine> infoLines) {
        // The result list is created before the emptiness check, so an input the helper reports as
        // null or empty yields an empty list rather than null.
        ArrayList<OcrAdditionalLine> ocrInfoLines = new ArrayList<>();
        if (CollectionUtils.isNullOrEmpty(infoLines)) {
            return ocrInfoLines;
        }

        LinuxInfoLineMapper mapper = new LinuxInfoLineMapper();
        for (InfoLine infoLine : infoLines) {
            OcrAdditionalLine ocrInfoLine = mapper.transform(infoLine);
            // A null from the element mapper drops that entry instead of adding a null, so the
            // output can be shorter than the input.
            if (ocrInfoLine == null) {
                continue;
            }
            ocrInfoLines.add(ocrInfoLine);
        }
        return ocrInfoLines;
    }
}
