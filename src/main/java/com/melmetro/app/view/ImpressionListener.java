package com.melmetro.app.view;

import android.view.View;

import com.melmetro.app.logging.ScrollableViewContainer;

/**
 * Receives item-level impression events from a {@link ScrollableViewContainer}.
 */
@Deprecated
public interface ImpressionListener {

  /**
   * Called when the {@link ScrollableViewContainer} changes the item at the given index position.
   */
  void onScrollStateChanged(ScrollableViewContainer sender, int scrollState);

  /**
   * Called when a {@link ScrollableViewContainer} attaches a child view at the given index.
   */
  void onItemActive(ScrollableViewContainer sender, View view, int position);

  /**
   * Called when a {@link ScrollableViewContainer} detaches its child view at the given index.
   */
  void onItemInactive(ScrollableViewContainer sender, View view, int position);

  /**
   * Called when a child view is recycled. No index is passed.
   */
  void onMovedToScrapHeap(ScrollableViewContainer sender, View view);
  /**
   * Called when the list starts.
   */
  void onAttach(ScrollableViewContainer sender);

  /**
   * Called for itemCount items starting at positionStart, with changeType passed through as given.
   */
  void onScroll(ScrollableViewContainer sender, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
