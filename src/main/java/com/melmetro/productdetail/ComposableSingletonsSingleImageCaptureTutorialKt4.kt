/*
 * Holds a composable lambda that shows ContentView with the walkthrough_page_2 drawable and the
 * tutorial_des2 string.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt4 {
    val lambda4: @Composable () -> Unit = {
        ContentView(R.drawable.walkthrough_page_2, R.string.tutorial_des2)
    }
}
