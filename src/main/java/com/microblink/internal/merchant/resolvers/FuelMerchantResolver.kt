/*
 * Refines a MatchTypeWinner for fuel retailers. If the winner already carries fuel match data, the
 * legacy lookup goes by name. Failing that, if the receipt's products contain fuel, the lookup
 * goes by banner id; otherwise no lookup runs. A lookup hit replaces the winner's name, banner id,
 * fuel fields and channel. A miss returns the winner unchanged.
 */
package com.microblink.internal.merchant.resolvers

import com.microblink.LegacyMerchantManager
import com.microblink.Receipt
import com.microblink.internal.merchant.MerchantResult
import com.microblink.internal.merchant.dto.Merchant
import com.microblink.internal.merchant.utils.log

internal class FuelMerchantResolver(
    private val matchTypeWinner: Merchant.MatchTypeWinner,
    private val legacyMerchantManager: LegacyMerchantManager,
    private val receipt: Receipt
) : MerchantResolver<Merchant.MatchTypeWinner> {

    /**
     * Both conditions are needed: a fuel banner id other than -1 and a non-empty fuel name. Either
     * one alone does not count.
     */
    private fun isFuelMerchant(): Boolean {
        return matchTypeWinner.merchantMatchBannerIdFuel != -1
                && !matchTypeWinner.merchantMatchNameIfFuel.isNullOrEmpty()
    }

    override fun resolveMerchant(): Merchant.MatchTypeWinner {
        var fuelMerchant: MerchantResult? =
            if (isFuelMerchant()) {
                log("Merchant Match Type Winner ${this@FuelMerchantResolver.matchTypeWinner} is a Fuel Merchant")
                legacyMerchantManager.merchantForFuel(matchTypeWinner.name)
            } else if (receipt.fuelTypeFoundInProducts()) {
                log("Merchant Match Type Winner ${this@FuelMerchantResolver.matchTypeWinner} has Fuel Banner Id")
                legacyMerchantManager.merchantBannerIdForFuel(matchTypeWinner.bannerId)
            } else {
                log("Merchant Match Type Winner ${this@FuelMerchantResolver.matchTypeWinner} is not a Fuel Merchant")
                null
            }

        // The return inside let leaves resolveMerchant itself, so the final line runs only when
        // the lookup found nothing.
        fuelMerchant?.let {
            // Only the name falls back to the winner's value. Banner id, both fuel fields and
            // channel are taken from the lookup result as they are.
            return matchTypeWinner.copy(
                name = it.name ?: matchTypeWinner.name,
                bannerId = it.bannerId,
                merchantMatchBannerIdFuel = it.merchantMatchBannerIdIfFuel,
                merchantMatchNameIfFuel = it.merchantMatchNameIfFuel,
                channel = it.channel
            )
        }
        return matchTypeWinner
    }
}
