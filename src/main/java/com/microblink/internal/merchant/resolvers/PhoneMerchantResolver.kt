/*
 * Looks up a store by phone number, narrowed by city, state and raw results. It sends a
 * StoreLookupRequest through MerchantLookupProcess and maps any detection with
 * PhoneMerchantMapper. Either step can yield null.
 */
package com.microblink.internal.merchant.resolvers

import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.merchant.mapper.PhoneMerchantMapper
import com.microblink.internal.phone.PhoneMatch
import com.microblink.internal.services.lookup.StoreLookupRequest
import com.microblink.internal.services.merchants.MerchantLookupProcess

internal class PhoneMerchantResolver(
    private val phoneMatch: PhoneMatch?,
    private val rawResults: ArrayList<String>?,
    private val city: String?,
    private val state: String?,
    private val merchantLookupProcess: MerchantLookupProcess,
    private val mapper: PhoneMerchantMapper = PhoneMerchantMapper()
) : MerchantResolver<Merchant.PhoneMerchant> {

    /**
     * A null phoneMatch still sends a request, passing a null phone number.
     */
    override fun resolveMerchant(): Merchant.PhoneMerchant? =
        merchantLookupProcess.execute(
            StoreLookupRequest().phoneNumber(phoneMatch?.phoneNumber())
                .city(city)
                .state(state)
                .rawResults(rawResults)
        )?.let {
            // The mapper returns null when the detection holds no merchantResult, so a successful
            // lookup can still resolve to null.
            mapper.transform(it)
        }
}
