/*
 * A phone merchant is valid only when its address has a non-blank city and a non-empty state and
 * zip code.
 */
package com.microblink.internal.merchant

import com.microblink.internal.merchant.dto.Merchant

internal fun Merchant.PhoneMerchant.valid():Boolean = address?.let { address ->
    !address.city.isNullOrBlank() &&
            !address.state.isNullOrEmpty() &&
            !address.zipCode.isNullOrEmpty()
} ?: false
