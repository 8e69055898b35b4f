/*
 * Spaces tiles evenly in grids. Outer columns get the full spacing on their outside edge and half
 * on the inside, so two neighbouring tiles together leave one full gap. Every tile gets the
 * spacing below it. A tile gets the same spacing above only when its rule has hasTopSpacing set.
 * Rule lookup, ignored positions and density scaling work as in SpacingItemDecoration.
 */
package app.feed.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class TileSpacingDecoration extends SpacingItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (ignoredPositions != null && ignoredPositions.contains(itemPosition)) {
            return;
        }

        float scale = parent.getResources().getDisplayMetrics().density;

        int spacing;
        DividerRule rule = rulesByPosition.get(itemPosition);
        if (rule != null) {
            spacing = (int)(rule.spacing * scale);
        } else {
            spacing = (int) (DEFAULT_DIVIDER_SIZE * scale);
        }
        // With a rule of 8 and hasTopSpacing set at density 2.0, topPadding is 16 px; positions
        // with no rule never get top padding.
        int topPadding = rule!=null && rule.hasTopSpacing? (int)(rule.spacing * scale):0;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(itemPosition);
            if (holder == null) {
                return;
            }

            StaggeredGridLayoutManager.LayoutParams childLayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

            if (!childLayoutParams.isFullSpan()) {
                if (childLayoutParams.getSpanIndex() == 0 ) {
                    // At 10 px spacing with 3 spans: span 0 is (10, 5), span 1 (5, 5), span 2 (5,
                    // 10) left and right, giving 10 px at both outer edges and between columns. An
                    // odd spacing such as 7 leaves a 6 px inner gap because 7/2 truncates to 3.
                    outRect.set(spacing, topPadding, spacing / 2, spacing);
                } else if (childLayoutParams.getSpanIndex() == (((StaggeredGridLayoutManager) layoutManager).getSpanCount() - 1)) {
                    outRect.set(spacing/2, topPadding, spacing, spacing);
                } else {
                    outRect.set(spacing/2, topPadding, spacing / 2, spacing);
                }
            } else {
                outRect.set(0, topPadding, 0, spacing);
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(itemPosition);
            if (holder == null) {
                return;
            }

            GridLayoutManager.LayoutParams childLayoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // After the decrement spanCount holds the last span index; a single-column grid drops
            // to 0 and gets no side gaps.
            spanCount--;
            if (spanCount <= 0) {
                outRect.set(0, topPadding, 0, spacing);
            } else {
                if (childLayoutParams.getSpanIndex() == 0 ) {
                    outRect.set(spacing, topPadding, spacing / 2, spacing);
                } else if (childLayoutParams.getSpanIndex() == spanCount) {
                    outRect.set(spacing/2, topPadding, spacing, spacing);
                } else {
                    outRect.set(spacing/2, topPadding, spacing / 2, spacing);
                }
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // In horizontal lists the top-spacing value is used as a left gap, the leading
                // edge along the scroll direction.
                outRect.set(topPadding, 0, spacing, 0);
            } else {
                outRect.set(0, topPadding, 0, spacing);
            }
        }
    }
}
