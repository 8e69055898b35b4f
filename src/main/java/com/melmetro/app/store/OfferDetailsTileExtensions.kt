package com.melmetro.app.store

import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.products.ProductCategoryMap
import offer.OfferDetails

/**
 * Extension functions for converting TileInfoV2 to OfferDetails.
 */

/**
 * Resolve the product family name from productFamilyId or offerBundleIds.
 */
fun TileInfoV2.resolveProductFamilyName(): String? {
    // Reads global app state, so it can only be called after the app instance exists.
    val screenGlobals = SKApp.getInstance().screenGlobals
    val productController: ProductCategoryMap? = screenGlobals.productCategoryMap

    // Try productFamilyId first
    if (productFamilyId != null && productController != null) {
        val name = productController.getCategoryName(productFamilyId)
        // A null name from productFamilyId falls back to the first bundle id, not straight to
        // null.
        if (name != null) return name
    }

    // Fall back to offerBundleIds[0]
    if (offerBundleIds != null && offerBundleIds!!.isNotEmpty() && productController != null) {
        // Only the first bundle id is looked up, and its name may also be null.
        return productController.getCategoryName(offerBundleIds!![0])
    }

    return null
}
/**
 * Compute a stable deduplication key for product family grouping:
 * productFamilyId, or "BUNDLE-" followed by the first offer bundle id.
 */
fun TileInfoV2.getProductFamilyKey(): String {
    // With no productFamilyId and null or empty offerBundleIds this throws, so callers need at
    // least one of the two. Example: bundle ids ["7", "9"] give "BUNDLE-7".
    return productFamilyId ?: "BUNDLE-${offerBundleIds.first()}"
}

/**
 * Receipt scan eligibility check.
 */
val TileInfoV2.isReceiptScanEligible: Boolean get() {
    // Any one of location id, chain id or location ids is enough, as long as the receipt scan is
    // not done yet.
    return !receiptScanCompleted &&
            (locationId != null || chainId != null || locationIds != null)
}

/**
 * Convert a list of TileInfoV2 to OfferDetails, keeping only tiles of type 23.
 */
@JvmName("toOfferDetails")
fun List<TileInfoV2>.toOfferDetailsList(): List<OfferDetails> {
    // Tiles of any other type are dropped without notice, so the output can be shorter than the
    // input.
    return this
        .filter { it.type == 23 }
        .map { it.toOfferDetails() }
}

/**
 * Convert a single TileInfoV2 to an OfferDetails.
 */
fun TileInfoV2.toOfferDetails(): OfferDetails {
    return OfferDetails(
        id = getProductFamilyKey(),
        productFamilyId = productFamilyId,
        offerBundleId = offerBundleIds?.firstOrNull(),
        offerBundleIds = offerBundleIds,
        largeImageUrl = largeImageUrl,
        mainImageUrl = mainImageUrl,
        taxonomyName = resolveProductFamilyName(),
        title = title,
        kickAmount = kickAmount,
        scanCompleted = scanCompleted,

        // Receipt scanning fields
        receiptScanKicks = receiptScanKicks,
        receiptScanCompleted = receiptScanCompleted,
        countdownBonusScanMultiplier = countdownBonusScanMultiplier,
        receiptKickAmountText = receiptKickAmountText,

        // Video fields
        videoKicks = videoKicks,
        videoUrl = videoUrl,
        videoUrlType = videoUrlType,
        videoId = videoId,
        videoThumbnailImageUrl = videoThumbnailImageUrl,
        videoDescriptionText = videoDescriptionText,
        programmaticVideoCompleted = programmaticVideoCompleted,

        // General fields
        footerText = footerText,
        locationId = locationId,
        isOfferBundle = isOfferBundle,
        chainId = chainId,
        productFamilyIds = productFamilyIds,
        chainName = chainName,

        // Shelf image rec
        shelfImageRecScanCompleted = shelfImageRecScanCompleted,
        shelfImageRecScanKicks = shelfImageRecScanKicks,
        shelfImageRecScanAdId = shelfImageRecScanAdId,

        // Opportunity detection
        isSpecial = isSpecial,
        kickRateDenominator = kickRateDenominator,
        kickRateMinimum = kickRateMinimum,
        kickRateMaximum = kickRateMaximum,
        minimumPurchaseRequirement = minimumPurchaseRequirement,
        bonusReceiptKicks = bonusReceiptKicks
    )
}
