/*
 * Paints solid divider bars into the gaps that SpacingItemDecoration reserves. onDraw walks the
 * currently attached children, skips ignored positions, and draws rectangles from each child's
 * edges and margins and the parent's padded bounds. Bar thickness always comes from
 * DEFAULT_DIVIDER_SIZE scaled by density, not from per-position rules, so a position with a larger
 * rule gets a gap wider than its bar. The layout manager is tested in the order staggered, grid,
 * linear. That order matters because GridLayoutManager is a subclass of LinearLayoutManager. Any
 * other layout manager gets no bars.
 */
package app.feed.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.HashSet;

public class DividerDecoration extends SpacingItemDecoration {
    /**
     * One Paint is reused for every rectangle; its color is fixed at construction and the default
     * fill style makes each drawRect a solid bar.
     */
    public Paint dividerPaint;

    public DividerDecoration(int dividerColor, HashSet<Integer> ignoredPositions) {
        super();

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);

        // This replaces the set created by the superclass, so the caller's set is used by
        // reference and later edits to it take effect; null starts with an empty set.
        this.ignoredPositions = ignoredPositions != null ? ignoredPositions : new HashSet<Integer>();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        float scale = parent.getResources().getDisplayMetrics().density;
        // Truncated to whole pixels: density 2.75 gives 2 px, and any density below 1.0 gives 0,
        // so no bar shows.
        int dividerSize = (int) (DEFAULT_DIVIDER_SIZE * scale);

        // These bounds exclude the parent's padding; horizontal bars span this full width whatever
        // column the child is in.
        int parentLeft = parent.getPaddingLeft();
        int parentRight = parent.getWidth() - parent.getPaddingRight();
        int parentTop = parent.getPaddingTop();
        int parentBottom = parent.getHeight() - parent.getPaddingBottom();


        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);

                // The layout position matches the key getItemOffsets checks, so an ignored
                // position gets neither a gap nor a bar.
                int childPosition = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
                if (ignoredPositions != null && ignoredPositions.contains(childPosition)) {
                    continue;
                }

                StaggeredGridLayoutManager.LayoutParams childLayoutParams = (StaggeredGridLayoutManager.LayoutParams) child.getLayoutParams();

                // Not in the last span, so draw a divider on the right side.
                if (!childLayoutParams.isFullSpan() && childLayoutParams.getSpanIndex() < spanCount - 1) {
                    // The bar starts at the child's right edge plus its margin, which is where the
                    // reserved right gap begins.
                    final int right = child.getRight() + childLayoutParams.rightMargin;
                    final int left = right;
                    // Translation Y is added so the bar follows a child during vertical item
                    // animations.
                    c.drawRect(/* left = */ left,
                            /* top = */ child.getTop() + childLayoutParams.topMargin + (int) child.getTranslationY(),
                            /* right = */ right + dividerSize,
                            /* bottom = */ child.getBottom() + childLayoutParams.bottomMargin + (int) child.getTranslationY(),
                            dividerPaint);
                }

                // Draw the bottom decoration underneath the item
                final int top = child.getBottom() + childLayoutParams.bottomMargin + (int) child.getTranslationY();
                final int bottom = top + dividerSize;
                // The bar is drawn across the whole padded width for each child, so in a
                // multi-column row it is repainted once per child.
                c.drawRect(/* left = */ parentLeft,
                        /* top = */ top,
                        /* right = */ parentRight,
                        /* bottom = */ bottom,
                        dividerPaint);
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);

                int childPosition = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
                if (ignoredPositions != null && ignoredPositions.contains(childPosition)) {
                    continue;
                }

                GridLayoutManager.LayoutParams childLayoutParams = (GridLayoutManager.LayoutParams) child.getLayoutParams();

                // Not in the last column, so draw a divider on the right side.
                if (childLayoutParams.getSpanIndex() + childLayoutParams.getSpanSize() < spanCount) {
                    final int left = child.getRight() + childLayoutParams.rightMargin;
                    c.drawRect(/* left = */ left,
                            /* top = */ child.getTop() + childLayoutParams.topMargin + (int) child.getTranslationY(),
                            /* right = */ left + dividerSize,
                            /* bottom = */ child.getBottom() + childLayoutParams.bottomMargin + (int) child.getTranslationY(),
                            dividerPaint);
                }

                final int top = child.getBottom() + childLayoutParams.bottomMargin + (int) child.getTranslationY();
                c.drawRect(/* left = */ parentLeft,
                        /* top = */ top,
                        /* right = */ parentRight,
                        /* bottom = */ top + dividerSize,
                        dividerPaint);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            // Horizontal lists get vertical bars between padded top and bottom; these linear
            // branches ignore child translation.
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);

                    int childPosition = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
                    if (ignoredPositions != null && ignoredPositions.contains(childPosition)) {
                        continue;
                    }

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    final int right = child.getRight() + params.rightMargin;
                    final int left = right;

                    c.drawRect(/* left = */ left,
                            /* top = */ parentTop,
                            /* right = */ right + dividerSize,
                            /* bottom = */ parentBottom,
                            dividerPaint);

                }
            } else {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);

                    int childPosition = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
                    if (ignoredPositions != null && ignoredPositions.contains(childPosition)) {
                        continue;
                    }

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // In vertical lists each bar sits directly under the child's bottom margin,
                    // filling the bottom gap SpacingItemDecoration reserves.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top;

                    c.drawRect(/* left = */ parentLeft,
                            /* top = */ top,
                            /* right = */ parentRight,
                            /* bottom = */ bottom + dividerSize,
                            dividerPaint);
                }
            }
        }

    }
}
