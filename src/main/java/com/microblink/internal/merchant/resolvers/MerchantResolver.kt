/*
 * Common contract for merchant sources. resolveMerchant returns the merchant found or null, and
 * out T lets a specific resolver serve as MerchantResolver<Merchant>.
 */
package com.microblink.internal.merchant.resolvers

import com.microblink.internal.merchant.dto.Merchant

internal interface MerchantResolver<out T: Merchant> {

    fun resolveMerchant(): T?
}
