package com.melmetro.productdetail

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable

/**
 * rememberPagerState keeps the page across recompositions, starting on page 0 and reading the
 * count from pageCount.
 */
internal val TutorialSlot7: @Composable () -> Unit = {
    TutorialBottomView(
        pagerState = rememberPagerState(
            initialPage = 0,
            initialPageOffsetFraction = 0f,
            pageCount = { pageCount },
        ),
    )
}
