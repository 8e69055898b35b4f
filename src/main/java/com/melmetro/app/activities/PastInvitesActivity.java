/*
 * Shows past invites as tabs in a ViewPager under a toolbar with an up arrow. The identifier's
 * params, with a tabbed-activity flag added, are passed to a TabFragmentPagerAdapter together with
 * the tab config. The adapter's current screen acts as the top screen. Resume and pause forward
 * the show and hide callbacks to it, and back presses ask it first. Navigation requests resolve
 * through SKUrlTranslator: a key that maps to this activity switches tabs, and any other key opens
 * its own activity.
 */
package com.melmetro.app.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.TabFragmentPagerAdapter;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKUrlTranslator;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import analytics.EventData;
import app.dialog.FontCache;

import java.util.Map;

public class PastInvitesActivity extends BaseActivity {
    private TabLayout tabLayout;
    private TabFragmentPagerAdapter tabsPagerAdapter;
    private ViewPager tabsPager;

    /**
     * The event is logged before super switches the pager, through whichever screen is current at
     * that moment. If the adapter has no current screen, nothing is logged, but the tab still
     * switches.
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
                // The pager's screens log through their screen logger, as home's tab listener does.
                EventData data = new EventData(109, 4);
                data.setTitle(tab.getText() != null ? tab.getText().toString() : null);
                data.setSelectedTab(tab.getPosition());
                ScreenLogger logger = pagerAdapter.getCurrentScreen().getEventLogger();
                logger.addScreenInfo(data);
                logger.logEvent(data);
            }
            super.onTabSelected(tab);
        }
    }

    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();

        setContentView(R.layout.past_invites_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.contact_picker_v2_screen_past_invites_title));
        }

        // Without a page identifier, params stays null and the adapter receives null.
        Bundle bundle = getIntent().getExtras();
        Map<String, String> params = null;
        if (bundle != null && bundle.getParcelable("page_identifier") != null) {
            PageIdentifierV2 pid = bundle.getParcelable("page_identifier");
            params = pid.getParams();
            // signify the activity is tabbed
            params.put("tabbed_activity", Boolean.toString(true));
            params.put("tabbed_activity", Boolean.toString(true));
        }

        // get a reference to the view pager
        tabsPager = (ViewPager) findViewById(R.id.tabs_pager);

        // set up the pager adapter
        tabsPagerAdapter = new TabFragmentPagerAdapter(this, getSupportFragmentManager(),
                screenGlobals, PastInvitesActivity.class, params, SKApp.getAppInstance().dataStore,
                new PastInvitesTabBarConfig().asScreenTabs(screenGlobals));

        // add the tabs adapter to the view pager
        tabsPager.setAdapter(tabsPagerAdapter);

        // The tab layout is set up after the adapter is attached, because setupWithViewPager
        // builds its tabs from the pager's adapter.
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        setupTabLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PageIdentifierV2 pageIdentifier = intent.getParcelableExtra("page_identifier");
        if (pageIdentifier != null) {
            // Intents without a page identifier are ignored.
            goToScreenInCurrentActivity(pageIdentifier);
        }
    }

    @Override
    protected void handleOnDestroy() {
        super.handleOnDestroy();
        tabsPagerAdapter.reset();
    }

    @Override
    protected void handleOnResume() {
        // This forwards willShow and then didShow to the current tab screen; pause forwards the
        // hide pair before calling super, the reverse order.
        super.handleOnResume();
        AppScreen currentScreen = getTopScreen();
        if (currentScreen != null) {
            currentScreen.screenWillShow();
            currentScreen.screenDidShow();
        }
    }

    @Override
    protected void handleOnPause() {
        AppScreen currentScreen = getTopScreen();
        if (currentScreen != null) {
            currentScreen.screenWillHide();
            currentScreen.screenDidHide();
        }
        super.handleOnPause();
    }

    @Override
    protected boolean showDefaultActivityView() {
        return false;
    }

    @Override
    public void setRootScreenForCurrentActivity(Class<? extends AppScreen> currentScreenClazz,
            Map<String, String> params) {

    }

    @Override
    public AppScreen getTopScreen() {
        return tabsPagerAdapter.getCurrentScreen();
    }

    /**
     * SKUrlTranslator picks the activity for the key under "top". If that is another activity, a
     * new identifier with the same params navigates there; otherwise the tab matching the screen
     * class is selected. Either way this method returns true.
     */
    @Override
    protected boolean goToScreenInCurrentActivity(PageIdentifierV2 pageIdentifier) {
        Class<? extends BaseActivity> baseActivity = SKUrlTranslator.getActivityForSKUrl("top",
                pageIdentifier.getScreenKey(), getClass());
        Class<? extends AppScreen> screenClazz = ScreenInfo.getInstance().classForKey(pageIdentifier.getScreenKey());

        if (baseActivity != PastInvitesActivity.class) {
            PageIdentifierV2 pid = new PageIdentifierV2(baseActivity, screenClazz, pageIdentifier.getParams());
            goToScreenForPageIdentifierV2(pid);
        } else {
            tabsPagerAdapter.selectTabByClass(tabLayout, tabsPager, screenClazz, pageIdentifier.getParams());
        }
        return true;
    }

    private void setupTabLayout() {
        //set up with viewpager
        tabLayout.setupWithViewPager(tabsPager);
        tabLayout.setOnTabSelectedListener(new TabSelectedListener(tabsPager, tabsPagerAdapter));

        changeTabsFont();

        // The tab whose context is "pending_invites" is selected first.
        String selectedTabContext = "pending_invites";
        tabsPagerAdapter.selectTabByContext(tabLayout, tabsPager, selectedTabContext);
    }

    /**
     * The method walks the first child of the TabLayout and each tab view's children, setting the
     * cached typeface on every TextView. It relies on that view structure and must run after the
     * tabs exist.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface font = FontCache.getTypeface(this, 8);
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed so the current screen can stop it, and super
            // is still called afterward.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // This goes back unless the current screen returns DONT_GO_BACK; with no current screen,
        // back does nothing.
        if (getTopScreen() != null &&
                getTopScreen().onBackPressed() != AppScreen.BackPressedState.DONT_GO_BACK) {
            super.onBackPressed();
        }
    }
}
