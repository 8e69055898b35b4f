/*
 * Maps a pager page index to its tutorial content: indexes 0 to 3 each pair one walkthrough
 * drawable with the matching tutorial description string in ContentView.
 */
package com.melmetro.productdetail

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

/**
 * Pages of the single image capture tutorial; pages past the fourth stay empty.
 */
internal object SingleImageCaptureTutorialPagerLambda {

    /**
     * Any other index, negatives included, matches no branch, so the when emits nothing and that
     * page shows no content.
     */
    val pageContent: @Composable PagerScope.(page: Int) -> Unit = { page ->
        when (page) {
            0 -> ContentView(
                R.drawable.walkthrough_page_1,
                R.string.tutorial_des1
            )
            1 -> ContentView(
                R.drawable.walkthrough_page_2,
                R.string.tutorial_des2
            )
            2 -> ContentView(
                R.drawable.walkthrough_page_3,
                R.string.tutorial_des3
            )
            3 -> ContentView(
                R.drawable.walkthrough_page_4,
                R.string.tutorial_des4
            )
        }
    }
}
