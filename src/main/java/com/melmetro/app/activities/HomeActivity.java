/*
 * Runs the main home screen: a toolbar with a navigation drawer toggle, a profile thumbnail and a
 * kicks counter, above a swipeable pager of tab screens built by TabFragmentPagerAdapter from
 * HomeTabBarConfig. Navigation requests for screens that this activity owns switch tabs, and other
 * requests are forwarded to the activity that owns the screen. Lifecycle and drawer callbacks pass
 * screenWillShow/DidShow and screenWillHide/DidHide on to the current tab screen. Notification
 * center events cover authentication failure, profile changes and UI flag reloads. On resume, a
 * user with no account is sent to the login picker; otherwise a pending push, a launch URI or a
 * launch SK link is dispatched.
 */
package com.melmetro.app.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.TabFragmentPagerAdapter;
import com.melmetro.app.application.AppLaunchController;
import com.melmetro.app.application.AppLaunchState;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKUrlTranslator;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.deals.AggregateDealsScreen;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.mivaNia.MivaNiaScreen;
import com.melmetro.app.leftnav.NavigationDrawerAdapter;
import com.melmetro.app.logging.SimpleUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.saves.SavesScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.store.StoresScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.view.TabViewPager;
import app.dialog.FontCache;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags;

public class HomeActivity extends BaseActivity implements INotificationObserver, IImageCallback {

    @Override
    protected boolean showDefaultActivityView() {
        return false;
    }

    /**
     * Does nothing here, because the tab pager adapter decides which screens are shown.
     */
    @Override
    public void setRootScreenForCurrentActivity(Class<? extends AppScreen> rootScreenClass,
            Map<String, String> params) {
    }

    /**
     * May return null when the adapter has no current screen, so every caller in this class checks
     * for null.
     */
    @Override
    public AppScreen getTopScreen() {
        return tabsPagerAdapter.getCurrentScreen();
    }

    /**
     * A null identifier returns false without navigating. When the target is the MivaNia screen, a
     * slide-in-from-top transition is played and resumeFromMivaNia is set, so handleOnResume plays
     * the matching slide-out when the user comes back.
     */
    @Override
    public boolean goToScreenForPageIdentifierV2(PageIdentifierV2 pageIdentifierV2) {
        boolean handled;
        if (pageIdentifierV2 == null) {
            handled = false;
        } else {
            handled = true;
            super.goToScreenForPageIdentifierV2(pageIdentifierV2);
            if (pageIdentifierV2.getScreenKey().equals(ScreenInfo.getInstance().keyForClass(MivaNiaScreen.class))) {
                overridePendingTransition(R.anim.slide_in_top, R.anim.no_anim);
                resumeFromMivaNia = true;
            }
        }
        return handled;
    }

    /**
     * Asks SKUrlTranslator which activity owns the screen key. If that is not HomeActivity, the
     * request is rebuilt with that activity and passed to goToScreenForPageIdentifierV2. Otherwise
     * the matching tab is selected with the request's params. Always reports the request as
     * handled.
     */
    @Override
    protected boolean goToScreenInCurrentActivity(PageIdentifierV2 pageIdentifierV2) {
        final Class<? extends BaseActivity> activityClass = SKUrlTranslator.getActivityForSKUrl(
                "top", pageIdentifierV2.getScreenKey(), this.getClass());
        Class<? extends AppScreen> screenClass = ScreenInfo.getInstance().classForKey(pageIdentifierV2.getScreenKey());
        if (activityClass != HomeActivity.class) {
            PageIdentifierV2 pageIdentifier = new PageIdentifierV2(activityClass, screenClass,
                    pageIdentifierV2.getParams());
            goToScreenForPageIdentifierV2(pageIdentifier);
        } else {
            tabsPagerAdapter.setCurrentTab(tabLayout, tabsPager, screenClass, pageIdentifierV2.getParams());
        }
        return true;
    }

    private ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerAdapter navigationDrawerAdapter;
    private URLDispatcher urlDispatcher;
    private DrawerLayout navigationDrawer;
    /**
     * Thumbnail URL that was last applied or fetched; maybeRefreshProfileThumbnail compares
     * against it to skip reloading the same photo.
     */
    private String profileImageUrl;
    /**
     * Built on first use by getPlaceholderDrawable and reused after that.
     */
    private BitmapDrawable placeHolderDrawable;
    private KicksCounterController kicksCounterController;
    private TabViewPager tabsPager;
    private TabLayout tabLayout;
    private TabFragmentPagerAdapter tabsPagerAdapter;

