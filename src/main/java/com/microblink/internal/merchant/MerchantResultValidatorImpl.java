/*
 * Accepts a merchant result only when it is non-null and its name, city, state and zip are all
 * non-empty; street, country and the other fields are not checked.
 */
package com.microblink.internal.merchant;

import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

/**
 * Validates given merchant result.
 */
public class MerchantResultValidatorImpl implements MerchantResultValidator {

    @Override
    public boolean valid(@Nullable MerchantResult result) {
        return result != null &&
                !StringUtils.isNullOrEmpty(result.city) &&
                !StringUtils.isNullOrEmpty(result.state) &&
                !StringUtils.isNullOrEmpty(result.name) &&
                !StringUtils.isNullOrEmpty(result.zip);
    }
}
