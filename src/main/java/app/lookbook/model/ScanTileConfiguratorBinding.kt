/*
 * Carries a scan tile's offer, optional kick count and multiplier, limit and receipt-lock flags,
 * and a kick-rate status that starts as Loading.
 */
package app.lookbook.model

import app.model.kickrate.KickRateStatus
import offer.OfferDetails

/**
 * The status and the four nullable callbacks are var, so they can be set after construction.
 */
data class ScanTileConfiguratorBinding(
    val offerDetails: OfferDetails,
    val scanKicks: Int? = null,
    val scanLimitReached: Boolean = false,
    val scanMultiplier: String? = null,
    val receiptLocked: Boolean = false,
    var quantityAwardingLabelLocation: KickRateStatus = KickRateStatus.Loading,
    var onClick: (() -> Unit)? = null,
    var onImpression: (() -> Unit)? = null,
    var onViewDrawDone: ((viewPositionInfo: ViewPositionInfo) -> Unit)? = null,
    var onGloballyPositioned: (() -> Unit)? = null,
)
