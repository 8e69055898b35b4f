/*
 * Holds a composable that draws one single-image-capture kickItemView sized 260 by 68 dp, passing
 * shopkicksForOffer 5, isValidView true and tutorialViews false.
 */
package com.melmetro.productdetail

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melmetro.models.offerdetails.KickItemType

internal val ScanButtonLambda: @Composable () -> Unit = {
    kickItemView(
        isValidView = true,
        itemWrapperModifier = Modifier.width(260.dp).height(68.dp),
        itemLabel = KickItemType.SINGLE_IMAGE_CAPTURE,
        shopkicksForOffer = 5,
        tutorialViews = false,
    )
}
