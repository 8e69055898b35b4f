/*
 * Recycler module that passes holder events from an SKRecyclerView to a ViewHolderListener and
 * clears a pending-scroll flag once scrolling slows. The view and the listener are held through
 * weak references, so the tracker does not keep them reachable. Both detach and release drop the
 * listener, and they remove the module while the view still exists.
 */
package com.melmetro.app.controllers;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.decoration.AutoplayTarget;
import com.melmetro.app.view.recyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;

public class ScrollTracker implements AutoplayTarget {
    /**
     * In density-independent pixels; onRecyclerViewScrolled scales it by screen density.
     */
    public static final int SCROLL_THRESHOLD = 20;
    public WeakReference<SKRecyclerView> recyclerView;
    public WeakReference<ViewHolderListener> callback;
    public boolean hasPendingScroll = false;
    public float density;

    public ScrollTracker(SKRecyclerView recyclerView, ViewHolderListener holderCallback) {
        attach(holderCallback, recyclerView);
        // attach runs first; the strong recyclerView parameter is still used here to read the
        // display density.
        final DisplayMetrics DISPLAY_METRICS = recyclerView.getResources().getDisplayMetrics();
        density = DISPLAY_METRICS.density;
    }

    //region attach/detach
    public void attach(ViewHolderListener holderCallback, SKRecyclerView view) {
        callback = new WeakReference<>(holderCallback);
        recyclerView = new WeakReference<>(view);
        view.addModule(this);
    }

    public void detach()    {
        callback = null;
        // If the view was already collected, recyclerView keeps the cleared reference and nothing
        // is removed.
        SKRecyclerView temp = recyclerView != null ? recyclerView.get() : null;
        if (temp != null) {
            temp.removeModule(this);
            recyclerView = null;
        }
    }
    //endregion

    public void release()   {
        callback = null;
        if (recyclerView != null) {
            SKRecyclerView temp = recyclerView.get();
            if (temp != null)   {
                temp.removeModule(this);
                recyclerView = null;
            }
        }
    }

    @Override
    public void onChildViewAttachedToRecycler(SKRecyclerView parent, View child, int childIndex)   {
    }

    @Override
    public void onChildViewRemoved(SKRecyclerView parent, View child, int childIndex)   {
    }

    @Override
    public void onRecyclerViewScrolled(SKRecyclerView recyclerView, int dx, int dy) {
        if (hasPendingScroll) {
            // A scroll step under the threshold ends the pending scroll. With density 2.0 the
            // limit is 40 px, so a dy of 30 or -30 clears the flag and a dy of 50 leaves it set.
            if (Math.abs(dy) < (density * SCROLL_THRESHOLD)) {
                hasPendingScroll = false;
            }
        }
    }

    @Override
    public void onRecyclerScrollStateChanged(SKRecyclerView recyclerView, int state) {
    }

    public void onLayoutChanged(SKRecyclerView recyclerView) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)  {
        if (callback != null) {
            // Recycling is reported to the listener as onViewDetached, only while the listener is
            // still reachable; an IllegalArgumentException it throws is swallowed.
            ViewHolderListener temp = callback.get();
            if (temp != null) {
                try {
                    temp.onViewDetached(holder);
                } catch (IllegalArgumentException e) {
                    // ignored
                }
            }
        }
    }

    public void onViewPrepareRecycle(RecyclerView.ViewHolder holder)    {
        // The weak reference is read once, so the listener checked is the same one that is
        // called.
        ViewHolderListener temp = callback != null ? callback.get() : null;
        if (temp != null) {
            try {
                // A prepared holder is reported to the listener as onViewAttached.
                temp.onViewAttached(holder);
            } catch (IllegalArgumentException e) {
                // ignored
            }
        }
    }
}
