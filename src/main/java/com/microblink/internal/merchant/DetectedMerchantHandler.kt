/*
 * Picks one merchant for a receipt from candidate merchants. MerchantVoteTeller groups matching
 * candidates into vote lists, and WinningMerchantResolver chooses the winning group. That group's
 * whole vote list is mapped into a MatchTypeWinner and passed with the receipt to
 * FuelMerchantResolver for the final result. No result comes back when no group wins.
 */
package com.microblink.internal.merchant

import com.microblink.LegacyMerchantManager
import com.microblink.Receipt
import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.merchant.mapper.MatchTypeWinnerMerchantMapper
import com.microblink.internal.merchant.resolvers.FuelMerchantResolver

internal class DetectedMerchantHandler {

    private fun determineWinningMerchantEntry(merchantEntries: List<Merchant>): Map.Entry<Merchant, List<Merchant>>? {
        val votes = MerchantVoteTeller().vote(merchantEntries)
        return WinningMerchantResolver().determineWinningMerchantEntry(votes)
    }


    private fun resolveMerchantForFuelPropertiesIfApplicable(
        winningMerchantEntry: Map.Entry<Merchant, List<Merchant>>,
        receipt: Receipt
    ): Merchant.MatchTypeWinner {

        // The mapper receives every candidate grouped under the winner, not only the winning key.
        val tiedVotes = winningMerchantEntry.value.toList()

        val winningMerchantMatchType = MatchTypeWinnerMerchantMapper().transform(tiedVotes)

        val resolver = FuelMerchantResolver(
            matchTypeWinner = winningMerchantMatchType,
            legacyMerchantManager = LegacyMerchantManager.getInstance(),
            receipt = receipt
        )

        return resolver.resolveMerchant()
    }

    fun determineWinningMerchant(
        receipt: Receipt,
        merchantEntries: List<Merchant>,
    ): Merchant.MatchTypeWinner? {
        val winningMerchantEntry = determineWinningMerchantEntry(merchantEntries)

        // A null entry means the input was empty or no group passed the resolver's checks, and
        // fuel resolution is then skipped.
        return if (winningMerchantEntry != null) {
            resolveMerchantForFuelPropertiesIfApplicable(winningMerchantEntry, receipt)
        } else {
            null
        }
    }
}
