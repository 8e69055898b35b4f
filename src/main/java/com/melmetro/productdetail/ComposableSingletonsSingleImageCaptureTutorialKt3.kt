/*
 * Holds a composable lambda that shows ContentView with the walkthrough_page_1 drawable and the
 * tutorial_des1 string.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt3 {
    val lambda3: @Composable () -> Unit = {
        ContentView(R.drawable.walkthrough_page_1, R.string.tutorial_des1)
    }
}
