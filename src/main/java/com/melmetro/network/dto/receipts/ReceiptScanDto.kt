/*
 * Declares the receipt scan DTO that Moshi decodes from snake_case JSON keys, and converts it to
 * the ReceiptScan model. Nested DTOs are mapped by their own conversion functions. Scalar fields,
 * dates and enums pass through unchanged.
 */
package com.melmetro.network.dto.receipts

import com.melmetro.models.receipts.ReceiptScanRejectionReason
import com.melmetro.models.receipts.ReceiptScanStatus
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.util.Date
import dorlavel.ReceiptScan

@JsonClass(generateAdapter = true)
data class ReceiptScanDto(
  @Json(name = "receipt_scan_id") val receiptScanId: Long,
  @Json(name = "estimated_kicks") val estimatedKicks: Int,
  @Json(name = "receipt_status") val receiptStatus: ReceiptScanStatus,
  @Json(name = "purchase_total") val purchaseTotal: Float,
  @Json(name = "purchase_date") val purchaseDate: Date,
  @Json(name = "submission_date") val submissionDate: Date,
  @Json(name = "location_info") val locationInfo: LocationInfoDto,
  @Json(name = "recognized_products") val recognizedProducts: List<RecognizedProductDto>? = null,
  @Json(name = "relevant_ads") val relevantAds: List<AdDto>?,
  @Json(name = "rejection_reason") val rejectionReason: ReceiptScanRejectionReason? = null
)

fun ReceiptScanDto.toReceiptScan(): ReceiptScan {
    /**
     * The arguments are positional, so their order must match ReceiptScan's constructor;
     * relevantAds is not one of them.
     */
    val retScan = ReceiptScan(
        receiptScanId,
        estimatedKicks,
        receiptStatus,
        purchaseTotal,
        purchaseDate,
        submissionDate,
        locationInfo.toLocationInfo(),
        recognizedProducts?.map { it.toRecognizedProduct() },
        rejectionReason)

    /**
     * Ads are set after construction through scanItems; a null list stays null and does not become
     * an empty list.
     */
    retScan.scanItems = relevantAds?.map { it.toAd() }

    return retScan
}
