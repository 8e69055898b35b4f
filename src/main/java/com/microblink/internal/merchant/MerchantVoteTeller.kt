/*
 * Groups candidate merchants into vote tallies. Candidates are sorted by source ordinal, and each
 * one joins the first group whose key matches it by shared banner id or by name containment.
 * Otherwise it starts a new group keyed by itself. Because the first merchant of each group
 * becomes its key, source order decides which candidate represents the group.
 */
package com.microblink.internal.merchant

import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.merchant.utils.log

internal class MerchantVoteTeller {

    /**
     *  Two merchants count as the same when:
     *  - both have the same banner id and neither banner id is missing (-1), or
     *  - one name contains the other, ignoring case (for merchants without banner ids).
     */
    private fun Merchant.isSameMerchant(otherMerchant: Merchant): Boolean {
        val bothMerchantsHaveBannerId =
            this.bannerId == otherMerchant.bannerId &&
                    this.bannerId != -1 &&
                    otherMerchant.bannerId != -1


        // Names are compared even when the banner ids differ, so two merchants with different ids
        // but overlapping names still share a group.
        val sameName = this.name.contains(otherMerchant.name, ignoreCase = true) ||
                otherMerchant.name.contains(this.name, ignoreCase = true)

        return bothMerchantsHaveBannerId || sameName
    }

    private fun MutableMap<Merchant, MutableList<Merchant>>.tallyMerchant(merchant: Merchant) {

        // Only group keys are compared, in insertion order, so the earliest-sorted matching key
        // takes the vote.
        val tallyKey = this.keys.firstOrNull { it.isSameMerchant(merchant) }

        // When no key matches, the merchant becomes a new key with itself as the first vote.
        if (tallyKey == null || this[tallyKey]?.add(merchant) == null)
              put(merchant, mutableListOf(merchant))
    }


    fun vote(merchants: List<Merchant>): Map<Merchant, List<Merchant>> {
        val totalVoteTally = mutableMapOf<Merchant, MutableList<Merchant>>()

        println("Vote teller input list: $merchants")
        val orderedListOfMerchants = merchants.sortedBy { it.source.ordinal }

        println("Vote teller sorted list output: $orderedListOfMerchants")

        for (merchant in orderedListOfMerchants) {
            log("Vote being tallied for merchant: $merchant")
            totalVoteTally.tallyMerchant(merchant)
            log("totalVoteTally $totalVoteTally after vote for merchant $merchant")
        }

        return totalVoteTally
    }
}
