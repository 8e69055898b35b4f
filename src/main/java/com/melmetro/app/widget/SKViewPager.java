/*
 * Adds a touch switch and single-step page moves to a ViewPager, and can swap in its own scroller
 * through reflection. Touch events reach the superclass only while pagingEnabled is true.
 * Otherwise swipes are ignored, and only code can change the page.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;


import java.lang.reflect.Field;

public class SKViewPager extends ViewPager {
    
    public Field scrollerField = null;
    public ViewPagerScroller scroller = null;
    
    /**
     * Starts as false, so a new pager ignores touch until setPagingEnabled(true) is called.
     */
    public boolean pagingEnabled;
    
    public SKViewPager(Context context) {
        super(context);
    }
    
    public SKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void scrollToPreviousPage() {
        int curPage = getCurrentItem();
        // On page 0 nothing happens, and no layout is requested.
        if(curPage > 0) {
            setCurrentItem(curPage - 1);
            requestLayout();
        }
    }
    
    public void scrollToNextPage() {
        int curPage = getCurrentItem();
        // Bounded by the adapter count, so it moves whenever the adapter has a later page.
        if(getAdapter() != null && curPage < getAdapter().getCount() - 1) {
            setCurrentItem(curPage + 1);
            requestLayout();
        }
    }
    
    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        // If the superclass intercept logic throws an IllegalArgumentException, the trace is
        // printed and the event is not intercepted.
        try {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            return super.onTouchEvent(ev);
        }
        
        return false;
    }
    
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
    
    public void setViewPagerScrollerDelay(int duration) {
        try {
            // Only the first call installs a scroller. Once scrollerField is set, later calls
            // return at once, so a second call with another duration has no effect.
            if (this.scrollerField == null) {
                // Reaches the superclass scroller field by the name "mScroller"; if no such field exists,
                // the NoSuchFieldException is swallowed below.
                scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);

                scroller = new ViewPagerScroller(getContext(), duration);
                // If any of the caught exceptions occurs, this assignment never runs. The pager
                // then keeps its existing scroller, and no error is reported.
                scrollerField.set(this, scroller);
            }
        }
        catch (SecurityException e) {
        }
        catch (IllegalArgumentException e) {
        }
        catch (IllegalAccessException e) {
        }
        catch (NoSuchFieldException e) {
        }
    }
}
