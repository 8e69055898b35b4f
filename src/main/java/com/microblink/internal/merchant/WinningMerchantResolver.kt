/*
 * Chooses the winning vote group from tallied results. A group holding both a phone vote and a
 * logo vote wins outright. Otherwise the group with the most votes wins if its key passes the
 * confidence check, and a tie goes to the earliest-sourced key that passes. Empty input, or no
 * passing candidate, yields null.
 */
package com.microblink.internal.merchant

import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.merchant.utils.log

internal class WinningMerchantResolver {

    private fun declareWinnerFromTieBreak(listOfMerchantsWithMostVotes: List<Map.Entry<Merchant, List<Merchant>>>): Merchant? {
        // The source is an enum, so sorting goes by ordinal, and the earliest source that passes
        // the confidence check wins the tie.
        return listOfMerchantsWithMostVotes.sortedBy { it.key.source }.find { (merchant, _) ->
            isValidWinningMerchant(merchant)
        }?.key
    }

    private fun isValidWinningMerchant(merchant: Merchant): Boolean {
        println(merchant)
        // A missing logo confidence counts as 0 and fails. A confidence of exactly 0.5 also fails
        // because the test is less-or-equal, while other merchant types always pass.
        when (merchant) {
            is Merchant.LogoMerchant -> if ((merchant.confidence
                    ?: 0f) <= LOGO_CONFIDENCE_THRESHOLD
            ) return false

            is Merchant.RawTextBasedLookup -> if (merchant.confidence <= RAW_TEXT_CONFIDENCE_THRESHOLD) return false
            else -> {}
        }
        return true
    }

    private fun merchantWithLogoAndPhoneVote(talliedResults: Map<Merchant, List<Merchant>>): Merchant? {
        return talliedResults.entries.find {
            val phoneMerchant = it.value.find { merchant -> merchant is Merchant.PhoneMerchant }
            val logoMerchant = it.value.find { merchant -> merchant is Merchant.LogoMerchant }

            if (phoneMerchant != null && logoMerchant != null) return@find true
            return@find false
        }?.key
    }

    fun determineWinningMerchantEntry(talliedResults: Map<Merchant, List<Merchant>>): Map.Entry<Merchant, List<Merchant>>? {
        if (talliedResults.isEmpty()) return null

        val logoAndPhoneVote = merchantWithLogoAndPhoneVote(talliedResults)

        // The logo-and-phone group skips both the vote count and the confidence check.
        val logoAndPhoneWinner = logoAndPhoneVote?.let { winner ->
            talliedResults.entries.find { entry -> entry.key == winner }
        }

        val numberOfVotesForMostVotedMerchant = talliedResults.entries.map { it.value.size }.maxOrNull()

        val listOfMerchantsWithMostVotes =
            talliedResults.entries.filter { it.value.size == numberOfVotesForMostVotedMerchant }
                .toList()

        val winningMerchantEntry =
            logoAndPhoneWinner ?: if (listOfMerchantsWithMostVotes.size == 1) {
                listOfMerchantsWithMostVotes.first().key.run {
                    if (isValidWinningMerchant(this)) talliedResults.entries.find { it.key == this } else null
                }
            } else {
                val winningTieBrokenMerchant =
                    declareWinnerFromTieBreak(listOfMerchantsWithMostVotes)
                winningTieBrokenMerchant?.run { talliedResults.entries.find { this == it.key } }
            }

        log("Determined winning entry: $winningMerchantEntry")

        return winningMerchantEntry
    }


    companion object {
        private const val LOGO_CONFIDENCE_THRESHOLD = 0.5f
        private const val RAW_TEXT_CONFIDENCE_THRESHOLD = 0.5f
    }
}
