/*
 * Base class for pages hosted by ViewPagerAdapter: subclasses supply the layout, adapter creation
 * and per-inflation view setup. createViewPage builds the tracker and adapter only while the
 * adapter is null, then runs setupPageView on every inflation. onPageSelected logs the page view
 * and starts tracking, and onHidePage stops tracking.
 */
package com.melmetro.app.viewPager;

import android.view.LayoutInflater;
import android.view.View;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.PageConstraintTracker;
import com.melmetro.app.logging.UserEventLogger;

public abstract class ViewPage {

    protected UserEventLogger eventLogger;
    protected ViewPagerFeedRecyclerViewAdapter adapter;
    protected int totalNumPages;
    protected PageConstraintTracker simpleUserEventCoordinator;

    public abstract int getLayout();
    public abstract void createAdapter(View mainView);
    public abstract void setupPageView(View mainView);
    public abstract void destroy();
    public abstract SKAPI.ClientLogRecord getPageViewClientLogRecord();
    public abstract void onPageRemoved();

    public View createViewPage(LayoutInflater inflater) {
        View mainView = inflater.inflate(getLayout(), null);
        // The adapter outlives inflated views, so a reinflated page reuses it and only
        // setupPageView runs again.
        if (adapter == null) {
            simpleUserEventCoordinator = new PageConstraintTracker();
            createAdapter(mainView);
        }
        setupPageView(mainView);
        return mainView;
    }

    public void onHidePage() {
        simpleUserEventCoordinator.onTrackingStop();
    }

    public void onPageSelected() {
        eventLogger.detectedEvent(getPageViewClientLogRecord());
        simpleUserEventCoordinator.onTrackingStart();
    }
}
