/*
 * Merges a list of merchant votes into one MatchTypeWinner. The first vote supplies the name,
 * banner id and source, and the sources of all votes are collected. Each vote is then applied in
 * list order, and its type decides which extra fields it sets. A later vote of the same type
 * overwrites fields set by an earlier one, so the order of the list settles conflicts.
 */
package com.microblink.internal.merchant.mapper

import com.microblink.core.internal.Mapper
import com.microblink.internal.merchant.dto.Merchant

internal class MatchTypeWinnerMerchantMapper :
    Mapper<Merchant.MatchTypeWinner, List<Merchant>> {
    /**
     * The list must not be empty, because first() throws NoSuchElementException on an empty list.
     */
    override fun transform(merchantVotes: List<Merchant>): Merchant.MatchTypeWinner {
        var result = Merchant.MatchTypeWinner(
            name = merchantVotes.first().name,
            bannerId = merchantVotes.first().bannerId,
            source = merchantVotes.first().source,
            sourceCollection = merchantVotes.map {
                it.source
            }
        )

        // Vote types not matched below add nothing here beyond their entry in sourceCollection,
        // plus the base fields if they come first.
        merchantVotes.forEach {
            when (it) {
                is Merchant.LogoMerchant -> {
                    // Logo votes replace channel and channelConfidence only with non-null values,
                    // so an earlier value survives a null.
                    result = result.copy(
                        channel = it.channel ?: result.channel,
                        channelConfidence = it.confidence ?: result.channelConfidence
                    )
                }

                is Merchant.PhoneMerchant -> {
                    // Only channel falls back to the current value. Every other phone field,
                    // channelConfidence included, is overwritten even when it is null.
                    result = result.copy(
                        channel = it.channel ?: result.channel,
                        channelConfidence = it.channelConfidence,
                        storeNumber = it.storeNumber,
                        address = it.address,
                        mallName = it.mallName,
                        yelpId = it.yelpId,
                        googleVicinity = it.googleVicinity,
                        googlePlaceId = it.googlePlaceId,
                        googleFormattedAddress = it.googleFormattedAddress
                    )
                }

                is Merchant.TaxIdMerchant -> {
                    // State and zip code are overwritten unconditionally, so a tax-id vote without
                    // them clears values set by nothing else.
                    result = result.copy(
                        state = it.state,
                        zipCode = it.zipCode
                    )
                }

                is Merchant.RawTextBasedLookup -> result = result.copy(
                    confidence = it.confidence
                )

                is Merchant.ProductLookupMerchant -> result = result.copy(
                    confidence = it.confidence
                )

                else -> Unit
            }
        }
        return result
    }
}
