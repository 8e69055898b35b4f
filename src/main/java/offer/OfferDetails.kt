/*
 * Holds one offer as a Room row keyed by its string id, with its images, reward amounts, video
 * data and store links, mostly nullable. The completion flags and several link fields are var so
 * they can be changed after loading, and the getters below are worked out again on every read.
 */
package offer

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Without a tableName, Room names the table after the class.
 */
@Entity
data class OfferDetails(
    @PrimaryKey val id: String,
    val productFamilyId: String? = null,
    val offerBundleId: String? = null,
    val offerBundleIds: List<String>? = null,
    val largeImageUrl: String? = null,
    val mainImageUrl: String? = null,
    var taxonomyName: String? = null,
    val title: String,
    val kickAmount: Int?,
    var scanCompleted: Boolean? = null,
    val receiptScanKicks: Int?,
    var receiptScanCompleted: Boolean? = null,
    val countdownBonusScanMultiplier: Double? = null,
    val receiptKickAmountText: String? = null,
    val videoKicks: Int?,
    var videoUrl: String? = null,
    var videoUrlType: Int? = null,
    var videoId: String? = null,
    val videoThumbnailImageUrl: String? = null,
    val videoDescriptionText: String? = null,
    var programmaticVideoCompleted: Boolean? = false,
    val footerText: String? = "",
    var locationId: String? = null,
    var isOfferBundle: Boolean? = null,
    var chainId: String? = null,
    var chainIds: List<String>? = null,
    var locationIds: List<String>? = null,
    var productFamilyIds: List<String>? = null,
    val chainName: String? = null,
    var shelfImageRecScanCompleted: Boolean? = null,
    var shelfImageRecScanKicks: Int? = null,
    var shelfImageRecScanAdId: String? = null,
    var isSpecial: Boolean? = null,
    val kickRateDenominator: Int? = null,
    val kickRateMinimum: Int? = null,
    val kickRateMaximum: Int? = null,
    val minimumPurchaseRequirement: Int? = null,
    val bonusReceiptKicks: Int? = null,
) {
    // The offer's terms, shown under the details; not a table column.
    @androidx.room.Ignore var termsText: String? = null

    // Short-circuits, so the secondary check runs only when the primary one is false.
    val isEligible: Boolean
        get() = isPrimaryOfferVisible() || isSecondaryOfferVisible()

    val isChainAndLocationMissing: Boolean
        get() {
            // isNullOrBlank counts null, "" and "  " alike as missing, and chainIds and
            // locationIds are not consulted.
            return chainId.isNullOrBlank() && locationId.isNullOrBlank()
        }
}
