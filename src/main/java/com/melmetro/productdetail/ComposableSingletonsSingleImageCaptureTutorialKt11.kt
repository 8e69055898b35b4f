/*
 * Holds an empty composable lambda that emits no UI when invoked.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt11 {
    val lambda11: @Composable () -> Unit = {}
}
