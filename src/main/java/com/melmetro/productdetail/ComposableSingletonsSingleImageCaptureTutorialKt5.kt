/*
 * Holds a composable lambda that shows ContentView with the walkthrough_page_3 drawable and the
 * tutorial_des3 string.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt5 {
    val lambda5: @Composable () -> Unit = {
        ContentView(R.drawable.walkthrough_page_3, R.string.tutorial_des3)
    }
}
