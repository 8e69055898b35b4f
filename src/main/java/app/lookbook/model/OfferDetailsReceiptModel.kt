/*
 * Offer reward data; defaults mean empty text, not enabled, not locked, and KickRateEmpty
 * quantity.
 */
package app.lookbook.model

import app.model.kickrate.KickRateValue

data class OfferDetailsReceiptModel(
    val rewardAmountText: String = "",
    val enabled: Boolean = false,
    val locked: Boolean = false,
    val quantityAwarding: KickRateValue = KickRateValue.KickRateEmpty
)
