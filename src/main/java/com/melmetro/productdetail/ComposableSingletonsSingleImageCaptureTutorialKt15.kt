/*
 * Holds a composable lambda that renders TutorialPartThree with no arguments.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt15 {
    val lambda15: @Composable () -> Unit = {
        TutorialPartThree()
    }
}
