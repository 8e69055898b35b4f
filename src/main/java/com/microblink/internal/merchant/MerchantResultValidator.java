package com.microblink.internal.merchant;

import annotations.Nullable2;

public interface MerchantResultValidator {

    /**
     * Must accept null and return whether the result is usable.
     */
    boolean valid(@Nullable2 MerchantResult result);

}
