package com.melmetro.app.controllers;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Helper to notify a listener when an item within a ListView is visible.
 */
@Deprecated
public class ListViewHelper
{
    public AbsListView listView;
    public ListItemListener listener;

    public ListViewHelper(AbsListView absListView, ListItemListener listener) {
        this.listView = absListView;
        this.listener = listener;
    }

    /**
     * Clear references
     */
    public void release()   {
        try {
            listener.onListReleased();
        } catch (IllegalArgumentException e) {
            // ignored
        }
        if (listView != null) {
            // Detaches the scroll listener so the list no longer calls back into this helper.
            listView.setOnScrollListener(null);
            this.listView = null;
        }
        listener = null;
    }

    public void notifyItemVisible(int itemPosition)   {
        // Positions outside 0 to count minus one are ignored, as is any call after release.
        if (listView != null && itemPosition >= 0 &&
                itemPosition < listView.getCount()) {
            if (this.listener != null) {
                // Child index is offset from the first visible position plus the header count; an
                // item off screen may give a null view.
                View childView = listView.getChildAt(toChildIndex(itemPosition)+getHeaderCount());
                listener.onItemVisible(itemPosition, childView);
            }
        }
    }

    /**
     * Given an adapter view index, this will return the child index
     * relative to the first visible position
     * @param itemPosition View index of child
     * @return Child index relative to the first visible position
     */
    public final int toChildIndex(int itemPosition)   {
        // Example: item 12 with first visible position 10 is child 2.
        return itemPosition - listView.getFirstVisiblePosition();
    }

    public final int getFooterCount()    {
        int result = 0;
        if (listView instanceof ListView)   {
            ListView footerView = (ListView)listView;
            result = footerView.getFooterViewsCount();
        }
        return result;
    }

    public final int getHeaderCount()    {
        int result = 0;
        if (listView instanceof ListView)   {
            ListView footerView = (ListView)listView;
            result = footerView.getHeaderViewsCount();
        }
        return result;
    }

    /**
     * Determine if a position is actual data, and not a header/footer entry
     * @param itemPosition Absolute position in list view
     * @return true if the position holds data
     */
    public final boolean isDataPosition(int itemPosition) {
        // Only a ListView has headers and footers; any other list treats every position as data.
        if (listView instanceof ListView)   {
            int headerCount = getHeaderCount();
            int footerCount = getFooterCount();
            // Positions below the header count, or at or beyond count minus headers minus footers,
            // are not data.
            if (itemPosition < headerCount ||
                    itemPosition >= listView.getCount() - headerCount - footerCount) {
                return false;
            }
        }
        return true;
    }
}
