/*
 * Wraps a merchant result that has already been found and hands it out only when it has both a
 * non-empty name and a non-empty source, otherwise null.
 */
package com.microblink;

import com.microblink.core.internal.StringUtils;
import com.microblink.internal.merchant.MerchantHandler;
import com.microblink.internal.merchant.MerchantResult;

import androidx.annotation.Nullable;

final class LinuxMerchantResultHandler implements MerchantHandler {

    @Nullable
    private final MerchantResult merchantResult;

    /**
     * Null is accepted here, and merchant() then returns null.
     */
    public LinuxMerchantResultHandler(@Nullable MerchantResult merchantResult) {
        this.merchantResult = merchantResult;
    }

    @Nullable
    @Override
    public MerchantResult merchant() {
        return merchantResult != null
                && !StringUtils.isNullOrEmpty(merchantResult.name)
                && !StringUtils.isNullOrEmpty(merchantResult.source) ? merchantResult : null;
    }
}
