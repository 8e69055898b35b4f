package com.microblink.internal.merchant;

import annotations.Nullable2;

/**
 * Supplies a merchant, or null when none was found.
 */
public interface MerchantHandler {
    @Nullable2
    MerchantResult merchant();
}
