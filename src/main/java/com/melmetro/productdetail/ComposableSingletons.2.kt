/*
 * Holds composable preview lambdas as singleton values, grouped by the view they render. Each
 * group builds its content from OfferDetailsPreviewData or from fixed KickButtonState values, and
 * wraps it in a Surface. The receipt previews use the material Surface, while the related-view and
 * scan previews use the material3 one.
 */
package com.melmetro.productdetail

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material3.Surface as Surface3
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import app.offer.KickButtonState
import previewdata.OfferDetailsPreviewData

object ComposableSingletons {

    // Preview content; the even-numbered lambdas host the one before them in a Surface.
    object OfferDetailsReceiptKt {
        val lambda1: @Composable () -> Unit = {
            OfferDetailsReceipt(offer = OfferDetailsPreviewData.receiptOffer())
        }

        val lambda2: @Composable () -> Unit = {
            Surface(content = lambda1)
        }

        val lambda3: @Composable () -> Unit = {
            OfferDetailsReceipt(offer = OfferDetailsPreviewData.receiptOffer())
        }

        val lambda4: @Composable () -> Unit = {
            Surface(content = lambda3)
        }

        val lambda5: @Composable () -> Unit = {
            OfferDetailsReceipt(offer = OfferDetailsPreviewData.receiptOffer())
        }

        val lambda6: @Composable () -> Unit = {
            Surface(content = lambda5)
        }

        /**
         * This pair wraps its content the same way as the pairs before it, but it is the only
         * receipt preview fed the alternate receipt offer.
         */
        val lambda7: @Composable () -> Unit = {
            OfferDetailsReceipt(offer = OfferDetailsPreviewData.alternateReceiptOffer())
        }

        val lambda8: @Composable () -> Unit = {
            Surface(content = lambda7)
        }
    }

    object OfferDetailsReceiptRelatedViewKt {
        val lambda1: @Composable () -> Unit = {
            OfferDetailsReceiptRelatedView(offer = OfferDetailsPreviewData.relatedReceiptOffer())
        }

        val lambda2: @Composable () -> Unit = {
            Surface3(content = lambda1)
        }
    }

    object OfferDetailsScanKt {
        /**
         * One instance of each of the three KickButtonState variants goes into a single call, so
         * one preview covers all of them.
         */
        val scanPreview1: @Composable () -> Unit = {
            OfferDetailsScanRelatedView(
                readyState = KickButtonState.Ready(5, true, false, null),
                countdownState = KickButtonState.Countdown(false, false, "", 5, true, false, null),
                lockedState = KickButtonState.Locked(5, true, false, null)
            )
        }

        /**
         * A 60-second duration splits into 1 minute and 0 seconds, and the width-2 format pads
         * each number, so the countdown text is " 1m  0s".
         */
        val scanPreview2: @Composable () -> Unit = {
            val text = 60L.toDuration(DurationUnit.SECONDS).toComponents { minutes, seconds, _ ->
                "%2dm %2ds".format(minutes, seconds)
            }
            Surface3(modifier = Modifier.padding(8.dp)) {
                singleImageCaptureCountDownView(
                    count = 5,
                    countdownText = text
                )
            }
        }
    }
}
