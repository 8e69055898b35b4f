package com.melmetro.compose.lookbook

import androidx.compose.foundation.pager.PagerState

// Retry handler: jumps the pager back to its first page.
private suspend fun scrollToFirstPage(state: PagerState) {
    // Index 0 is the first page; the call suspends until the jump finishes.
    state.scrollToPage(0)
}
