package com.melmetro.app.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that a ViewPager's page changes run through, so that every scroll takes the given fixed
 * duration instead of the one the pager computes from the distance.
 */
public class ViewPagerScroller extends Scroller {

    private final int duration;

    public ViewPagerScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    public ViewPagerScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
