/*
 * Variant of DividerItemDecoration that spaces grid tiles so the gap between columns equals the
 * gap at the outer edges. Each item's spacing comes from its rule or the 1-unit default, scaled by
 * screen density. The left and right columns take full spacing on their outer side and half on the
 * inner side, and middle columns take half on both sides. Every item takes spacing below, plus the
 * same amount above when its rule has top spacing.
 */
package com.melmetro.app.view.SKRecyclerView;

import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

/*
 * Utility class to add half spacing between grid tiles
 */
public class DividerEqualSpacingGridItemDecoration extends DividerItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        if(positionsToIgnore != null && positionsToIgnore.contains(position)){
            return;
        }

        final float density = parent.getResources().getDisplayMetrics().density;
        int currentPositionRule = SPACING;
        int topSpacing = 0;
        DividerItemDecoration.DividerRule rule = postionToRuleMap.get(position);

        if (rule != null) {
            currentPositionRule = rule.spacing;
        }

        // Example: a 5-unit rule at density 2 gives 10px. A left tile then gets 10 left and 5
        // right, its right-hand neighbour gets 5 left and 10 right, and the gap between them is
        // 10px. An odd pixel count loses one pixel to integer halving.
        int spacing = (int) (currentPositionRule * density);

        if(rule != null && rule.hasTopSpacing) {
            topSpacing = spacing;
        }

        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            RecyclerView.ViewHolder viewHolder = parent.findViewHolderForLayoutPosition(position);
            // When no holder is found for the position, outRect is left as it was passed in.
            if (viewHolder != null) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                if (!p.isFullSpan()) {
                    if (p.getSpanIndex() == 0) { //left
                        outRect.set(spacing, topSpacing , spacing/2, spacing);
                    } else if (p.getSpanIndex() == ((StaggeredGridLayoutManager) lm).getSpanCount() - 1) { // right
                        outRect.set(spacing/2, topSpacing, spacing, spacing);
                    } else { // middle
                        outRect.set(spacing/2, topSpacing, spacing/2, spacing);
                    }
                } else { // full span item
                    outRect.set(0, topSpacing, 0, spacing);
                }
            }
        } else if (lm instanceof GridLayoutManager) {
            int numColumns = ((GridLayoutManager) lm).getSpanCount();
            RecyclerView.ViewHolder viewHolder = parent.findViewHolderForLayoutPosition(position);
            if (viewHolder != null) {
                GridLayoutManager.LayoutParams p = (GridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

                // A span count of one or less takes no side insets, so a single column reaches
                // both edges.
                if (numColumns - 1 <= 0) { // single column: no left and right space
                    outRect.set(0, topSpacing, 0, spacing);
                } else if (p.getSpanIndex() == 0) { // left
                    outRect.set(spacing, topSpacing, spacing / 2, spacing);
                } else if (p.getSpanIndex() == numColumns-1) { //right most
                    outRect.set(spacing/2, topSpacing, spacing, spacing);
                } else { //middle
                    outRect.set(spacing/2, topSpacing, spacing / 2, spacing);
                }
            }
        } else if (lm instanceof LinearLayoutManager) {
            if (((LinearLayoutManager)lm).getOrientation() == LinearLayoutManager.HORIZONTAL) {//spanning horizontally
                // In a horizontal list the top spacing is applied to the leading left edge
                // instead, and the trailing right edge takes the regular spacing.
                outRect.set(topSpacing, 0, spacing, 0);
            } else { //vertical spanning

                outRect.set(0, topSpacing, 0, spacing);
            }
        }
    }
}
