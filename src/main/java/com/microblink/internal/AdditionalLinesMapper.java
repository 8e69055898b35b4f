/*
 * Maps a list of OCR additional lines one element at a time through a fresh AdditionalLineMapper,
 * keeping the input order.
 */
package com.microblink.internal;

import com.microblink.core.AdditionalLine;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class AdditionalLinesMapper implements Mapper<List<AdditionalLine>, List<OcrAdditionalLine>> {

    @Nullable
    @Override
    public List<AdditionalLine> transform(@Nullable List<OcrAdditionalLine> in) {
        // Null and empty input both give null, not an empty list, so callers must null-check the
        // result.
        if (CollectionUtils.isNullOrEmpty(in)) return null;
        List<AdditionalLine> result = new ArrayList<>();
        AdditionalLineMapper mapper = new AdditionalLineMapper();
        // Each element must be non-null, because the single-line mapper reads its fields directly.
        for (OcrAdditionalLine raw : in) {
            AdditionalLine mapped = mapper.transform(raw);
            if (mapped != null) result.add(mapped);
        }
        return result;
    }
}
