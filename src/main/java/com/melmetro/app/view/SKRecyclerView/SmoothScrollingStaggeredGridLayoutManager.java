/*
 * Smoothly scrolls a staggered grid so the target item snaps to the start of the list. The
 * scroller asks for a direction vector, which calculateScrollDirectionForPosition derives from the
 * first attached child's position, with the sign flipped for a reversed layout.
 */
package com.melmetro.app.view.SKRecyclerView;

import android.graphics.PointF;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SmoothScrollingStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
	
	public SmoothScrollingStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}
	
	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
		RecyclerView.SmoothScroller linearSmoothScroller =  new LinearSmoothScroller(recyclerView.getContext()) {
		    @Override
		    protected int getVerticalSnapPreference() {
		        // Aligns the target item's leading edge with the list's start edge when scrolling
		        // vertically.
		        return LinearSmoothScroller.SNAP_TO_START;
		    }

		    @Override
		    public PointF computeScrollVectorForPosition(int targetPosition) {
		        int direction = calculateScrollDirectionForPosition(targetPosition);
		        if (direction == 0)
		            return null;		    
		        // A unit vector on the scroll axis; direction -1 in a vertical grid gives (0, -1),
		        // scrolling toward earlier items.
		        return getOrientation() == StaggeredGridLayoutManager.HORIZONTAL ? new PointF(direction, 0)
		                : new PointF(0, direction);
		    }};

		        linearSmoothScroller.setTargetPosition(position);
		        startSmoothScroll(linearSmoothScroller);
	}
	
	// Returns 1 to scroll towards the end of the layout, -1 towards its start.
	private int calculateScrollDirectionForPosition(int position) {
        if (getChildCount() == 0) {
            // With no children there is no reference position, so the direction defaults to the
            // layout's start.
            return getReverseLayout() ? 1 : -1;
        }
        final View child0 = getChildAt(0);
        final int firstChildPos = getPosition(child0);
        // Target 3 with the first child at position 10 in a non-reversed layout gives -1,
        // scrolling back toward the start.
        boolean directionLTR = position < firstChildPos;
        final int direction =
                directionLTR == getReverseLayout() ? 1 : -1;
        return direction;
    }
}
