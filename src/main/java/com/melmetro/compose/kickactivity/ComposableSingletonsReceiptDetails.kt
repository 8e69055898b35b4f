/*
 * Gathers the four receipt-details composables in one object, so the Surface variants can reach
 * the padded ones through it.
 */
package com.melmetro.compose.kickactivity

import androidx.compose.runtime.Composable

// Shared composable lambdas for the receipt details content.
object ComposableSingletonsReceiptDetails {
    val lambda1: @Composable () -> Unit = ReceiptDetailsPaddedContent

    /**
     * Draws lambda1 inside a Surface.
     */
    val lambda2: @Composable () -> Unit = ReceiptDetailsSurfaceContent

    val lambda3: @Composable () -> Unit = ReceiptDetailsPaddedAltContent

    val lambda4: @Composable () -> Unit = ReceiptDetailsSurfaceAltContent
}
