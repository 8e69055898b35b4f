/*
 * Finds a retailer from the combined raw text through RawTextRetailerCallable and wraps its banner
 * ID and confidence, with an empty string for a missing name. It returns null when the callable
 * finds nothing.
 */
package com.microblink.internal.merchant.resolvers

import android.content.Context
import com.microblink.internal.RawTextRetailerCallable
import com.microblink.internal.merchant.dto.Merchant

internal class TextBasedLookupMerchantResolver(
    private val combineRawType: String,
    private val context: Context
) : MerchantResolver<Merchant.RawTextBasedLookup> {
    override fun resolveMerchant(): Merchant.RawTextBasedLookup? {
        return RawTextRetailerCallable(context, combineRawType).call()?.let {
            Merchant.RawTextBasedLookup(
                it.name ?: "",
                it.bannerId,
                it.confidence
            )
        }
    }
}
