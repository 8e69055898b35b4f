/*
 * A ViewPager that can advance its pages on a timer, wrapping from the last page to the first, and
 * that can change its page animation by swapping in a ViewPagerScroller through reflection. One
 * Handler posts AutoScrollRunnable after delayMillis, and each run reposts it. shouldScroll and
 * pauseScroll record whether auto-scroll is on and whether it is paused, so pause, resume and
 * window attach and detach can cancel and repost the same runnable. A user drag or lift ends
 * auto-scroll and reinstalls a scroller with DEFAULT_DURATION.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

public class AutoScrollableViewPager extends ViewPager {
    private static final int DEFAULT_DURATION = 250;

    private final Handler handler = new Handler();
    private Field mScroller = null;
    private ViewPagerScroller scroller = null;
    private int delayMillis;
    private AutoScrollRunnable autoScrollRunnable;
    private boolean shouldScroll = false;
    private boolean pauseScroll = false;

    public AutoScrollableViewPager(Context context) { super(context); }
    public AutoScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The reflection runs only while mScroller is null, so only the first call sets the duration
     * and later calls change nothing. If the reflection fails, the pager keeps its own scroller.
     */
    public void setViewPagerScrollerDelay(int duration) {
        if (mScroller == null) {
            try {
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                scroller = new ViewPagerScroller(getContext(), duration);
                mScroller.set(this, scroller);
            } catch (SecurityException e) {

            } catch (NoSuchFieldException e) {

            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pager must sit directly inside a RelativeLayout, or this cast throws. Asking the
        // parent not to intercept keeps the touch stream with the pager.
        RelativeLayout parent = (RelativeLayout) getParent();
        parent.requestDisallowInterceptTouchEvent(true);
        // Any move or lift while auto-scroll is set up cancels it; only another startAutoScroll
        // call restarts it.
        if(ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            if(autoScrollRunnable != null) {
                handler.removeCallbacks(autoScrollRunnable);
                autoScrollRunnable = null;
                shouldScroll = false;
                // Restore the default scroll speed once the user takes over
                if (mScroller != null) {
                    try {
                        mScroller.setAccessible(true);
                        scroller = new ViewPagerScroller(getContext(), DEFAULT_DURATION);
                        mScroller.set(this, scroller);
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void startAutoScroll(int delay) {
        delayMillis = delay;
        // The same runnable is reused, so removeCallbacks in pause and detach reaches its pending
        // posts.
        if (autoScrollRunnable == null) {
            autoScrollRunnable = new AutoScrollRunnable();
        }
        shouldScroll = true;
        pauseScroll = false;
        handler.postDelayed(autoScrollRunnable, delay);
    }

    public void pauseAutoScroll() {
        if(shouldScroll) {
            pauseScroll = true;
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    public void resumeAutoScroll() {
        // This acts only after a pause made while auto-scroll was on. The wait starts again from
        // the full delay, not from the time that was left.
        if(shouldScroll && pauseScroll) {
            handler.postDelayed(autoScrollRunnable, delayMillis);
            pauseScroll = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-scroll that is on and not paused restarts on reattach. Removing the runnable first
        // leaves just one pending post.
        if (autoScrollRunnable != null && shouldScroll && !pauseScroll) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, delayMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoScrollRunnable != null) {
            // Only pending posts are dropped. The flags are kept, so onAttachedToWindow can
            // restart the auto-scroll.
            handler.removeCallbacks(autoScrollRunnable);
        }
        super.onDetachedFromWindow();
    }

    private class AutoScrollRunnable implements Runnable {
        @Override
        public void run() {
            PagerAdapter adapter = AutoScrollableViewPager.this.getAdapter();
            if (adapter != null) {
                int numItems = adapter.getCount();
                if (numItems > 0) {
                    // For example, with 3 pages and page 2 showing, (2 + 1) % 3 gives 0 and the
                    // pager animates back to the first page. With no adapter or no pages the
                    // runnable does not repost, so auto-scroll stops.
                    setCurrentItem((getCurrentItem() + 1) % numItems, true);
                    handler.postDelayed(this, delayMillis);
                }
            }
        }
    }
}
