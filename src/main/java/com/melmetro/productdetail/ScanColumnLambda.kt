/*
 * Holds a composable that stacks three kickItemView rows in a Column, for scan, single image
 * capture and video. Each row is 260 by 68 dp with isValidView true and tutorialViews false. Only
 * the shopkicksForOffer value differs between rows: 15 for scan and 5 for the other two.
 */
package com.melmetro.productdetail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melmetro.models.offerdetails.KickItemType

internal val ScanColumnLambda: @Composable () -> Unit = {
    Column {
        // This first row leaves isCompleted unset, so it gets kickItemView's default, while the
        // two rows below pass false.
        kickItemView(
            isValidView = true,
            itemWrapperModifier = Modifier.width(260.dp).height(68.dp),
            itemLabel = KickItemType.SCAN,
            shopkicksForOffer = 15,
            tutorialViews = false,
        )
        kickItemView(
            isValidView = true,
            itemWrapperModifier = Modifier.width(260.dp).height(68.dp),
            itemLabel = KickItemType.SINGLE_IMAGE_CAPTURE,
            shopkicksForOffer = 5,
            isCompleted = false,
            tutorialViews = false,
        )
        // Column places children top to bottom in call order, so the video row always comes last.
        kickItemView(
            isValidView = true,
            itemWrapperModifier = Modifier.width(260.dp).height(68.dp),
            itemLabel = KickItemType.VIDEO,
            shopkicksForOffer = 5,
            isCompleted = false,
            tutorialViews = false,
        )
    }
}
