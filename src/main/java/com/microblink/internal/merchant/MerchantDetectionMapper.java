/*
 * Converts a lookup response of type T into a MerchantDetection, or into null when nothing usable
 * comes of it.
 */
package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

public interface MerchantDetectionMapper<T> {
    @Nullable
    MerchantDetection transform(@NonNull T value);
}
