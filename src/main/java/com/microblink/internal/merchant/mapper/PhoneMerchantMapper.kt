/*
 * Converts a phone-based MerchantDetection into a PhoneMerchant. transform returns null when the
 * detection carries no merchantResult. Otherwise mapMerchant copies the result's fields and folds
 * street, city, state, zip and country into a MerchantAddress.
 */
package com.microblink.internal.merchant.mapper

import com.microblink.core.internal.Mapper
import com.microblink.internal.merchant.MerchantDetection
import com.microblink.internal.merchant.MerchantResult
import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.merchant.dto.MerchantAddress

internal class PhoneMerchantMapper :
    Mapper<Merchant.PhoneMerchant, MerchantDetection> {

    /**
     * A missing name becomes an empty string, so a PhoneMerchant is built even without a name. The
     * MerchantAddress is created even when all its parts are null. The result's zip lands in
     * zipCode.
     */
    private fun mapMerchant(merchantResult: MerchantResult): Merchant.PhoneMerchant {
        return Merchant.PhoneMerchant(
            name = merchantResult.name ?: "",
            bannerId = merchantResult.bannerId,
            channel = merchantResult.channel,
            channelConfidence = merchantResult.channelConfidence,
            storeNumber = merchantResult.storeNumber,
            address = MerchantAddress(
                street = merchantResult.street,
                city = merchantResult.city,
                state = merchantResult.state,
                zipCode = merchantResult.zip,
                country = merchantResult.country
            ),
            mallName = merchantResult.mallName,
            yelpId = merchantResult.yelpId,
            googleVicinity = merchantResult.googleVicinity,
            googlePlaceId = merchantResult.googlePlaceId,
            googleFormattedAddress = merchantResult.googleFormattedAddress
        )
    }

    override fun transform(
        source: MerchantDetection
    ): Merchant.PhoneMerchant? {
        // A detection without a merchantResult yields null rather than an empty merchant.
        return source.merchantResult?.let {
            mapMerchant(it)
        }
    }
}
