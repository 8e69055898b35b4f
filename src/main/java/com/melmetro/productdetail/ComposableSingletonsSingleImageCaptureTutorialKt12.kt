/*
 * Holds a composable lambda that renders SingleImageCaptureTutorial with no arguments.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt12 {
    val lambda12: @Composable () -> Unit = {
        SingleImageCaptureTutorial()
    }
}
