/*
 * Places the padded primary-details content, reached through lambda1, inside a Material Surface.
 */
package com.melmetro.compose.kickactivity

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

internal val ReceiptDetailsSurfaceContent: @Composable () -> Unit = {
    Surface(content = ComposableSingletonsReceiptDetails.lambda1)
}
