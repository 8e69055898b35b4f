package com.melmetro.app.widget;

/**
 * Scroll callbacks of a HorizontalListView; scrollState is one of its SCROLL_STATE_* values.
 */
public interface OnHorizontalScrollListener {
    void onScroll(HorizontalListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    void onScrollStateChanged(HorizontalListView listView, int scrollState);
}
