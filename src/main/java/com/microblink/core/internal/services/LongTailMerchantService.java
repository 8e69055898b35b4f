package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import annotations.Nullable2;

/**
 * Defines the long tail merchant action.
 */
public interface LongTailMerchantService {

    /**
     * Returns null when the request fails or the server answers with a non-2xx status.
     */
    @Nullable2
    LongTailMerchantResponse merchant(@NonNull LongTailMerchant request);
}
