package com.melmetro.app.feed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Animates the height of a range of feed items in the recycler view as they expand or collapse.
public class ExpandCollapseAnimationController extends Animation implements  Animation.AnimationListener {
    private int startItemPos;
    private int lastItemPos;
    private boolean isExpandAnimation;
    private ArrayList<View> viewsToAnimate;
    private ArrayList<Integer> heightToAnimate;
    private WeakReference<SKRecyclerView> recyclerViewRef;
    private WeakReference<FeedRecyclerViewAdapter> adapterRef;

    // scroll animation
    private int previousScrollPosition;
    private int scrollAmount;
    private boolean shouldScrollAfterAnimation;

    public ExpandCollapseAnimationController(SKRecyclerView recyclerView, FeedRecyclerViewAdapter adapter) {
        this.viewsToAnimate = new ArrayList<View>();
        this.heightToAnimate = new ArrayList<Integer>();
        this.shouldScrollAfterAnimation = false;

        this.recyclerViewRef = new WeakReference<SKRecyclerView>(recyclerView);
        this.adapterRef = new WeakReference<FeedRecyclerViewAdapter>(adapter);

        setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        SKRecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView != null) {

            if (this.isExpandAnimation) {
                expand(recyclerView, interpolatedTime);
            } else {
                collapse(interpolatedTime);
            }

            recyclerView.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    // call this function to start the view animation
    public void startAnimation(int startItemPos, int lastItemPos, int durationInMs, boolean isExpandAnimation) {
        this.startItemPos = startItemPos;
        this.lastItemPos = lastItemPos;
        this.isExpandAnimation = isExpandAnimation;

        setDuration(durationInMs);

        measureViewsToAnimate();

        // refresh the items of the range that are not animated
        if (!this.isExpandAnimation || this.shouldScrollAfterAnimation) {
            FeedRecyclerViewAdapter adapter = this.adapterRef.get();

            if (adapter != null) {
                // Items outside the measured visible views are not animated, so they are redrawn
                // directly. For example, start 3, last 9 and 4 measured views gives a change of
                // positions 7 to 9. Items of the range above the screen are redrawn as well.
                SKRecyclerView listView = this.recyclerViewRef.get();
                int firstAnimatedPosition = listView != null
                        ? Math.min(Math.max(startItemPos, listView.findFirstVisibleItemPosition()), lastItemPos + 1)
                        : startItemPos;
                if (firstAnimatedPosition > startItemPos) {
                    adapter.notifyItemRangeChanged(startItemPos, firstAnimatedPosition - startItemPos);
                }
                int hiddenTileStartPosition = firstAnimatedPosition + this.viewsToAnimate.size();
                adapter.notifyItemRangeChanged(hiddenTileStartPosition, lastItemPos - hiddenTileStartPosition + 1);
            }
        }

        SKRecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView != null) {
            if (this.shouldScrollAfterAnimation) {
                // smooth scroll to the position right before the first item of the range instead of animating
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        SKRecyclerView recyclerView = ExpandCollapseAnimationController.this.recyclerViewRef.get();
                        if (recyclerView != null) {
                            // Targets the item before the range, which is the header when one
                            // exists. A startItemPos of 0 gives -1.
                            recyclerView.smoothScrollToPosition(ExpandCollapseAnimationController.this.startItemPos - 1);
                        }
                    }
                });
            } else {
                // The recycler view runs this animation, so applyTransformation resizes the items
                // every frame.
                recyclerView.startAnimation(this);
            }
        }
    }

    private void measureViewsToAnimate() {
        // clear data before re-calculating
        this.viewsToAnimate.clear();
        this.heightToAnimate.clear();
        this.scrollAmount = 0;
        this.previousScrollPosition = 0;
        this.shouldScrollAfterAnimation = false;

        SKRecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView != null) {
            int firstVisibleItemPos = recyclerView.findFirstVisibleItemPosition();
            int lastVisibleItemPos = recyclerView.findLastVisibleItemPosition();
            // Only the part of the range that is on screen has child views that can be measured.
            int loopStart = Math.max(this.startItemPos, firstVisibleItemPos);
            int loopEnd = Math.min(this.lastItemPos, lastVisibleItemPos);

            // When expanding a range that reaches past the last visible position, the list is scrolled
            // instead of animated. Otherwise the visible views of the range are measured, and when expanding,
            // the list scrolls by as much as the expanded views overflow the space below the header,
            // limited by the space above it.
            this.shouldScrollAfterAnimation = lastItemPos > lastVisibleItemPos && this.isExpandAnimation;
            if (!this.shouldScrollAfterAnimation) {
                int sumOfHeightToAnimate = 0;
                for (int idx = loopStart; idx <= loopEnd; idx++) {
                    // The child index is relative to the first visible item, because the recycler
                    // view only holds on-screen children.
                    View itemView = recyclerView.getChildAt(idx - firstVisibleItemPos);
                    if (itemView != null) {
                        if (this.isExpandAnimation) {
                            // Starting at height 1 keeps the item from showing full size before
                            // the first frame. A height of 0 may leave it unlaid out.
                            itemView.getLayoutParams().height = 1;
                            // Measuring at the list width with an unspecified height yields the
                            // content height. That height is the target size.
                            itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        }

                        this.heightToAnimate.add(itemView.getMeasuredHeight());
                        this.viewsToAnimate.add(itemView);
                        sumOfHeightToAnimate += itemView.getMeasuredHeight();
                    }
                }

                if (this.isExpandAnimation) {
                    // The item right before the animated range, usually the header.
                    View maybeHeaderView = recyclerView.getChildAt(this.startItemPos - firstVisibleItemPos - 1);
                    if (maybeHeaderView != null) {
                        int scrollableSpaceTop = maybeHeaderView.getTop();
                        int scrollableSpaceBottom = recyclerView.getHeight() - maybeHeaderView.getBottom();
                        if (sumOfHeightToAnimate > scrollableSpaceBottom) {
                            // For example, 300 px of expansion with 200 px below the header needs
                            // a 100 px scroll. The scroll is capped at the header's top so the
                            // header never leaves the screen.
                            this.scrollAmount = Math.min(scrollableSpaceTop, sumOfHeightToAnimate - scrollableSpaceBottom);
                        }
                    }
                }
            }
        }
    }

    private void expand(SKRecyclerView recyclerView, float interpolatedTime) {
        // Change the height of the affected views respectively based on the time passed.
        for (int idx = 0; idx < this.viewsToAnimate.size(); idx++) {
            View view = this.viewsToAnimate.get(idx);
            // The minimum of 1 keeps the view from collapsing to 0 while it expands.
            int height = Math.max(1, (int) (this.heightToAnimate.get(idx).intValue() * interpolatedTime));
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // On the last frame WRAP_CONTENT replaces the fixed height so later content changes
            // can resize the item.
            layoutParams.height = interpolatedTime == 1.0f ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        }

        // Scroll as the view expands as needed
        if (this.scrollAmount > 0) {
            int newScrollPosition = (int)(this.scrollAmount * interpolatedTime);
            // scrollBy takes a delta, so only the increase since the previous frame is applied.
            recyclerView.scrollBy(0, newScrollPosition - this.previousScrollPosition);
            this.previousScrollPosition = newScrollPosition;
        }
    }

    private void collapse(float interpolatedTime) {
        // Change the height of the affected views respectively based on the time passed.
        for (int idx = 0; idx < this.viewsToAnimate.size(); idx++) {
            View view = this.viewsToAnimate.get(idx);
            int initialHeight = this.heightToAnimate.get(idx).intValue();
            // Setting exactly 0 on the final frame avoids a rounding leftover.
            if (interpolatedTime == 1.0f) {
                view.getLayoutParams().height = 0;
            } else {
                view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        FeedRecyclerViewAdapter adapter = this.adapterRef.get();
        SKRecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView != null && adapter != null) {
            int lastVisibleItemPos = recyclerView.findLastVisibleItemPosition();
            if (this.lastItemPos > lastVisibleItemPos) {
                // Items beyond the screen were never animated and are refreshed when the animation
                // ends.
                adapter.notifyItemRangeChanged(lastVisibleItemPos + 1, this.lastItemPos - lastVisibleItemPos);
            }
        }

        // Releases the view references held in the list. Heights are cleared on the next measure.
        this.viewsToAnimate.clear();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
