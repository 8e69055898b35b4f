package app.feed.decoration;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.view.recyclerView.SKRecyclerView;

/**
 * A module that an SKRecyclerView informs of its list events (SKRecyclerView.addModule): when the
 * module is bound to the list, when an item enters or leaves the active (sufficiently visible)
 * range, when the list scrolls or changes scroll state, and when a view holder is recycled.
 * Each callback but onViewRecycled does nothing unless the module overrides it.
 */
public interface AutoplayTarget {
    default void onRecyclerViewBound(SKRecyclerView recyclerView) {
    }

    default void onChildViewAttachedToRecycler(SKRecyclerView recyclerView, View child, int position) {
    }

    default void onChildViewRemoved(SKRecyclerView recyclerView, View child, int position) {
    }

    default void onRecyclerViewScrolled(SKRecyclerView recyclerView, int dx, int dy) {
    }

    default void onRecyclerScrollStateChanged(SKRecyclerView recyclerView, int newState) {
    }

    void onViewRecycled(RecyclerView.ViewHolder holder);
}
