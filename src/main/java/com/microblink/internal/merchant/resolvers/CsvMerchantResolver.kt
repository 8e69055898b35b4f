/*
 * Looks up a merchant by its match name in LegacyMerchantManager and wraps the result as a
 * CSVMerchant with banner id and fuel fields.
 */
package com.microblink.internal.merchant.resolvers

import com.microblink.LegacyMerchantManager
import com.microblink.internal.merchant.dto.Merchant

internal class CsvMerchantResolver(
    private val merchantMatchName: String,
    private val legacyMerchantManager: LegacyMerchantManager = LegacyMerchantManager.getInstance()
) : MerchantResolver<Merchant.CSVMerchant> {
    override fun resolveMerchant(): Merchant.CSVMerchant? {
        // The method returns null both when no result is found and when the result has no name.
        val merchantResult = legacyMerchantManager.merchantResult(merchantMatchName)
        ?: return null

        val name = merchantResult.name ?: return null

        return Merchant.CSVMerchant(
            name,
            merchantResult.bannerId,
            merchantResult.merchantMatchBannerIdIfFuel,
            merchantResult.merchantMatchNameIfFuel
        )
    }
}
