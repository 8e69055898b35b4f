/*
 * Holds one merchant result, which may be null, given at construction and returns that same result
 * from every merchant() call, so a fixed answer can serve wherever a MerchantHandler is expected.
 */
package com.microblink;

import com.microblink.internal.merchant.MerchantHandler;
import com.microblink.internal.merchant.MerchantResult;

import androidx.annotation.Nullable;

/**
 * Merchant handler that returns a fixed merchant result.
 */

public class ProductMerchantLookupResultHandler implements MerchantHandler {
    @Nullable
    private final MerchantResult productMerchantResult;

    public ProductMerchantLookupResultHandler(@Nullable MerchantResult productMerchantResult) {
        this.productMerchantResult = productMerchantResult;
    }

    @Nullable
    @Override
    public MerchantResult merchant() {
        return productMerchantResult;
    }
}
