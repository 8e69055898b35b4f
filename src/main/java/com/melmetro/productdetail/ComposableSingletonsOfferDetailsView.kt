package com.melmetro.productdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.navigationBarTitle
import app.model.kickrate.KickRateStatus
import app.offer.ScanState
import receipts.ReceiptModelSamples

/**
 * Content shared by the offer details view.
 */
object ComposableSingletonsOfferDetailsView {
    /**
     * Header item shown above the list of stores carrying the offer.
     */
    @Suppress("LongMethod")
    val storesListItemLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp).fillMaxWidth())
        Text(
            stringResource(id = R.string.offer_details_screen_stores_with_offer_label),
            Modifier.background(AppColors.getWhite(MaterialTheme.colors)).fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            style = MaterialTheme.typography.navigationBarTitle()
        )
    }

    /**
     * Preview of the offer details view filled with sample data.
     */
    val offerDetailsPreview: @Composable () -> Unit = {
        val offer = ProductDetailSamples.sampleBurritosOffer
        val mostRecentReceipt = ReceiptModelSamples.sampleReceipt
        val mostRecentBackgroundReceiptState = ScanState.Scanned(855)
        val scanState = scanStateOf(offer)
        val singleImageCaptureState = singleImageCaptureStateOf(offer, false)
        val videoState = videoStateOf(offer, false)
        val result = KickRateStatus.Idle
        val sampleLocations = ProductDetailSamples.sampleLocations

        @Suppress("MagicNumber")
        OfferDetailsViewInternal(
            OfferDetailsScreenState(
                offer,
                mostRecentReceipt,
                scanState = scanState,
                singleImageCaptureState = singleImageCaptureState,
                videoState = videoState,
                mostRecentBackgroundReceiptState = mostRecentBackgroundReceiptState,
                kickRateStatus = result,
                locations = sampleLocations
            )
        )
    }
}
