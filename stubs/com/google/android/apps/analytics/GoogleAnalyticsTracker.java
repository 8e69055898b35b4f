// Stand-in for the old Google Analytics for Android tracker (com.google.android.apps.analytics),
// which no registry serves: it keeps the tracked page views in memory and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> pendingPageViews = new ArrayList<>();
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /** Starts a tracking session for the account. */
    public synchronized void start(String accountId, Context context) {
        this.accountId = accountId;
    }

    public synchronized void trackPageView(String page) {
        if (accountId != null) {
            pendingPageViews.add(page);
        }
    }

    /** Hands the pending page views on; with no analytics service here, they are dropped. */
    public synchronized boolean dispatch() {
        boolean had = !pendingPageViews.isEmpty();
        pendingPageViews.clear();
        return had;
    }

    public synchronized void stop() {
        dispatch();
        accountId = null;
    }
}
