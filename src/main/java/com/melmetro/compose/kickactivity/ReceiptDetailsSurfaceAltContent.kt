/*
 * Places the padded secondary-details content, reached through lambda3, inside a Material Surface.
 */
package com.melmetro.compose.kickactivity

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

internal val ReceiptDetailsSurfaceAltContent: @Composable () -> Unit = {
    Surface(content = ComposableSingletonsReceiptDetails.lambda3)
}
