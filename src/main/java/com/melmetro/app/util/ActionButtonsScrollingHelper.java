/*
 * Shows a floating copy of the action buttons only while the buttons tile at tileButtonsPosition
 * is not fully visible in the list. onScrolled recomputes this on every scroll, and the other
 * module callbacks do nothing. The list is held weakly, so once it has been collected, updates
 * silently stop.
 */
package com.melmetro.app.util;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;

public class ActionButtonsScrollingHelper implements ISKRecyclerViewModule {

    /**
     * Held weakly so that this module does not keep the list alive.
     */
    private WeakReference<SKRecyclerView> recyclerViewWeakReference;
    private RecyclerViewHolder floatingButtonsViewHolder;
    /**
     * Layout position of the inline action buttons tile that the floating copy stands in for.
     */
    private int tileButtonsPosition;
    
    public ActionButtonsScrollingHelper(SKRecyclerView recyclerView, RecyclerViewHolder floatingButtonsViewHolder, int tileButtonsPosition) {
        recyclerViewWeakReference = new WeakReference<>(recyclerView);
        this.floatingButtonsViewHolder = floatingButtonsViewHolder;
        this.tileButtonsPosition = tileButtonsPosition;
    }

    public void setScreenFloatingButtonsVisibility() {
        SKRecyclerView recyclerView = recyclerViewWeakReference.get();
        if (recyclerView == null) {
            return;
        }
        final int lastVisible = recyclerView.findLastVisibleItemPosition();
        // Once the last visible item lies past the tile, the floating copy is hidden. For example,
        // with the tile at 3 and the last visible item at 5, it is hidden.
        if (lastVisible > tileButtonsPosition) {
            floatingButtonsViewHolder.itemView.setVisibility(View.INVISIBLE);
        } else if (lastVisible == tileButtonsPosition) {
            Rect rect = new Rect();
            View actionButtonsView = recyclerView.findViewHolderForLayoutPosition(tileButtonsPosition).itemView;
            actionButtonsView.getGlobalVisibleRect(rect);
            if (rect.height() >= floatingButtonsViewHolder.itemView.getHeight()) {
                floatingButtonsViewHolder.itemView.setVisibility(View.INVISIBLE);
            } else {
                floatingButtonsViewHolder.itemView.setVisibility(View.VISIBLE);
            }
        } else {
            // The tile is still below the visible range, so the floating copy is needed.
            floatingButtonsViewHolder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(SKRecyclerView recyclerView) {

    }

    @Override
    public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {
        setScreenFloatingButtonsVisibility();
    }

    @Override
    public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {

    }

    @Override
    public void onItemActive(SKRecyclerView recyclerView, View view, int position) {

    }

    @Override
    public void onItemInactive(SKRecyclerView recyclerView, View view, int position) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }
}
