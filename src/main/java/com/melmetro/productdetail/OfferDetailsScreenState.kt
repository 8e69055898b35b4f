/*
 * Bundles everything the offer details screen shows into one Compose-stable value: the offer and
 * its receipt, the loading flag and error text, the bundle, location and receipt-row lists, the
 * three kick button states, and the dialog, notification and tutorial flags.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Stable
import app.model.kickrate.KickRateStatus
import app.lookbook.model.OfferDetailsReceiptModel
import app.lookbook.model.ScanTileConfiguratorBinding
import app.offer.BundleInfo
import app.offer.DialogState
import app.offer.KickButtonState
import app.offer.LocationInfo
import offer.OfferDetails
import app.offer.ScanState
import com.melmetro.models.offerdetails.OfferNotAvailableState

/**
 * The defaults describe the first frame: loading is true, the error text is empty, the post-scan
 * notification is idle, the unavailable notice is hidden and the kick rate label is still loading,
 * while every optional section starts null.
 */
@Stable
data class OfferDetailsScreenState(
    val data: OfferDetails? = null,
    val receipt: OfferDetailsReceiptModel? = null,
    val isLoading: Boolean = true,
    val errorMessages: String = "",
    val bundleProducts: List<ScanTileConfiguratorBinding>? = null,
    val bundleInfo: BundleInfo? = null,
    val scanState: KickButtonState.Ready? = null,
    val singleImageCaptureState: KickButtonState.Countdown? = null,
    val videoState: KickButtonState.Locked? = null,
    val dialogState: DialogState? = null,
    var postScanNotificationState: ScanState? = ScanState.Idle,
    var offerNotAvailableState : OfferNotAvailableState = OfferNotAvailableState.NOT_SHOW,
    var quantityAwardingLabelLocation: KickRateStatus = KickRateStatus.Loading,
    val showSingleImageCaptureRewardAnimation: Boolean = false,
    val locations: List<LocationInfo>? = null,
    val receiptProductItems: List<com.melmetro.receipts.details.ReceiptRowItem>? = null,
    val showTutorial: Boolean = false
)
