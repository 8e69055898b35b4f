/*
 * Callbacks a module receives from an SKRecyclerView: attachment, scroll state and offset changes,
 * items becoming active or inactive, and view recycling. Separate concerns can each hook into one
 * list this way.
 */
package com.melmetro.app.view.SKRecyclerView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Interface to separate SKRecyclerView concerns by scope
 */
public interface ISKRecyclerViewModule {
    void onAttach(SKRecyclerView recyclerView);

    void onScrollStateChanged(SKRecyclerView recyclerView, int newState);

    void onScrolled(SKRecyclerView recyclerView, int dx, int dy);

    void onItemActive(SKRecyclerView recyclerView, View view, int position);

    void onItemInactive(SKRecyclerView recyclerView, View view, int position);

    void onViewRecycled(RecyclerView.ViewHolder holder);
}
