/*
 * Converts the location and product scan API models into the app's LocationInfo and OfferDetails,
 * and turns an OfferDetails back into a TileInfoV2. Data goes from ProductScanInfo to OfferDetails
 * and then from OfferDetails to TileInfoV2. The functions share no state and can be called in any
 * order.
 */
package com.melmetro.app.products.productsfactor

import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import app.offer.LocationInfo
import offer.OfferDetails

/**
 * Arguments are positional, so their order must match the LocationInfo constructor.
 */
fun BasicLocationInfoV2.toLocation(): LocationInfo =
    LocationInfo(
        locationId,
        name,
        latitude,
        longitude,
        chainId,
        chainLogoImageUrl,
        address,
    )

/**
 * The result has the same order and size as the input, so an empty list gives an empty list.
 */
fun List<BasicLocationInfoV2>.toLocations(): List<LocationInfo> =
    map { it.toLocation() }

/**
 * Several fields change name on the way in: smallImageUrl becomes mainImageUrl, productCategory
 * becomes footerText, barcodeScanKicks becomes kickAmount and videoCompleted becomes
 * programmaticVideoCompleted. videoId is turned into a String, and a null id stays null.
 */
fun ProductScanInfo.toOfferDetails(
    requestProductFamilyId: String
) = OfferDetails(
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
 * Builds a new TileInfoV2 and copies fields one by one. Any tile property not assigned here keeps
 * the value that the no-argument constructor gives it. Several copied values, such as locationId,
 * isOfferBundle and chainName, are not passed by toOfferDetails, so for those offers they carry
 * whatever OfferDetails holds by default.
 */
fun OfferDetails.toTileInfo(): TileInfoV2 = TileInfoV2().also {
    it.productFamilyId = productFamilyId
    it.offerBundleIds = offerBundleIds
    it.largeImageUrl = largeImageUrl
    it.mainImageUrl = mainImageUrl
    it.title = title
    it.kickAmount = kickAmount
    it.scanCompleted = scanCompleted
    it.receiptScanKicks = receiptScanKicks
    it.receiptScanCompleted = receiptScanCompleted
    it.countdownBonusScanMultiplier = countdownBonusScanMultiplier
    it.receiptKickAmountText = receiptKickAmountText
    it.videoKicks = videoKicks
    it.videoUrl = videoUrl
    it.videoThumbnailImageUrl = videoThumbnailImageUrl
    it.videoDescriptionText = videoDescriptionText
    it.programmaticVideoCompleted = programmaticVideoCompleted
    it.footerText = footerText
    it.locationId = locationId
    it.locationIds = locationIds
    it.isOfferBundle = isOfferBundle
    it.chainId = chainId
    it.productFamilyIds = productFamilyIds
    it.chainName = chainName
    it.shelfImageRecScanCompleted = shelfImageRecScanCompleted
    it.shelfImageRecScanKicks = shelfImageRecScanKicks
    it.shelfImageRecScanAdId = shelfImageRecScanAdId
    it.isSpecial = isSpecial
    it.kickRateDenominator = kickRateDenominator
    it.kickRateMaximum = kickRateMaximum
    it.kickRateMinimum = kickRateMinimum
    it.minimumPurchaseRequirement = minimumPurchaseRequirement
}
