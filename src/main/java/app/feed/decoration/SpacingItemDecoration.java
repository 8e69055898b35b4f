/*
 * Reserves gaps around list items, sized per position. Rules map positions to a spacing; unmatched
 * positions use DEFAULT_DIVIDER_SIZE, and ignored positions get no gap at all. getItemOffsets
 * scales the spacing by screen density and puts it only on the right and/or bottom edge, chosen
 * from the layout manager and the item's span. The mutators only edit the maps, so a change shows
 * up the next time RecyclerView asks for offsets.
 */
package app.feed.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.HashMap;
import java.util.HashSet;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final static int DEFAULT_DIVIDER_SIZE = 1;

    /**
     * One rule per position: adding a rule for a position that already has one replaces it. The
     * key is taken when the rule is added, so changing rule.position afterwards does not move it.
     */
    public HashMap<Integer, DividerRule> rulesByPosition = new HashMap<>();
    /**
     * Public and replaceable by subclasses (DividerDecoration swaps in the caller's set), which is
     * why reads check it for null.
     */
    public HashSet<Integer> ignoredPositions = new HashSet<>();


    public void ignorePosition(int position) {
        ignoredPositions.add(position);
    }
    public void unignorePosition(int position) {
        ignoredPositions.remove(position);
    }

    public void addRule(DividerRule rule) {
        rulesByPosition.put(rule.position, rule);
    }

    public void removeRule(int position) {
        rulesByPosition.remove(position);
    }

    public void clearRules() {
        rulesByPosition.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Returning leaves outRect as RecyclerView passed it, already zeroed, so the item gets no
        // gap.
        if (ignoredPositions != null && ignoredPositions.contains(itemPosition)) {
            return;
        }

        float scale = parent.getResources().getDisplayMetrics().density;

        int spacing;
        DividerRule rule = rulesByPosition.get(itemPosition);
        if (rule != null) {
            // A rule of 5 at density 2.0 gives 10 px; the default of 1 at density 1.5 truncates to
            // 1 px.
            spacing = (int)(rule.spacing * scale);
        } else {
            spacing = (int) (DEFAULT_DIVIDER_SIZE * scale);
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            // If no holder is found for this layout position, the item gets no gap on this pass.
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(itemPosition);
            if (holder == null) {
                return;
            }

            StaggeredGridLayoutManager.LayoutParams childLayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

            // With 2 spans, span 0 gets a right and a bottom gap, while span 1 and full-span items
            // get only the bottom gap.
            if (!childLayoutParams.isFullSpan() && childLayoutParams.getSpanIndex() < spanCount - 1) {
                // Left, Top |    | Right, Bottom
                outRect.set(0, 0, spacing, spacing);
            } else {
                 // Bottom only
                // Left, Top |    | Right, Bottom
                outRect.set(0, 0, 0, spacing);
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(itemPosition);
            if (holder == null) {
                return;
            }

            GridLayoutManager.LayoutParams childLayoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // The span index is compared together with the span size, so a wide item that ends
            // at the last column gets no right gap.
            if (childLayoutParams.getSpanIndex() + childLayoutParams.getSpanSize() < spanCount) {
                // Left, Top |    | Right, Bottom
                outRect.set(0, 0, spacing, spacing);
            } else {
                 // Bottom only
                // Left, Top |    | Right, Bottom
                outRect.set(0, 0, 0, spacing);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Horizontal lists gap only on the right, between neighbours along the scroll
            // direction.
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // Left, Top |    | Right, Bottom
                outRect.set(0, 0, spacing, 0);
            } else {
                // Left, Top |    | Right, Bottom
                outRect.set(0, 0, 0, spacing);
            }
        }
    }

    /**
     * Spacing is in the same density-scaled units as DEFAULT_DIVIDER_SIZE. hasTopSpacing is read
     * only by TileSpacingDecoration, which turns it into an extra top (or, horizontally, left)
     * gap.
     */
    public static class DividerRule {
        public int position;
        public int spacing;
        public boolean hasTopSpacing;

        public DividerRule(int position, int spacing) {
            this.position = position;
            this.spacing = spacing;

            hasTopSpacing = false;
        }

        public DividerRule(int position, int spacing, boolean hasTopSpacing) {
            this.position = position;
            this.spacing = spacing;
            this.hasTopSpacing = hasTopSpacing;
        }
    }
}
