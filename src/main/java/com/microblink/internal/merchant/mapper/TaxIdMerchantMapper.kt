/*
 * Turns a MerchantResult into a TaxIdMerchant carrying its name, state and zip, or returns null
 * when the result has no name.
 */
package com.microblink.internal.merchant.mapper

import com.microblink.core.internal.Mapper
import com.microblink.internal.merchant.MerchantResult
import com.microblink.internal.merchant.dto.Merchant

internal class TaxIdMerchantMapper :
    Mapper<Merchant.TaxIdMerchant, MerchantResult> {
    override fun transform(
        source: MerchantResult
    ): Merchant.TaxIdMerchant? {
        return source.name?.let { Merchant.TaxIdMerchant(it, source.state, source.zip) }
    }
}
