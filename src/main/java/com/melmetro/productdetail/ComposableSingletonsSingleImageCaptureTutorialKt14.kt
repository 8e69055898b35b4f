/*
 * Holds a composable lambda that renders TutorialPartTwo with no arguments.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt14 {
    val lambda14: @Composable () -> Unit = {
        TutorialPartTwo()
    }
}
