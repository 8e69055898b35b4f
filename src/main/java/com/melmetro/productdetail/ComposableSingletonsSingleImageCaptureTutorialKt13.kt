/*
 * Holds a composable lambda that renders TutorialPartOne with no arguments.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt13 {
    val lambda13: @Composable () -> Unit = {
        TutorialPartOne()
    }
}
