package com.melmetro.compose.store

import app.lookbook.model.ScanTileConfiguratorBinding
import offer.OfferDetails

/**
 * Sample offer for the scan tile previews; each preview changes the values it shows with copy().
 */
internal object OfferDetailsPreviewUtil {

    fun localOfferDetails() = ScanTilePreviewData(
        OfferDetails(
            id = "preview-offer",
            title = "Sparkling Water, 12 pack",
            kickAmount = 20,
            receiptScanKicks = null,
            videoKicks = null,
        )
    )
}

/** The values a scan tile preview sets, turned into the binding the tile draws. */
internal data class ScanTilePreviewData(
    val offerDetails: OfferDetails,
    val scanKicksValue: Int? = null,
    val receiptValue: Int? = null,
    val scanMultiplierValue: Int? = null,
    val isScanLimitReachedValue: Boolean = false,
    val mustBuyQuantityValue: Int? = null,
    val isReceiptLockedValue: Boolean = false,
) {
    fun scanTileConfiguratorBinding() = ScanTileConfiguratorBinding(
        offerDetails = offerDetails.copy(
            receiptScanKicks = receiptValue ?: offerDetails.receiptScanKicks,
            minimumPurchaseRequirement = mustBuyQuantityValue ?: offerDetails.minimumPurchaseRequirement,
        ),
        scanKicks = scanKicksValue,
        scanLimitReached = isScanLimitReachedValue,
        scanMultiplier = scanMultiplierValue?.let { "${it}X" },
        receiptLocked = isReceiptLockedValue,
    )
}
