package com.rallelio.sdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;

import com.rallelio.sdk.internal.browser.CachedBrowserState;
import com.rallelio.sdk.internal.core.ApplicationHooks;
import com.rallelio.sdk.internal.events.EventTracker;
import com.rallelio.sdk.internal.functional.Pair;
import com.rallelio.sdk.internal.models.BrowserTabsWhitelist;
import com.rallelio.sdk.internal.purchasepath.CheckoutManager;
import com.rallelio.sdk.internal.util.ButtonLog;
import com.rallelio.sdk.internal.views.BrowserTabsBar;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The BrowserTabsManager allows for {@link BrowserTabsBar}s to be shown over the screens provided
 * via the {@link #setWhitelist(BrowserTabsWhitelist)} method.  This manager is responsible for
 * monitoring the UI to show the tabs.  This also provides the interface to modify how many tabs will
 * be intended to be shown on the current Activity/context.
 */
public class BrowserTabsManager implements ApplicationHooks.OnApplicationEvent {

    private static final String TAG = "BrowserTabsManager";

    private final ApplicationHooks applicationHooks;
    private final ButtonRepository repository;
    private final EventTracker eventTracker;
    private @Nullable BrowserTabsWhitelist whitelist;

    private Map<String, Integer> screenToTabsMap = new HashMap<>();

    public BrowserTabsManager(ApplicationHooks applicationHooks,
                              ButtonRepository repository,
                              EventTracker eventTracker) {
        this.applicationHooks = applicationHooks;
        this.repository = repository;
        this.eventTracker = eventTracker;
    }

    public void disableTabs() {
        ButtonLog.verbose(TAG, "Disabling Browser Tabs");
        applicationHooks.getObservable().unsubscribe(BrowserTabsManager.this);
    }

    public void enableTabs() {
        ButtonLog.verbose(TAG, "Enabling Browser Tabs");
        // A weak subscription means this manager receives events only while something else keeps a
        // strong reference to it.
        applicationHooks.getObservable().subscribeWeak(BrowserTabsManager.this);
    }

    @Override
    public void onIntent(@NonNull Intent intent) {
        // noop
    }

    @Override
    public void onForegrounded(boolean resumingActivity) {
        final Activity activity = applicationHooks.getLastForegroundedActivity();
        if (activity == null) {
            ButtonLog.warn(TAG, "Cannot show tabs! Unable to access foreground Activity");
            return;
        }

        if (whitelist == null) {
            ButtonLog.warn(TAG, "No screen whitelist provided! Will not show tabs");
            return;
        }

        final String screenName = activity.getClass().getSimpleName();
        if (!whitelist.isScreenInWhitelist(screenName)) {
            ButtonLog.verboseFormat(TAG, "Will not show tabs! Activity [%s] is not in whitelist", screenName);
            return;
        }

        // The map is keyed by the Activity's simple class name, so every instance of a screen
        // shares one generated view id. When no id is stored yet, 0 is passed as the id to look
        // up, so the new-bar path below is taken.
        Integer tabsViewId = screenToTabsMap.get(screenName);
        // A bar that is still attached is reused and only its tabs are refreshed, so repeated
        // foregrounding never stacks duplicate bars.
        View v = activity.findViewById(tabsViewId != null ? tabsViewId : 0);
        if (v != null) {
            // The cast assumes the stored id still belongs to a BrowserTabsBar in this Activity's
            // hierarchy.
            BrowserTabsBar tabsBar = (BrowserTabsBar) v;
            tabsBar.setTabs(repository.getCachedBrowserStates());
            return;
        }

        final BrowserTabsBar tabsBar = new BrowserTabsBar(activity.getApplicationContext(), repository);
        tabsBar.setTabs(repository.getCachedBrowserStates());
        tabsBar.setListener(new BrowserTabsBar.OnTabClickedListener() {
            @Override
            public void onTabClicked(View from, final CachedBrowserState state) {
                // The application context is used to build the intent, while the start goes
                // through the Activity so the animation options apply.
                final Intent intent = WebViewActivity.createIntent(activity.getApplicationContext(), state.getApp(), state.getMetaInfo(), state.getLink(), true);
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight());
                activity.startActivity(intent, options.toBundle());

                eventTracker.trackEventWithPromotionSourceToken(
                        "btn:webview-resume",
                        state.getMetaInfo().getSourceToken(),
                        new Pair<String, Object>("url", state.getLastOpenedUrl()),
                        new Pair<String, Object>("checkout_extension", CheckoutManager.getInstance().hasExtension()),
                        new Pair<String, Object>("is_unsupported_partner_url", state.getMetaInfo().isUnsupportedUrl())
                );
            }

            @Override
            public void onTabClosed(CachedBrowserState state) {
                // The bar is refreshed from the repository after removal, so the tab count
                // reported below reflects the new list.
                repository.removeBrowserState(state);
                List<CachedBrowserState> newList = repository.getCachedBrowserStates();
                tabsBar.setTabs(newList);

                eventTracker.trackEventWithPromotionSourceToken(
                        "btn:tab-dismiss",
                        state.getMetaInfo().getSourceToken(),
                        new Pair<String, Object>("url", state.getLastOpenedUrl()),
                        new Pair<String, Object>("browser_tabs_count", newList.size()),
                        new Pair<String, Object>("browser_tabs_limit", repository.getBrowserStateLimit())
                );
            }
        });

        // A margin of 0 leaves the bar's own default margin in place rather than forcing it to
        // zero.
        int bottomMargin = whitelist.getBottomMarginForScreen(screenName);
        if (bottomMargin != 0) {
            tabsBar.setBottomMargin(bottomMargin);
        }
        // The bar is added to the content frame, not the whole window, so the bottom margin is
        // measured from the bottom of the app's content area.
        final ViewGroup decorView = activity.findViewById(android.R.id.content);
        decorView.addView(tabsBar);
        // The id is set only after the bar is attached, then recorded so the next foreground of
        // this screen can find the bar with findViewById.
        tabsBar.setId(View.generateViewId());
        screenToTabsMap.put(screenName, tabsBar.getId());
    }

    /**
     * Sets the Browser Tab limit to be shown across all whitelisted screens.
     *
     * The Browser Tab limit is stored in the repository and the tabs of the current screen are
     * refreshed afterwards.
     *
     * @param tabLimit The new Browser Tab limit.
     */
    public void setTabLimit(int tabLimit) {
        ButtonLog.verboseFormat(TAG, "Setting Browser Tab limit to %d tabs", tabLimit);
        repository.setBrowserStateLimit(tabLimit);
        // Calling this reuses the foreground path to redraw the current screen, so it has the same
        // early exits: no Activity, no whitelist, or a screen not in the whitelist.
        onForegrounded(false);
    }

    /**
     * Set the whitelist mapping of Activity/Screen names to margins.
     *
     * The Screen to margins whitelist provides a mapping of whitelisted Screen names that Button should
     * display the Browser Tab UI.  The margin defines the bottom margin the tabs should be placed
     * as a distance above the bottom of the provided screen.
     *
     * @param whitelist whitelist of screen names with tab margins
     */
    public void setWhitelist(BrowserTabsWhitelist whitelist) {
        // Calling toString here means a null whitelist throws before it is stored.
        ButtonLog.verboseFormat(TAG, "Setting Browser Tab whitelist: %s", whitelist.toString());
        this.whitelist = whitelist;
    }

}
