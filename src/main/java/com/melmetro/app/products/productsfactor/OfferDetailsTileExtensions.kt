package com.melmetro.app.products.productsfactor

import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import app.offer.LocationInfo2
import app.offer.OfferDetails2

/**
 * Arguments are positional, so their order must match the LocationInfo2 constructor.
 */
fun BasicLocationInfoV2.toLocation(): LocationInfo2 =
    LocationInfo2(
        locationId,
        name,
        latitude,
        longitude,
        chainId,
        chainLogoImageUrl,
        address,
    )

/**
 * The output keeps the order and size of the input list, and an empty list gives an empty list.
 */
fun List<BasicLocationInfoV2>.toLocations(): List<LocationInfo2> =
    map { it.toLocation() }

/**
 * When productFamilyId is null, requestProductFamilyId fills the first argument, while the second
 * argument keeps the raw nullable value so callers can tell a server-sent id from a fallback.
 */
fun ProductScanInfo.toOfferDetails(
    requestProductFamilyId: String
) = OfferDetails2(
    productFamilyId ?: requestProductFamilyId,
    productFamilyId,
    offerBundleIds = offerBundleIds,
    largeImageUrl = largeImageUrl,
    shelfImageRecScanCompleted = shelfImageRecScanCompleted,
    mainImageUrl = smallImageUrl,
    footerText = productCategory,
    title = title,
    kickAmount = barcodeScanKicks,
    scanCompleted = barcodeScanCompleted,
    receiptScanKicks = receiptScanKicks,
    receiptScanCompleted = receiptScanCompleted,
    countdownBonusScanMultiplier = countdownBonusScanMultiplier,
    receiptKickAmountText = receiptScanKicksText,
    videoKicks = videoKicks,
    videoUrl = videoUrl,
    videoUrlType = videoUrlType,
    videoId = videoId?.toString(),
    videoThumbnailImageUrl = videoThumbnailImageUrl,
    videoDescriptionText = videoDescriptionText,
    programmaticVideoCompleted = videoCompleted,
    chainIds = chainIds,
    shelfImageRecScanKicks = shelfImageRecScanKicks,
    shelfImageRecScanAdId = shelfImageRecScanAdId
)

/**
 * This builds a new mutable TileInfoV2 and copies fields one by one, so a field left out here
 * keeps its TileInfoV2 default.
 */
fun OfferDetails2.toTileInfo(): TileInfoV2 = TileInfoV2().also {
    it.productFamilyId = productFamilyId
    it.offerBundleIds = offerBundleIds
    it.largeImageUrl = largeImageUrlValue
    it.mainImageUrl = mainImageUrlValue
    it.title = titleValue
    it.kickAmount = kickAmountValue
    it.scanCompleted = scanCompletedValue
    it.receiptScanKicks = receiptScanKicksValue
    it.receiptScanCompleted = receiptScanCompletedValue
    it.countdownBonusScanMultiplier = countdownBonusScanMultiplier
    it.receiptKickAmountText = receiptKickAmountTextValue
    it.videoKicks = videoKicksValue
    it.videoUrl = videoUrlValue
    it.videoThumbnailImageUrl = videoThumbnailImageUrlValue
    it.videoDescriptionText = videoDescriptionTextValue
    it.programmaticVideoCompleted = programmaticVideoCompletedValue
    it.footerText = footerText
    it.locationId = locationIdValue
    it.locationIds = locationIds
    it.isOfferBundle = isOfferBundleValue
    it.chainId = chainIdValue
    it.productFamilyIds = productFamilyIds
    it.chainName = chainName
    it.shelfImageRecScanCompleted = shelfImageRecScanCompletedValue
    it.shelfImageRecScanKicks = shelfImageRecScanKicksValue
    it.shelfImageRecScanAdId = shelfImageRecScanAdIdValue
    it.isSpecial = isSpecialValue
    it.kickRateDenominator = kickRateDenominatorValue
    it.kickRateMaximum = kickRateMaximumValue
    it.kickRateMinimum = kickRateMinimumValue
    it.minimumPurchaseRequirement = minimumPurchaseRequirementValue
}
