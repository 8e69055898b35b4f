/*
 * Holds seven preview lambdas that render kick item views and single image capture views with
 * fixed sample values. Only the first two wrap their content in ProvideTheme with sampleTheme; the
 * others call the views directly. Each lambda is a val of an object, so it is created once when
 * the object is first used.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable
import com.melmetro.models.offerdetails.KickItemType
import app.offer.KickButtonState

/**
 * Preview content for the kick item views of the offer details screen.
 */
internal object ComposableSingletonsOfferDetailsScan {
    val scanPreview1: @Composable () -> Unit = {
        ProvideTheme(sampleTheme) {
            // The leading positional true appears only in the two themed previews; the other
            // previews omit it, so the view's default value applies there.
            kickItemView(true, kickItemType = KickItemType.VIDEO_DOUBLE, kicks = 15, isPreview = true)
        }
    }

    val scanPreview2: @Composable () -> Unit = {
        ProvideTheme(sampleTheme) {
            kickItemView(true, kickItemType = KickItemType.SINGLE_IMAGE_CAPTURE, kicks = 5, isPreview = true)
        }
    }

    val scanPreview3: @Composable () -> Unit = {
        kickItemView(kickItemType = KickItemType.SCAN, kicks = 15, isPreview = true)
    }

    val scanPreview4: @Composable () -> Unit = {
        kickItemView(kickItemType = KickItemType.SINGLE_IMAGE_CAPTURE, kicks = 5, isPreview = true)
    }

    val scanPreview5: @Composable () -> Unit = {
        kickItemView(kickItemType = KickItemType.VIDEO, kicks = 5, isPreview = true)
    }

    val scanPreview6: @Composable () -> Unit = {
        singleImageCaptureSkippedView()
    }

    val scanPreview7: @Composable () -> Unit = {
        showSingleImageCaptureView(buttonState = KickButtonState.Countdown(false, false, "", 5, true, false, null))
    }
}
