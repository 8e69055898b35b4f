/*
 * Holds five phone illustrations for the third tutorial screen (slanted receipt, dim, x, good
 * receipt, check), each typed as AnimatedVisibilityScope content, plus a lambda that draws
 * ReceiptsTutorialScreenThree. As object vals, each lambda is built once and then shared.
 */
package com.melmetro.receipts.tutorial

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.melmetro.receipts.R

/** Shared composable lambdas of the third tutorial screen. */
object ComposableSingletonsScreenThreeKt {

    /**
     * No modifier is set, so the image takes its painter's intrinsic size and is positioned by
     * whatever layout hosts the animated block.
     */
    val receiptSlantImage: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen3_phone_receipt_slant),
            contentDescription = null
        )
    }

    val dimImage: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen3_phone_dim),
            contentDescription = null
        )
    }

    val xImage: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen3_phone_x),
            contentDescription = null
        )
    }

    val receiptGoodImage: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen3_phone_receipt_good),
            contentDescription = null
        )
    }

    val checkImage: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen3_phone_check),
            contentDescription = null
        )
    }

    /**
     * Gives the screen a single, stable no-argument composable instance to pass wherever content
     * is expected.
     */
    val screenContent: @Composable () -> Unit = {
        ReceiptsTutorialScreenThree()
    }
}
