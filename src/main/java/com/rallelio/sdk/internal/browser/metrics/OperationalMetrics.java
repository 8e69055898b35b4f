package com.rallelio.sdk.internal.browser.metrics;

import androidx.annotation.Nullable;

/**
 * Counters of a browsing session: the current and previous URL with how each matched, and the
 * touches on the previous page and in all.
 */
public class OperationalMetrics {

    @Nullable private String url;
    @Nullable private String currentMatchType;
    @Nullable private String previousUrl;
    @Nullable private String previousMatchType;
    private int previousTouchCount;
    private int currentTouchCount;
    private int totalTouchCount;

    /**
     * A new page: the current one becomes the previous one.
     */
    public void onPage(String url, String matchType) {
        previousUrl = this.url;
        previousMatchType = currentMatchType;
        previousTouchCount = currentTouchCount;
        this.url = url;
        this.currentMatchType = matchType;
        currentTouchCount = 0;
    }

    public void onTouch() {
        currentTouchCount++;
        totalTouchCount++;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getCurrentMatchType() {
        return currentMatchType;
    }

    @Nullable
    public String getPreviousUrl() {
        return previousUrl;
    }

    @Nullable
    public String getPreviousMatchType() {
        return previousMatchType;
    }

    public int getPreviousTouchCount() {
        return previousTouchCount;
    }

    public int getTotalTouchCount() {
        return totalTouchCount;
    }
}
