/*
 * Decides whether a merchant result is good enough to be recorded as found.
 */
package com.microblink.internal.merchant;

import androidx.annotation.Nullable;

public interface MerchantResultValidator {

    boolean valid(@Nullable MerchantResult result);

}
