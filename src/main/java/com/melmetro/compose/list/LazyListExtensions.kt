package com.melmetro.compose.list

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow

/**
 * As the list is scrolled,
 * decide if more data should be loaded based on the last currently visible item.
 * Pass a [prefetchDistance] greater than 0 to start loading data
 * before the "end" of the list is reached.
 */
@Composable
fun LazyListState.OnBottomReached(
    prefetchDistance: Int = 0,
    onLoadMore: () -> Unit,
) {
    // remember is keyed on prefetchDistance, so a later prefetchDistance is seen.
    val shouldLoadMore = remember(prefetchDistance) {
        derivedStateOf {
            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()

            // No item is visible, so treat the bottom as reached.
            if (lastVisibleItem == null) {
                true
            } else {
                // Example: 20 items, prefetchDistance 3, so loading starts once item 16 is
                // visible. A negative distance would require an index past the end.
                lastVisibleItem.index >= (layoutInfo.totalItemsCount - 1 - prefetchDistance)
            }
        }
    }

    // snapshotFlow emits only when the boolean changes, so onLoadMore fires once per false-to-true
    // transition, not on every scroll frame; staying at the bottom does not repeat the call.
    LaunchedEffect(shouldLoadMore) {
        snapshotFlow { shouldLoadMore.value }
            .collect {
                if (it) onLoadMore()
            }
    }
}

/**
 * Invokes [onIndexReached] once the last visible item's index is at least [index] - 1.
 */
@Composable
fun LazyListState.OnIndexReached(
    index: Int,
    onIndexReached: () -> Unit,
) {
    val isIndexReached = remember {
        derivedStateOf {
            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
            // With no visible item this stays false, unlike OnBottomReached, which treats an empty
            // list as reached.
            lastVisibleItem.let {
                it != null && it.index >= index - 1
            }
        }
    }

    LaunchedEffect(isIndexReached) {
        snapshotFlow { isIndexReached.value }
            .collect {
                if (it) onIndexReached()
            }
    }
}
