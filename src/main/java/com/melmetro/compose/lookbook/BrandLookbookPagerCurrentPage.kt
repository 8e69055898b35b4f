package com.melmetro.compose.lookbook

import androidx.compose.foundation.pager.PagerState

/**
 * Pager page accessor that reads the active page index.
 */
private class BrandLookbookPagerCurrentPage(
    private val state: PagerState,
) : () -> Int {
    /**
     * Reads the page on each call, so callers always get the current index.
     */
    override fun invoke(): Int = state.currentPage
}
