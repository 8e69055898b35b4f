package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import annotations.Nullable2;

/**
 * Turns a lookup response of type T into a detection, or null.
 */
public interface MerchantDetectionMapper<T> {
    @Nullable2
    MerchantDetection transform(@NonNull T value);
}
