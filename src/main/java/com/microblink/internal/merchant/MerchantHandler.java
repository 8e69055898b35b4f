/*
 * Single source of a merchant result, returning null when that source found none.
 */
package com.microblink.internal.merchant;

import androidx.annotation.Nullable;

public interface MerchantHandler {
    @Nullable
    MerchantResult merchant();
}
