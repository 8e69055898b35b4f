/*
 * Holds a composable lambda that stacks three kick item views in a column aligned to the top and
 * start. Each view gets the same fixed 260 by 68 dp size, is enabled and has no image loader.
 */
package com.melmetro.productdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melmetro.models.offerdetails.KickItemType

object ComposableSingletonsSingleImageCaptureTutorialKt10 {
    val lambda10: @Composable () -> Unit = {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The scan entry and the single-image-capture entry below pass the same two trailing
            // flags, false then true. Only their number argument differs: 15 here against 5 below.
            kickItemView(
                isEnabled = true,
                modifier = Modifier
                    .width(260.dp)
                    .height(68.dp),
                KickItemType.SCAN,
                15,
                false,
                true,
                imageLoader = null
            )
            kickItemView(
                isEnabled = true,
                modifier = Modifier
                    .width(260.dp)
                    .height(68.dp),
                KickItemType.SINGLE_IMAGE_CAPTURE,
                5,
                false,
                true,
                imageLoader = null
            )
            // The video entry swaps the two flags to true then false, so its flag pattern differs
            // from both entries above it.
            kickItemView(
                isEnabled = true,
                modifier = Modifier
                    .width(260.dp)
                    .height(68.dp),
                KickItemType.VIDEO,
                5,
                true,
                false,
                imageLoader = null
            )
        }
    }
}
