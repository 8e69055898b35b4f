/*
 * Copies a string map into a new map whose keys are wrapped as merchant_detection[key], leaving
 * values unchanged.
 */
package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps each entry from a map to another map entry whose key is wrapped in a merchant_detection tag.
 */
public final class MerchantSummaryMapper implements Mapper<Map<String, String>, Map<String, String>> {

    /**
     * The key "total" becomes "merchant_detection[total]". A null key and an empty key both become
     * "merchant_detection[]", so they collide and only one of their values survives.
     */
    private String merchantDetectKey(String key) {
        return String.format(Locale.US, "merchant_detection[%s]", StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * Returns a new empty map, not null, for empty input.
     */
    @Nullable
    @Override
    public Map<String, String> transform(@NonNull Map<String, String> from) {
        final Map<String, String> values = new HashMap<>();
        if (!CollectionUtils.isNullOrEmpty(from)) {
            for (Map.Entry<String, String> entry : from.entrySet()) {
                values.put(merchantDetectKey(entry.getKey()), entry.getValue());
            }
        }
        return values;
    }
}
