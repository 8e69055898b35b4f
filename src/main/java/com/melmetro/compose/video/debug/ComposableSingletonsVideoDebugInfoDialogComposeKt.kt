/*
 * Defines three composable lambdas with a RowScope receiver for Row-based slots: a 24 dp square
 * icon and two fixed text labels.
 */
package com.melmetro.compose.video.debug

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R

/**
 * Button contents used by the video debug info dialog.
 */
object ComposableSingletonsVideoDebugInfoDialogComposeKt {
    @JvmField
    val buttonIconLambda: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.outline_adb),
            contentDescription = null,
            modifier = Modifier
                .width(24.dp)
                .height(24.dp),
            contentScale = ContentScale.Fit
        )
    }

    @JvmField
    val copyAllButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Copy All")
    }

    @JvmField
    val closeButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Close")
    }
}
