/*
 * A staggered grid layout manager whose smooth scrolls move toward the target and then snap it to
 * the start. The direction is worked out from the first child that is laid out. The static helper
 * gives the anonymous scroller access to the private direction method.
 */
package com.melmetro.app.view.recyclerView;

import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SmoothScrollingStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

  public static int computeScrollDirection(SmoothScrollingStaggeredGridLayoutManager manager, final int position) {
    return manager.getScrollDirection(position);
  }

  private int getScrollDirection(final int position) {
    final int childCount = getChildCount();
    // With no children laid out, the layout order alone decides the direction: -1 for normal order
    // and 1 for reversed.
    if (childCount == 0) {
      return getReverseLayout() ? 1 : -1;
    }

    final int firstChildPos = getPosition(getChildAt(0));
    final boolean directionToZero = position < firstChildPos;
    // For example, with the first child at position 10 and a target of 4 in normal order,
    // directionToZero is true and true != false, so the result is -1. A reversed layout gives 1.
    return directionToZero != getReverseLayout() ? -1 : 1;
  }

  public SmoothScrollingStaggeredGridLayoutManager(int spanCount, int orientation) {
    super(spanCount, orientation);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
    LinearSmoothScroller layoutScroller = new LinearSmoothScroller(recyclerView.getContext()) {
      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        final int scrollDirection = computeScrollDirection(SmoothScrollingStaggeredGridLayoutManager.this, targetPosition);
        if (scrollDirection == 0) {
          return null;
        }
        // The unit vector sets only the direction. The scroller keeps moving that way until the
        // target view is laid out, then aligns it.
        if (getOrientation() == HORIZONTAL) {
          return new PointF(scrollDirection, 0);
        } else {
          return new PointF(0, scrollDirection);
        }
      }

      // Snap to the top of the view.
      @Override
      public int getVerticalSnapPreference() {
        return LinearSmoothScroller.SNAP_TO_START;
      }
    };

    layoutScroller.setTargetPosition(position);
    startSmoothScroll(layoutScroller);
  }
}
