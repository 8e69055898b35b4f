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
  void onItemChanged(ScrollableViewContainer sender, int index);

  /**
   * Called when a {@link ScrollableViewContainer} attaches a child view at the given index.
   */
  void onItemAttached(ScrollableViewContainer sender, View attachedView, int index);

  /**
   * Called when a {@link ScrollableViewContainer} detaches its child view at the given index.
   */
  void onItemDetached(ScrollableViewContainer sender, View detachedView, int index);

  /**
   * Called when a child view is recycled. No index is passed.
   */
  void onItemRecycled(ScrollableViewContainer sender, View view);
  /**
   * Called when the list starts.
   */
  void onListStart(ScrollableViewContainer sender);

  /**
   * Called for itemCount items starting at positionStart, with changeType passed through as given.
   */
  void onItemRangeChanged(ScrollableViewContainer sender, int positionStart, int itemCount, int changeType);
}
