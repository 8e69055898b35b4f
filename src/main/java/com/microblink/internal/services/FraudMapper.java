/*
 * Builds fraud metadata by copying the incoming string map and adding three things: whether a
 * screen was found, the merchant confidence as text, and any merchant detection results.
 */
package com.microblink.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class FraudMapper implements Mapper<Map<String, Object>, Map<String, String>> {

    private final boolean screenFound;
    private final float merchantConfidence;

    @Nullable
    private final Map<String, String> merchantDetectionResults;

    public FraudMapper(
            boolean screenFound,
            float merchantConfidence,
            @Nullable Map<String, String> merchantDetectionResults) {
        this.screenFound = screenFound;
        this.merchantConfidence = merchantConfidence;
        this.merchantDetectionResults = merchantDetectionResults;
    }

    @NonNull
    @Override
    public Map<String, Object> transform(@NonNull Map<String, String> source) {
        // Copying leaves the caller's map unchanged. A null source, despite the annotation, yields
        // an empty map.
        final Map<String, Object> metadata = source != null ? new HashMap<>(source) : new HashMap<>();
        metadata.put("found_screen", Boolean.toString(screenFound));
        // The float is stored as text; for example 0.85f becomes "0.85".
        metadata.put("merchant_confidence", String.valueOf(merchantConfidence));
        if (!CollectionUtils.isNullOrEmpty(merchantDetectionResults)) {
            // This entry holds the nested map itself rather than a string, which is why the result
            // is typed Map<String, Object>. A null or empty map adds no key.
            metadata.put("merchant_detection", merchantDetectionResults);
        }
        return metadata;
    }
}
