package com.melmetro.receipts.tutorial

import androidx.compose.runtime.Composable

/** Shared composable lambdas of the second tutorial screen. */
object ComposableSingletonsScreenTwoKt {

    /**
     * One shared lambda instance that wraps ScreenTwo for its callers.
     */
    val screenContent: @Composable () -> Unit = {
        ReceiptsTutorialScreenTwo()
    }
}