    /**
     * Tab title size in sp, applied by changeTabsFont only when there are more than three tabs.
     */
    private final float TAB_TITLE_FONT_SIZE_MORE_TABS = 11;
    // whether the launch SK link has already been handled by this activity
    private boolean handledLaunchSkLink = false;
    /**
     * Set when the MivaNia screen is opened and cleared on the next resume after its exit
     * animation has played.
     */
    private boolean resumeFromMivaNia = false;

    /**
     * Size in dp. getPlaceholderDrawable multiplies it by the display density, for example 36 ×
     * 2.0 = 72 pixels.
     */
    private final static int PROFILE_PHOTO_DIAMETER = 36;

    /**
     * The steps run in order: the layout must be set before any findViewById call, and
     * urlDispatcher must exist before the drawer toggle and the kicks counter controller start
     * using it.
     */
    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        setContentView(R.layout.home_activity);

        urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Enable the Up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(null);
        }

        navigationDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);

        // This logger records drawer show and hide events, and it is also given to the kicks
        // counter controller.
        final UserEventLogger navigationDrawerUserEventLogger = new UserEventLogger(screenGlobals.logger,
                screenGlobals.clientFlagsManager, screenGlobals.deviceInfo, moatFactory, screenGlobals.userAccount,
                screenGlobals.screenTransitionPerformanceLogger, screenGlobals.screenUIPerformanceLogger,
                59, null, null);
        navigationDrawerUserEventLogger.setSingleUserEventCoordinator(new SimpleUserEventCoordinator());

        navigationDrawerAdapter = new NavigationDrawerAdapter(this, navigationDrawer, drawerList, screenGlobals,
                navigationDrawerUserEventLogger);

        drawerList.setAdapter(navigationDrawerAdapter);
        drawerToggle = new ActionBarDrawerToggle(this, navigationDrawer, toolbar, R.string.left_nav_drawer_open,
                R.string.left_nav_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                navigationDrawerUserEventLogger.detectedHidePage();
                // if there is a saved URL, then open it. Otherwise notify the current screen to
                // screenWillShow() so that it can refresh data properly.
                if (navigationDrawer.getTag() != null) {
                    // A URL stored on the drawer's tag is dispatched only after the drawer has
                    // finished closing, and then cleared. With no URL, the top screen is told it
                    // is showing again, because opening the drawer told it that it was hidden.
                    urlDispatcher.dispatchURL((String) navigationDrawer.getTag());
                    navigationDrawer.setTag(null);
                } else {
                    AppScreen topScreen = getTopScreen();
                    if (topScreen != null) {
                        topScreen.screenWillShow();
                        topScreen.screenDidShow();
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Fetches the drawer rows each time it opens, then marks the top screen as hidden
                // to mirror onDrawerClosed.
                screenGlobals.navigationBarDataSource.fetchNavigationRows();
                AppScreen topScreen = getTopScreen();
                if (topScreen != null) {
                    topScreen.screenWillHide();
                    topScreen.screenDidHide();
                }
                navigationDrawerUserEventLogger.detectedShowPage();
            }
        };

        // Runs after setSupportActionBar, because the thumbnail is set as the action bar's
        // home-as-up indicator.
        maybeRefreshProfileThumbnail();

        navigationDrawer.setDrawerListener(drawerToggle);

        View kicksCounterView = toolbar.findViewById(R.id.kicks_counter);
        kicksCounterController = new KicksCounterController(screenGlobals.appPrefs, screenGlobals.profileInfo,
                screenGlobals.profilePoints, screenGlobals.rewardsDataController, screenGlobals.notificationCenter,
                screenGlobals.clientFlagsManager, urlDispatcher, navigationDrawerUserEventLogger, kicksCounterView);

        tabsPager = (TabViewPager) findViewById(R.id.tabs_pager);
        tabsPagerAdapter = new TabFragmentPagerAdapter(this, getSupportFragmentManager(), moatFactory, screenGlobals,
                HomeActivity.class, null, HomeTabBarConfig.class);
        // When the visible tab changes, the kicks counter starts logging through the new screen's
        // event logger.
        tabsPagerAdapter.setOnTabScreenChangedListener(new TabFragmentPagerAdapter.OnTabScreenChangedListener() {
            @Override
            public void onTabScreenChanged(AppScreen tabcreen) {
                kicksCounterController.setEventLogger(tabcreen.eventLogger);
            }
        });
        tabsPager.setAdapter(tabsPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        // Needs tabsPager to have its adapter and tabLayout to be assigned before it runs.
        setupTabLayout();

        // Every observer added here is removed by the single removeObserver(this) call in
        // handleOnDestroy.
        screenGlobals.notificationCenter.addObserver(this, "APIManagerAuthenticationFailedEvent");
        screenGlobals.notificationCenter.addObserver(this, "ProfilePhotoUpdateSuccessEvent");
        screenGlobals.notificationCenter.addObserver(this, "ProfileInfoUpdatedEvent");
        screenGlobals.notificationCenter.addObserver(this, "ClientAppUIFlagsUpdated");
        screenGlobals.gcmLifeCycle.register();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When this activity is reused for a new intent, a "page_identifier" extra is routed
        // within this activity; intents without that extra are ignored.
        PageIdentifierV2 pageIdentifier = intent.getParcelableExtra(
                "page_identifier");
        if (pageIdentifier != null) {
            goToScreenInCurrentActivity(pageIdentifier);
        }
    }

    @Override
    protected void handleOnDestroy() {
        // Releases the drawer adapter, the kicks counter, the notification observers, any image
        // fetch still pending for this callback, and the tab adapter.
        super.handleOnDestroy();
        navigationDrawerAdapter.destroyAdapter();
        kicksCounterController.destroy();
        screenGlobals.notificationCenter.removeObserver(this);
        screenGlobals.imageManager.cancel(this);
        tabsPagerAdapter.destroy();
    }

    @Override
    protected void handleOnResume() {
        super.handleOnResume();

        // A user with no account goes straight to the login picker, and the top screen is not
        // notified.
        if (!screenGlobals.userAccountDataSource.hasAccount()) {
            launchLoginPicker();
        } else {
            AppScreen topScreen = getTopScreen();
            if (topScreen != null) {
                topScreen.screenWillShow();
                topScreen.screenDidShow();
            }
            kicksCounterController.maybeShowKicksCounterAnimation();
            kicksCounterController.updateMivaNiaBadge();
            maybeHandlePnsOrLaunchScreenSkLink();
        }

        // This exit transition runs whether or not an account exists, and it runs only once for
        // each MivaNia visit.
        if (resumeFromMivaNia) {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_top);
            resumeFromMivaNia = false;
        }
    }

    /**
     * Sources are tried in priority order: a pending push, which plays an alert sound; then the
     * URI the app was launched with, decoded and then reset so it is not dispatched again; then
     * the server's launch-screen SK link. handledLaunchSkLink is set after any branch, so the flag
     * link is considered only on the first resume of this activity. For example, if a push was
     * pending on that first resume, the flag link is never dispatched by this instance.
     */
    private void maybeHandlePnsOrLaunchScreenSkLink() {
        AppLaunchController appLaunchController = screenGlobals.appLaunchController;
        ClientFlagsManager clientFlagsManager = screenGlobals.clientFlagsManager;
        AppLaunchState appLaunchState = appLaunchController.getLaunchState();
        if (appLaunchController.dispatchPendingPush()) {
            // the push notification was handled; just play a sound.
            screenGlobals.soundManager.play(this, R.raw.modern_alert);
        } else if (appLaunchState.getFirstUri() != null) {
            // sk link the app was launched with
            urlDispatcher.dispatchURL(Uri.decode(appLaunchState.getFirstUri().toString()));
            appLaunchState.reset();
        } else if (!handledLaunchSkLink && clientFlagsManager.clientFlags != null) {
            String launchSkLink = clientFlagsManager.clientFlags.launchScreenSkLink;
            urlDispatcher.dispatchURL(launchSkLink);
        }
        // only handle the launch url or SK link once
        handledLaunchSkLink = true;
    }

    @Override
    protected void handleOnPause() {
        // The top screen is told it is hiding before the base pause work runs.
        kicksCounterController.cancelKicksCounterAnimation();
        AppScreen topScreen = getTopScreen();
        if (topScreen != null) {
            topScreen.screenWillHide();
            topScreen.screenDidHide();
        }
        super.handleOnPause();
    }

    /**
     * Links the tabs to the pager, replaces the default tab listener with the logging
     * TabSelectedListener, restyles the titles, and selects the tab named by the flags' override,
     * or "store" if there is none. It runs again after a UI flags reload.
     */
    private void setupTabLayout() {
        tabLayout.setupWithViewPager(tabsPager);
        tabLayout.setOnTabSelectedListener(new TabSelectedListener(tabsPager, tabsPagerAdapter));

        changeTabsFont();
        ClientAppUIFlags clientAppUIFlags = screenGlobals.clientFlagsManager.getClientAppUIFlags();
        String defaultTabContext = (clientAppUIFlags.defaultTabContextOverride != null)
                ? clientAppUIFlags.defaultTabContextOverride : "store";
        tabsPagerAdapter.setCurrentTab(tabLayout, tabsPager, defaultTabContext);
    }

    private void changeTabsFont() {
        // Walks TabLayout's child views: the first child holds one view per tab, and the TextView
        // inside each tab view receives the typeface.
        final ViewGroup slidingTabsGroup = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < slidingTabsGroup.getChildCount(); i++) {
            final ViewGroup tab = (ViewGroup) slidingTabsGroup.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                final View tabViewChild = tab.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    final TextView tabTitle = (TextView) tabViewChild;
                    Typeface typeface = FontCache.getTypeface(this, 8);
                    tabTitle.setTypeface(typeface);

                    // With four or more tabs the titles shrink to 11sp so that they fit.
                    if (tabLayout.getTabCount() > 3) {
                        tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TITLE_FONT_SIZE_MORE_TABS);
                    }
                }
            }
        }
    }

    /**
     * Lets screens turn swipe paging between tabs on or off.
     */
    public void setTabSwipeable(boolean isSwipeable) {
        tabsPager.setSwipeable(isSwipeable);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after any state restore, so the drawer indicator matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.home_activity_action_buttons, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean process = true;

        // The drawer toggle gets the first chance at the item, which covers the home button. Items
        // it does not handle, other than saved items, return false.
        if (!drawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.action_saved_items:
                    AppScreen appScreen = tabsPagerAdapter.getCurrentScreen();
                    if (appScreen == null) {
                        process = false;
                    } else {
                        String defaultSaveTabKey;
                        // Chooses the Saves tab from the current screen type: Browse opens
                        // "likes", Stores opens "stores", AggregateDeals opens "deals", and any
                        // other screen opens "likes".
                        if (appScreen instanceof BrowseScreen) {
                            defaultSaveTabKey = "likes";
                        } else if (appScreen instanceof StoresScreen) {
                            defaultSaveTabKey = "stores";
                        } else if (appScreen instanceof AggregateDealsScreen) {
                            defaultSaveTabKey = "deals";
                        } else {
                            defaultSaveTabKey = "likes";
                        }
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("default_tab", defaultSaveTabKey);
                        params.put("origin_element", String.valueOf(151));
                        PageIdentifierV2 pageIdentifier = new PageIdentifierV2(DetailsActivity.class, SavesScreen.class,
                                params);
                        goToScreenForPageIdentifierV2(pageIdentifier);

                        SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
                        clickRecord.element = 151;
                        clickRecord.action = 4;
                        // The click is logged through the current tab screen's logger after
                        // navigation has been requested.
                        UserEventLogger eventLogger = tabsPagerAdapter.getCurrentScreen().eventLogger;
                        eventLogger.detectedPerformClick(clickRecord);
                        eventLogger.detectedEvent(clickRecord);
                    }
                    break;

                default:
                    process = false;
            }
        }

        return process;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the top screen decides whether back is
        // allowed. If there is no top screen, back does nothing.
        if (navigationDrawer.isDrawerOpen(Gravity.START)) {
            navigationDrawer.closeDrawer(Gravity.START);
        } else if (getTopScreen() != null
                && getTopScreen().onBackPressed() != AppScreen.BackPressedState.DONT_GO_BACK) {
            super.onBackPressed();
        }
    }

    private void maybeRefreshProfileThumbnail() {
        // Cancels pending fetches so a late response for an older photo cannot overwrite a newer
        // one. A new URL found in the cache is applied at once. A new URL not in the cache shows
        // the placeholder and fetches the image, and receivedResponse applies it. A null URL shows
        // the placeholder. An unchanged URL changes nothing.
        screenGlobals.imageManager.cancel(this);
        final String newThumbnailPhoto = screenGlobals.profileInfo.getThumbnailPhotoUrl();
        if (newThumbnailPhoto != null && !newThumbnailPhoto.equals(profileImageUrl)) {
            final Bitmap thumbnailBitmap = screenGlobals.imageManager.findBitmapInCache(newThumbnailPhoto);
            if (thumbnailBitmap != null) {
                profileImageUrl = newThumbnailPhoto;
                setHomeAsUpIndicator(thumbnailBitmap);
            } else {
                getSupportActionBar().setHomeAsUpIndicator(getPlaceholderDrawable());
                screenGlobals.imageManager.fetch(newThumbnailPhoto, this);
            }
        } else if (newThumbnailPhoto == null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(getPlaceholderDrawable());
        }
    }

    /**
     * Decodes and scales the circle image once, then returns the same drawable on every later
     * call.
     */
    private BitmapDrawable getPlaceholderDrawable() {
        if (placeHolderDrawable == null) {
            final int diameter = (int) (PROFILE_PHOTO_DIAMETER * getResources().getDisplayMetrics().density);
            Bitmap placeholder = BitmapFactory.decodeResource(this.getResources(), R.drawable.placeholder_image_circle);
            placeholder = Bitmap.createScaledBitmap(placeholder, diameter, diameter, false);
            placeHolderDrawable = new BitmapDrawable(getResources(), placeholder);
        }
        return placeHolderDrawable;
    }

    private void setHomeAsUpIndicator(final Bitmap imageBitmap) {
        // Crops the bitmap to a circle using PROFILE_PHOTO_DIAMETER before setting it as the home
        // indicator.
        final BitmapHelpers bitmapHelpers = new BitmapHelpers(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(
                    new BitmapDrawable(getResources(), bitmapHelpers.getRoundBitmap(imageBitmap, PROFILE_PHOTO_DIAMETER)));
        }
    }

    @Override
    public void onNotification(final String eventName, final HashMap<String, Object> eventData) {
        switch (eventName) {
            case "APIManagerAuthenticationFailedEvent":
                // An authentication failure clears the current user before the login picker opens.
                screenGlobals.userAccountDataSource.resetCurrentUserWithReason(9);
                launchLoginPicker();
                break;
            case "ProfilePhotoUpdateSuccessEvent":
            case "ProfileInfoUpdatedEvent":
                maybeRefreshProfileThumbnail();
                break;
            case "ClientAppUIFlagsUpdated":
                // Old pager and tab listeners are removed before the reload, so that
                // setupTabLayout does not stack duplicate listeners on top of them.
                tabsPager.clearOnPageChangeListeners();
                tabLayout.setOnTabSelectedListener(null);
                tabsPagerAdapter.reloadTabsPager(tabsPager);
                setupTabLayout();
        }
    }

    private void launchLoginPicker() {
        // Adds "origin_screen" only when there is a top screen; otherwise the login picker opens
        // with no params.
        Map<String, String> originParams = new HashMap<String, String>();
        if (getTopScreen() != null) {
            originParams.put(
                    "origin_screen",
                    getTopScreen().eventLogger.screenEnum.toString());
        }
        PageIdentifierV2 pageIdentifier = new PageIdentifierV2(LoginRegistrationActivity.class, LoginPickerV3Screen.class, originParams);
        goToScreenForPageIdentifierV2(pageIdentifier);
    }

    @Override
    public void receivedResponse(String url, final DataResponse response) {
        // The URL is recorded even when the response has no bitmap, so a later refresh with the
        // same URL will not fetch it again.
        profileImageUrl = url;
        if (response.responseData != null) {
            setHomeAsUpIndicator((Bitmap) response.responseData);
        }
    }

    /**
     * Logs each tab tap, with the tab's title and position, through the current screen's logger
     * before the superclass switches the pager. The click is therefore logged under the screen
     * that was showing before the switch.
     */
    public static class TabSelectedListener extends TabLayout.ViewPagerOnTabSelectedListener {
        private TabFragmentPagerAdapter pagerAdapter;

        public TabSelectedListener(ViewPager viewPager, TabFragmentPagerAdapter pagerAdapter) {
            super(viewPager);
            this.pagerAdapter = pagerAdapter;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (pagerAdapter.getCurrentScreen() != null) {
                SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
                clickRecord.element = 109;
                clickRecord.action = 4;
                clickRecord.title = (tab.getText() != null) ? tab.getText().toString() : null;
                clickRecord.position = tab.getPosition();
                UserEventLogger eventLogger = pagerAdapter.getCurrentScreen().eventLogger;
                eventLogger.detectedPerformClick(clickRecord);
                eventLogger.detectedEvent(clickRecord);
            }
            super.onTabSelected(tab);
        }
    }
}
