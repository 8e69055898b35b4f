/*
 * Starts loading the next page when a list's scroll state changes while it is at its far end,
 * unless the subclass reports a load or refresh in progress.
 */
package com.melmetro.app.feed

import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.view.recyclerView.SKRecyclerView

abstract class LoadMoreScrollListener @JvmOverloads constructor(
    protected val isVerticalOrientation: Boolean = true
) : RecyclerView.OnScrollListener() {
    private var scrollOffset = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (recyclerView is SKRecyclerView) {
            scrollOffset = if (isVerticalOrientation) recyclerView.computeVerticalScrollOffset() else recyclerView.computeHorizontalScrollOffset()
        }

        if (!isLoading() && !isRefreshing() && isAtEnd(recyclerView)) {
            loadNextPage()
        }
    }

    protected abstract fun loadNextPage()

    protected abstract fun isLoading(): Boolean

    protected abstract fun isRefreshing(): Boolean


    private fun isAtEnd(recyclerView: RecyclerView): Boolean {
        // canScroll with direction 1 is false when nothing more lies below or to the right, so a
        // list whose content is all visible, or is empty, also counts as at the end.
        return (isVerticalOrientation && !recyclerView.canScrollVertically(1)) || (!isVerticalOrientation && !recyclerView.canScrollHorizontally(
            1
        ))
    }
}
