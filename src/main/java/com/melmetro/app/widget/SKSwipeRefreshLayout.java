/*
 * Switches pull-to-refresh on only while the wrapped list is scrolled fully to its top. As an
 * impression listener it gets callbacks from a list or recycler view. The two scroll callbacks
 * pass the list to an update method, which checks the first visible child's position and top edge
 * and calls setEnabled. The disableOverScrollDetection field holds the last flag given, and each
 * scroll callback passes it back in, so refreshing stays off until an update is called with false.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melmetro.app.R;
import com.melmetro.app.logging.ScrollableViewContainer;
import com.melmetro.app.view.ImpressionListener;
import com.melmetro.app.view.recyclerView.SKRecyclerView;

import app.feed.decoration.AutoplayTarget;

public class SKSwipeRefreshLayout extends SwipeRefreshLayout implements ImpressionListener, AutoplayTarget {
    
    public SKSwipeRefreshLayout(Context context) {
        this(context, null);
    }
    
    /**
     * Holds the last flag given to an update method; while it is true, every later scroll callback
     * forces refreshing off.
     */
    public boolean disableOverScrollDetection;
    
    /**
     * Refreshing changes only when the container has children and is a ListView. With a null,
     * empty or non-ListView container, the enabled state stays as it was. Both checks must hold:
     * position 0 and a top of exactly 0. A first row scrolled up by 1 pixel turns the pull off.
     */
    public void updateEnabledForListView(ScrollableViewContainer list, boolean disableOverScrollDetection) {
        this.disableOverScrollDetection = disableOverScrollDetection;

        if (disableOverScrollDetection) {
            setEnabled(false);
        }
        else if (list != null) {
            if (list.getChildCount() > 0 && list instanceof ListView) {
                // check if the first item of the list is visible
                boolean firstItemVisible = list.getFirstVisiblePosition() == 0;

                // check if the top of the first item is visible
                boolean topOfFirstItemVisible = ((ListView)list).getChildAt(0).getTop() == 0;

                // enabling the swipe to refresh only when both criteria are met
                setEnabled(firstItemVisible && topOfFirstItemVisible);
            }
        }
    }

    public void updateEnabledForRecyclerView(com.melmetro.app.view.recyclerView.SKRecyclerView list, boolean disableOverScrollDetection) {
        this.disableOverScrollDetection = disableOverScrollDetection;

        if (disableOverScrollDetection) {
            setEnabled(false);
        }
        else if (list != null) {
            // An empty recycler view leaves the enabled state as it was.
            if (list.getChildCount() > 0) {
                boolean firstItemVisible = list.findFirstVisibleItemPosition() == 0;
                if (!firstItemVisible) {
                    setEnabled(false);
                    return;
                }
                // Unlike the ListView check, any decorated top of 0 or more passes. A top of 0 or
                // 8 keeps refreshing on, and a top of -12 turns it off.
                boolean topOfFirstItemVisible = list.getLayoutManager().getDecoratedTop(list.getChildAt(0)) >= 0;
                setEnabled(firstItemVisible && topOfFirstItemVisible);
            }
        }
    }

    /**
     * Only onScroll and onRecyclerViewScrolled change anything; the other callbacks leave the
     * layout as it is.
     */
    @Override
    public void onMovedToScrapHeap(ScrollableViewContainer listView, View view) {

    }

    @Override
    public void onAttach(ScrollableViewContainer listView) {

    }

    @Override
    public void onItemActive(ScrollableViewContainer listView, View v, int position) {

    }

    @Override
    public void onItemInactive(ScrollableViewContainer listView, View v, int position) {

    }

    @Override
    public void onScroll(ScrollableViewContainer listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateEnabledForListView(listView, disableOverScrollDetection);
    }

    @Override
    public void onScrollStateChanged(ScrollableViewContainer listView, int scrollState) {

    }

    @Override
    public void onRecyclerViewBound(com.melmetro.app.view.recyclerView.SKRecyclerView recyclerView) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onChildViewAttachedToRecycler(com.melmetro.app.view.recyclerView.SKRecyclerView recyclerView, View view, int adapterPosition) {

    }

    @Override
    public void onChildViewRemoved(com.melmetro.app.view.recyclerView.SKRecyclerView recyclerView, View view, int adapterPosition) {

    }

    @Override
    public void onRecyclerViewScrolled(com.melmetro.app.view.recyclerView.SKRecyclerView recyclerView, int dx, int dy) {
        updateEnabledForRecyclerView(recyclerView, disableOverScrollDetection);
    }

    @Override
    public void onRecyclerScrollStateChanged(com.melmetro.app.view.recyclerView.SKRecyclerView recyclerView, int newState) {

    }
    
    /**
     * All three progress colors use the same resource, so the spinner shows one color. The
     * one-argument constructor also gets here through this(context, null).
     */
    public SKSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.melmetroBlue, R.color.melmetroBlue, R.color.melmetroBlue);
    }
}
