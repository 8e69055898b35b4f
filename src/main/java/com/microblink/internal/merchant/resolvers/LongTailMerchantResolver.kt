/*
 * Asks the long-tail merchant service for a merchant, using the guessed name plus address, city,
 * state, zip and phone. The method returns a LongTailMerchant holding the detected name, or null.
 */
package com.microblink.internal.merchant.resolvers

import com.microblink.core.Timberland
import com.microblink.core.internal.StringUtils
import com.microblink.core.internal.services.LongTailMerchant
import com.microblink.core.internal.services.LongTailMerchantServiceImpl
import com.microblink.internal.merchant.dto.Merchant

internal class LongTailMerchantResolver(
    private val merchantMatchGuess: String?,
    private val address: String?,
    private val city: String?,
    private val state: String?,
    private val zip: String?,
    private val phone: String?
) : MerchantResolver<Merchant.LongTailMerchant> {

    override fun resolveMerchant(): Merchant.LongTailMerchant? {
        var merchant: Merchant.LongTailMerchant? = null
        // A new service instance is created on every call. A null response skips the block,
        // leaving merchant null.
        LongTailMerchantServiceImpl().merchant(
            LongTailMerchant(
                merchantMatchGuess,
                address,
                city,
                state,
                zip,
                phone
            )
        )?.let {
            // An unsuccessful response, or an exception while reading it, leaves merchant null;
            // the exception is only logged.
            try {
                val response = if (it.success()) it.merchantDetection() else null
                val detectedName = response?.merchantName()
                if (detectedName != null && !StringUtils.isNullOrEmpty(detectedName)) {
                    merchant = Merchant.LongTailMerchant(name = detectedName)
                }
            } catch (e: Exception) {
                Timberland.e(e)
            }
        }
        return merchant
    }

}
