/*
 * Looks up a merchant by tax ID through the ABN repository and turns any result it finds into a
 * TaxIdMerchant. Each call builds a new repository over an ABNResultMapper that gets the sdk and
 * the raw OCR strings, then sends the tax ID from taxMatch.
 */
package com.microblink.internal.merchant.resolvers

import com.microblink.core.Timberland
import com.microblink.internal.Sdk
import com.microblink.internal.merchant.ABNResultMapper
import com.microblink.internal.merchant.TaxMatch
import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.merchant.mapper.TaxIdMerchantMapper
import com.microblink.internal.services.abn.ABNLookupRequest
import com.microblink.internal.services.abn.ABNRepository
import com.microblink.internal.services.abn.ABNServiceImpl

internal class TaxIdMerchantResolver(
    private val sdk: Sdk,
    private val taxMatch: TaxMatch,
    private val rawResults: ArrayList<String>,
    private val mapper: TaxIdMerchantMapper = TaxIdMerchantMapper()
) : MerchantResolver<Merchant.TaxIdMerchant> {
    override fun resolveMerchant(): Merchant.TaxIdMerchant? {
        val detection =
            ABNRepository(ABNServiceImpl(), ABNResultMapper(sdk, rawResults)).executeLookupService(
                ABNLookupRequest(taxMatch.taxId(), "YOUR_ABN_LOOKUP_GUID")
            )
        Timberland.d("merchant detector: store merchant lookup using tax match : Completed")
        // The mapper runs only when the detection holds a merchant result. Otherwise the method
        // returns null, though the completion log above is still written.
        return detection.merchantResult?.let { mapper.transform(it) }
    }
}
