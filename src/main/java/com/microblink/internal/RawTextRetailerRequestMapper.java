package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.core.internal.Mapper;
import com.microblink.internal.services.RawTextRetailerIdentificationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a receipt's combined raw text into its non-blank lines, the tokens the retailer
 * identification service classifies.
 */
public class RawTextRetailerRequestMapper implements Mapper<RawTextRetailerIdentificationRequest, String> {

    @NonNull
    @Override
    public RawTextRetailerIdentificationRequest transform(@NonNull String content) {
        final List<String> tokens = new ArrayList<>();
        for (String line : content.split("\\r?\\n")) {
            final String token = line.trim();
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        return new RawTextRetailerIdentificationRequest(tokens);
    }
}
