/*
 * Holds a composable lambda that renders TutorialPartFour with no arguments.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt2 {
    val lambda2: @Composable () -> Unit = {
        TutorialPartFour()
    }
}
