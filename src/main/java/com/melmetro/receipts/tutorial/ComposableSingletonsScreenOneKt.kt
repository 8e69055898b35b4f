/*
 * Holds six image lambdas, one per receipt detail flag (store, items, date, location, prices,
 * time), plus a lambda that draws ReceiptsTutorialScreenOne. Each flag lambda is typed as
 * AnimatedVisibilityScope content, so a caller can pass it straight into an animated visibility
 * block. Because they are vals on an object, each lambda is created once and the same instance is
 * shared by every caller.
 */
package com.melmetro.receipts.tutorial

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.melmetro.receipts.R

/** Shared composable lambdas of the first tutorial screen. */
object ComposableSingletonsScreenOneKt {

    /**
     * The store and location flags get 48 dp of top padding and the other four get 36 dp, so
     * changing one value moves only that flag relative to the rest. A null contentDescription
     * tells accessibility services to treat the image as decorative.
     */
    val storeFlag: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen1_flag_store),
            contentDescription = null,
            modifier = Modifier.padding(top = 48.dp)
        )
    }

    val itemsFlag: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen1_flag_items),
            contentDescription = null,
            modifier = Modifier.padding(top = 36.dp)
        )
    }

    val dateFlag: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen1_flag_date),
            contentDescription = null,
            modifier = Modifier.padding(top = 36.dp)
        )
    }

    /**
     * This uses 48 dp, matching storeFlag rather than the 36 dp used by the date, items, prices
     * and time flags.
     */
    val locationFlag: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen1_flag_location),
            contentDescription = null,
            modifier = Modifier.padding(top = 48.dp)
        )
    }

    val pricesFlag: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen1_flag_prices),
            contentDescription = null,
            modifier = Modifier.padding(top = 36.dp)
        )
    }

    val timeFlag: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.screen1_flag_time),
            contentDescription = null,
            modifier = Modifier.padding(top = 36.dp)
        )
    }

    val screenContent: @Composable () -> Unit = {
        ReceiptsTutorialScreenOne()
    }
}
