/*
 * Holds a composable lambda that shows ContentView with the walkthrough_page_4 drawable and the
 * tutorial_des4 string.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable

object ComposableSingletonsSingleImageCaptureTutorialKt6 {
    val lambda6: @Composable () -> Unit = {
        ContentView(R.drawable.walkthrough_page_4, R.string.tutorial_des4)
    }
}
