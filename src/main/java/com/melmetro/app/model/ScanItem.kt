/*
 * Copies one scan tile's fields into mutable state for the category grouping, using defaults for
 * missing values. bindTileInfo can run again on the same item, and kick totals then build up
 * across calls until the tile reports a completed scan.
 */
package com.melmetro.app.model

import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.util.TileUtils

class ScanItem() {
    var productFamilyId: String? = null
    var taxonomyNodeId: String? = null
    var productHierarchyId: String? = null
    var scanMissionId: String? = null
    var title: String? = null
    var mainImageUrl: String? = null
    var kickAmount: Int = 0
    var receiptKickAmountText = "0"
    var awardEligible = false
    var scanCompleted = false
    var selected = false
    var programmaticVideoCompleted = false
    var receiptScanCompleted = false
    var countdownBonusScanMultiplier: Double? = null
    var accumulatedKicks: Int = 0
    var lastKickAmount = 0
    /** Text beside the receipt lock icon (receipt_lock layout, ReceiptLockBinding). */
    var receiptLockText: String? = null

    var tileInfo: TileInfoV2? = null

    constructor(tileInfo: TileInfoV2) : this() {
        bindTileInfo(tileInfo)
    }

    fun bindTileInfo(tileInfo: TileInfoV2) {
        this.tileInfo = tileInfo
        productFamilyId = tileInfo.productFamilyId
        taxonomyNodeId = tileInfo.taxonomyNodeId
        productHierarchyId = tileInfo.productHierarchyId
        scanMissionId = tileInfo.scanMissionId
        title = tileInfo.title
        mainImageUrl = tileInfo.mainImageUrl

        // Award eligibility needs an unfinished scan and a pending award for this product family;
        // a missing awards manager counts as not eligible.
        awardEligible = tileInfo.scanCompleted != true &&
                SKApp.instance.awardsManager?.hasPendingForProduct(productFamilyId) == true
        scanCompleted = tileInfo.scanCompleted == true
        programmaticVideoCompleted = tileInfo.programmaticVideoCompleted == true
        receiptScanCompleted = tileInfo.receiptScanCompleted == true
        kickAmount = tileInfo.kickAmount ?: 0
        // The receipt text comes from the tile's own text when TileUtils says so, otherwise from
        // receiptScanKicks, defaulting to "0".
        receiptKickAmountText = if (TileUtils.isReceiptAmountTextOnly(tileInfo)) {
            tileInfo.receiptKickAmountText
        } else {
            tileInfo.receiptScanKicks?.toString() ?: "0"
        }
        countdownBonusScanMultiplier = tileInfo.countdownBonusScanMultiplier
        lastKickAmount = kickAmount
        // Each call adds the current kick amount, so binding twice with 5 kicks gives 10, while a
        // completed scan resets the total to 0.
        if (scanCompleted) {
            accumulatedKicks = 0
        } else {
            accumulatedKicks += lastKickAmount
        }
    }
}
