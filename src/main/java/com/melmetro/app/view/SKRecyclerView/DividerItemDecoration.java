/*
 * Item decoration that insets each item on its right and bottom, with no right inset for items
 * whose span reaches the last column. Spacing for each position comes from a rule map that callers
 * fill through addRule and removeRule, falls back to the 1-unit default, and is scaled by screen
 * density. Positions in the ignore set get no insets from this class. The base class reads only a
 * rule's spacing, not its top-spacing flag.
 */
package com.melmetro.app.view.SKRecyclerView;

import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Class that extends RecyclerView.ItemDecoration to add spacing to the right and bottom of items, except to the right of
 * the last column.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Default spacing in density-independent units, used for positions that have no rule.
     */
    protected static final int SPACING = 1;
    /**
     * Keyed by each rule's own position field, so one position holds at most one rule.
     */
    protected HashMap<Integer, DividerRule> postionToRuleMap;
    protected HashSet<Integer> positionsToIgnore;

    public static class DividerRule{
        public int position;
        public int spacing;
        /**
         * Read by DividerEqualSpacingGridItemDecoration to add spacing above the item.
         */
        public boolean hasTopSpacing;

        public DividerRule(int position, int spacing){
            this.position = position;
            this.spacing = spacing;
            this.hasTopSpacing = false;
        }

        public DividerRule(int position, int spacing, boolean hasTopSpacing){
            this.position = position;
            this.spacing = spacing;
            this.hasTopSpacing = hasTopSpacing;
        }
    }

    public DividerItemDecoration()
    {
        postionToRuleMap = new HashMap<>();
        positionsToIgnore = new HashSet<>();
    }

    /**
     * Replaces any rule already stored for the same position.
     */
    public void addRule(DividerRule dividerRule)
    {
        postionToRuleMap.put(dividerRule.position, dividerRule);
    }

    public void removeRule(int position)
    {
        postionToRuleMap.remove(position);
    }

    public void clearRule()
    {
        postionToRuleMap.clear();
    }

    public void addPositionToIgnore(int position)
    {
        positionsToIgnore.add(position);
    }

    public void removePositionToIgnore(int position)
    {
        positionsToIgnore.remove(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // Ignored positions return without setting outRect, keeping whatever offsets it held on
        // entry.
        if(positionsToIgnore != null && positionsToIgnore.contains(position)){
            return;
        }

        final float density = parent.getResources().getDisplayMetrics().density;
        // At density 1.5 the 1-unit default truncates to 1px.
        int spacing = (int) (SPACING * density);
        DividerRule rule = postionToRuleMap.get(position);

        if (rule != null) {
            spacing = (int) (rule.spacing * density);
        }

        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            int totalSpanCount = ((StaggeredGridLayoutManager)lm).getSpanCount();
            RecyclerView.ViewHolder viewHolder = parent.findViewHolderForLayoutPosition(position);
            if (viewHolder != null) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                // Only spans before the last one take a right inset; full-span items and the last
                // column get bottom spacing alone.
                if (!p.isFullSpan() && (p.getSpanIndex() < totalSpanCount - 1)){
                    outRect.set(0, 0, spacing, spacing);
                } else {
                    outRect.set(0, 0, 0, spacing);
                }
            }
        } else if (lm instanceof GridLayoutManager) {
            int numColumns = ((GridLayoutManager)lm).getSpanCount();
            RecyclerView.ViewHolder viewHolder = parent.findViewHolderForLayoutPosition(position);
            if (viewHolder != null) {
                GridLayoutManager.LayoutParams p = (GridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                // Example: with 3 columns, an item at span index 1 with size 2 ends at 3, which is
                // not below 3, so it gets no right inset.
                if (p.getSpanIndex() + p.getSpanSize() < numColumns) {
                    outRect.set(0, 0, spacing, spacing);
                } else {
                    outRect.set(0, 0, 0, spacing);
                }
            }

        } else if (lm instanceof LinearLayoutManager) {
            if (((LinearLayoutManager)lm).getOrientation() == LinearLayoutManager.HORIZONTAL) {//spanning horizontally
                outRect.set(0, 0, spacing, 0);
            } else { //vertical spanning
                outRect.set(0, 0, 0, spacing);
            }
        }
    }
}
