/*
 * Supplies ViewPage pages to a ViewPager from a list of ViewPageInfo, creating each page on first
 * use and caching it by position, so its adapter and saved state outlive destroyed views.
 * instantiateItem reuses or creates the page, inflates a view through createViewPage and tags it
 * with its position; destroyItem calls the page's onPageRemoved. setPrimaryItem tracks the current
 * page, hiding and removing the previous one before selecting the new one, which starts and stops
 * its logging and notification handling. destroy tears down every cached page.
 */
package com.melmetro.app.viewPager;

import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * The only type createPageForType recognizes; any other type yields a null page.
     */
    public static final int DEAL_DETAILS_VIEW_PAGE_TYPE = 1;

    private LayoutInflater inflater;
    private ArrayList<ViewPageInfo> viewPageInfos;
    private ArrayList<ViewPage> viewPages;
    private ScreenGlobals screenGlobals;
    private WeakReference<AppScreen> appScreenWeakReference;
    private UserEventLogger eventLogger;
    private ViewPage currentViewPage;

    public ViewPagerAdapter(ScreenGlobals screenGlobals, AppScreen appScreen, LayoutInflater inflater, UserEventLogger eventLogger) {
        this.screenGlobals = screenGlobals;
        this.appScreenWeakReference = new WeakReference<AppScreen>(appScreen);
        this.inflater = inflater;
        this.eventLogger = eventLogger;
        this.viewPageInfos = new ArrayList<>();
        this.viewPages = new ArrayList<>();
    }

    /**
     * Cleanup created pages
     */
    public void destroy() {
        for (ViewPage page : viewPages) {
            if (page != null) {
                page.destroy();
            }
        }
        currentViewPage = null;
    }

    public void setPageInfos(ArrayList<ViewPageInfo> viewPageInfos) {
        this.viewPageInfos = viewPageInfos;
        // notifyDataSetChanged makes the pager query getCount again for the new list.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPage page;
        // Pages are cached at their own position; slots not yet created are held as null.
        if (position < viewPages.size() && viewPages.get(position) != null) {
            page = viewPages.get(position);
        } else {
            page = createPageForType(viewPageInfos.get(position));
            // Pads with nulls up to the position. For example, position 3 on an empty list adds
            // four nulls and then stores the page at index 3.
            while (viewPages.size() <= position) {
                viewPages.add(null);
            }
            viewPages.set(position, page);
        }

        // A fresh view is inflated on each call, while the page's adapter is created only on the
        // first one.
        View mainView = page.createViewPage(inflater);
        mainView.setTag(position);
        container.addView(mainView);
        return mainView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        viewPages.get(position).onPageRemoved();
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewPageInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private ViewPage createPageForType(ViewPageInfo viewPageInfo) {
        ViewPage page;
        switch (viewPageInfo.type) {
            case DEAL_DETAILS_VIEW_PAGE_TYPE:
                // The page count at creation time is passed as the total shown by the page.
                page = new DealDetailsViewPage(appScreenWeakReference.get().getContext(), screenGlobals, appScreenWeakReference.get(), eventLogger, viewPageInfo, getCount());
                break;
            default:
                page = null;
        }
        return page;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // If a new page is getting activated, update the user event coordinators
        if (viewPages.size() == 0 || currentViewPage == viewPages.get(position)) {
            return;
        }
        if (currentViewPage != null) {
            currentViewPage.onHidePage();
            // For a DealDetailsViewPage this also saves the scroll state and drops its
            // notification observer.
            currentViewPage.onPageRemoved();
        }
        ViewPage nextCurrentPage = viewPages.get(position);
        if (nextCurrentPage != null) {
            nextCurrentPage.onPageSelected();
            currentViewPage = nextCurrentPage;
        }
    }

    /**
     * type selects the page class in createPageForType; position and deal are read by
     * DealDetailsViewPage for tiles, requests and logging.
     */
    public static class ViewPageInfo {
        public Integer type;
        public Integer position;
        public SKAPI.Deal deal;
    }
}
