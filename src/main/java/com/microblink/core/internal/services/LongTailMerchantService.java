package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/**
 * Defines the long tail merchant action.
 */
public interface LongTailMerchantService {

    /**
     * Returns null when the request fails or the server answers with a non-2xx status.
     */
    @Nullable
    LongTailMerchantResponse merchant(@NonNull LongTailMerchant request);
}
