/*
 * Builds and updates a four-tab bar for saves: likes, books, deals and stores. The adapter keeps
 * one count per tab and the id of the active tab. getTabsView inflates or reuses the bar, colours
 * the active tab, then fills each tab with its count or an empty-state title and attaches a
 * TabClick listener. A click goes through TabClick to onTabClick, which recolours the bar, records
 * the new active tab and tells ISavesTabListener. Count changes and setInFriendMode only show on
 * screen after getTabsView runs again.
 */
package com.melmetro.app.saves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.util.FeatureFlagHelper;

import java.lang.ref.WeakReference;

public class SavesTabAdapter {

    public enum SavesTabType { OFFERS_TAB, BOOKS_TAB, DEALS_TAB, STORES_TAB }
    /**
     * Container ids of all four tabs; setActiveBackground loops over them to reset every tab
     * before it highlights one.
     */
    private static int TABS[] = {R.id.saves_button_container,
                                 R.id.books_button_container,
                                 R.id.deals_button_container,
                                 R.id.stores_button_container};

    private Context context;

    // fields
    private int activeTabId;
    /**
     * Each count picks a tab's look: 0 shows the empty title, any other value shows the number and
     * a plural caption.
     */
    private int totalSavesCount;
    private int totalBooksCount;
    private int totalDealsCount;
    private int totalStoresCount;

    /**
     * Chooses the friend wording of the empty-state titles in setupTabs.
     */
    private boolean inFriendMode;

    private ClientFlagsManager clientFlagsManager;

    private ISavesTabListener listener;

    public interface ISavesTabListener {
        void onSavedItemsTabClicked(View view);
        void onBooksTabClicked(View view);
        void onStoresTabClicked(View view);
        void onDealsTabClicked(View view);
    }

    public SavesTabAdapter(Context context, String defaultTab, ISavesTabListener listener, boolean inFriendMode, ClientFlagsManager clientFlagsManager) {
        this.context = context;

        this.clientFlagsManager = clientFlagsManager;
        this.inFriendMode = inFriendMode;

        this.listener = listener;

        // initialize the default tab
        this.activeTabId = R.id.saves_button_container;
        // Maps stores, books and deals to their tabs and likes to the saves tab; null or any other
        // string keeps the saves tab, so "books" selects books_button_container.
        if (defaultTab != null) {
            if (defaultTab.equals("stores") || defaultTab.equals("stores")) {
                this.activeTabId = R.id.stores_button_container;
            } else if (defaultTab.equals("books") || defaultTab.equals("books")) {
                this.activeTabId = R.id.books_button_container;
            } else if (defaultTab.equals("deals") || defaultTab.equals("deals")) {
                this.activeTabId = R.id.deals_button_container;
            } else if (defaultTab.equals("likes") || defaultTab.equals("likes")) {
                this.activeTabId = R.id.saves_button_container;
            }
        }
    }

    public void setInFriendMode(boolean imInFriendMode) {
        inFriendMode = imInFriendMode;
    }

    /**
     * A non-null tabsView is reused as is, and a new bar is inflated only when none is passed;
     * colours are applied before the tabs are filled.
     */
    public View getTabsView(View tabsView, ViewGroup parent) {
        if (tabsView == null) {
            tabsView = LayoutInflater.from(context).inflate(R.layout.saves_tabs, parent, false);
        }

        setActiveBackground(tabsView, activeTabId);
        setupTabs(tabsView);
        return tabsView;
    }

     private void setupTabs(View tabsView) {
        // set click listener and update appearance

         // TABS[0] = savesitems
        View savedItemsTab = tabsView.findViewById(R.id.saves_button_container);

        // With the product-based list entry flag on, the saves tab is hidden and gets no listener
        // or content.
        if (FeatureFlagHelper.isProductBasedListEntryEnabled(clientFlagsManager)) {
            savedItemsTab.setVisibility(View.GONE);
        } else {
            View.OnClickListener savesTabClick = new TabClick(this, tabsView, R.id.saves_button_container);
            populateTab(savedItemsTab, totalSavesCount,
                    inFriendMode ? R.string.profile_screen_tab_bar_friends_likes_empty_title
                            : R.string.profile_screen_tab_bar_likes_empty_title,
                    context.getResources().getQuantityString(R.plurals.profile_screen_tab_bar_like_subtitle, totalSavesCount), savesTabClick);
        }

         // TABS[1] = bookmarks/books
        View booksTab = tabsView.findViewById(R.id.books_button_container);
        View.OnClickListener booksTabClick = new TabClick(this, tabsView, R.id.books_button_container);
        populateTab(booksTab, totalBooksCount,
                inFriendMode ? R.string.profile_screen_tab_bar_friends_books_empty_title
                        : R.string.profile_screen_tab_bar_books_empty_title,
                context.getResources().getQuantityString(R.plurals.profile_screen_tab_bar_books_subtitle, totalBooksCount), booksTabClick);

         // TABS[2] = deals
         View dealsTab = tabsView.findViewById(R.id.deals_button_container);
         // The deals tab is set visible on every call, whatever state the view held.
         dealsTab.setVisibility(View.VISIBLE);
         View.OnClickListener dealsTabClick = new TabClick(this, tabsView, R.id.deals_button_container);
         populateTab(dealsTab, totalDealsCount,
                 inFriendMode ? R.string.saves_tab_bar_friends_deals_empty_title
                         : R.string.saves_tab_bar_deals_empty_title,
                 context.getResources().getQuantityString(R.plurals.saves_tab_bar_deals_subtitle, totalDealsCount), dealsTabClick);

         // TABS[3] = stores
        View storeTab = tabsView.findViewById(R.id.stores_button_container);

        // Under the same flag the stores tab is hidden without a listener, leaving only the books
        // and deals tabs active.
        if (FeatureFlagHelper.isProductBasedListEntryEnabled(clientFlagsManager)) {
            storeTab.setVisibility(View.GONE);
        } else {
            View.OnClickListener storeTabClick = new TabClick(this, tabsView, R.id.stores_button_container);
            populateTab(storeTab, totalStoresCount,
                    inFriendMode ? R.string.profile_screen_tab_bar_friends_stores_nearby_empty_title
                            : R.string.profile_screen_tab_bar_stores_nearby_empty_title,
                    context.getResources().getQuantityString(R.plurals.profile_screen_tab_bar_store_nearby_subtitle, totalStoresCount), storeTabClick);
        }
    }

    /**
     * When count is 0 only the empty title text shows; otherwise the content block shows the
     * number and the subtitle, already pluralised by the caller with the same count, so 1 and 3
     * can read differently.
     */
    private void populateTab(View tab, int count, int emptyTitle, String subtitle, View.OnClickListener listener) {
        tab.setOnClickListener(listener);
        TextView text = (TextView) tab.findViewById(R.id.tab_text);
        RelativeLayout content = (RelativeLayout) tab.findViewById(R.id.tab_content);
        if (count == 0) {
            text.setVisibility(View.VISIBLE);
            text.setText(emptyTitle);
            content.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            TextView title = (TextView) tab.findViewById(R.id.tab_count);
            title.setText(String.valueOf(count));
            TextView sub = (TextView) tab.findViewById(R.id.tab_caption);
            sub.setText(subtitle);
        }
    }

    /**
     * Sets all counts to zero; the tabs keep their old display until getTabsView is called again.
     */
    public void resetCounts() {
        totalSavesCount = 0;
        totalBooksCount = 0;
        totalDealsCount = 0;
        totalStoresCount = 0;
    }

    public void incrementTotalCount(SavesTabType type) {
        if (type == SavesTabType.OFFERS_TAB) {
            totalSavesCount++;
        } else if (type == SavesTabType.BOOKS_TAB) {
            totalBooksCount++;
        } else if (type == SavesTabType.DEALS_TAB) {
            totalDealsCount++;
        } else if (type == SavesTabType.STORES_TAB) {
            totalStoresCount++;
        }
    }

    public void decrementTotalCount(SavesTabType type) {
        if (type == SavesTabType.OFFERS_TAB) {
            totalSavesCount--;
        } else if (type == SavesTabType.BOOKS_TAB) {
            totalBooksCount--;
        } else if (type == SavesTabType.DEALS_TAB) {
            totalDealsCount--;
        } else if (type == SavesTabType.STORES_TAB) {
            totalStoresCount--;
        }
    }

    /**
     * Negative values are ignored, so setTotalSavesCount(-1) keeps the previous count; the other
     * three setters follow the same rule.
     */
    public void setTotalSavesCount(int count) {
        if (count >= 0) {
            totalSavesCount = count;
        }
    }

    public void setTotalBooksCount(int count) {
        if (count >= 0) {
            totalBooksCount = count;
        }
    }

    public void setTotalDealsCount(int count) {
        if (count >= 0) {
            totalDealsCount = count;
        }
    }

    public void setTotalStoresCount(int count) {
        if (count >= 0) {
            totalStoresCount = count;
        }
    }

    /**
     * Every tab in TABS first gets the white background and gray text, then the tab with
     * activeTabId gets the light gray background and blue text; if no view has that id, all four
     * stay gray.
     */
    private void setActiveBackground(View tabsView, int activeTabId) {
        // first clear all backgrounds and colors
        for (int id : TABS) {
            View tab = tabsView.findViewById(id);
            tab.setBackgroundResource(R.drawable.white_background_selector);
            int grayColor = context.getResources().getColor(R.color.gray_122_133_144);
            ((TextView)tab.findViewById(R.id.tab_text)).setTextColor(grayColor);
            ((TextView)tab.findViewById(R.id.tab_count)).setTextColor(grayColor);
            ((TextView)tab.findViewById(R.id.tab_caption)).setTextColor(grayColor);
        }

        // switch the active tab
        View tab = tabsView.findViewById(activeTabId);
        if (tab != null) {
            tab.setBackgroundResource(R.drawable.gray_250_250_250_selector);
            int blueColor = context.getResources().getColor(R.color.melmetroBlue);
            ((TextView)tab.findViewById(R.id.tab_text)).setTextColor(blueColor);
            ((TextView)tab.findViewById(R.id.tab_count)).setTextColor(blueColor);
            ((TextView)tab.findViewById(R.id.tab_caption)).setTextColor(blueColor);
        }
    }

    /**
     * The bar is repainted before activeTabId is stored; the listener receives the whole tabs
     * view, not the tab that was clicked.
     */
    private void onTabClick(View tabsView, int tabId) {
        setActiveBackground(tabsView, tabId);
        activeTabId = tabId;
        if (listener != null) {
            if (tabId == R.id.saves_button_container) {
                listener.onSavedItemsTabClicked(tabsView);
            } else if (tabId == R.id.books_button_container) {
                listener.onBooksTabClicked(tabsView);
            } else if (tabId == R.id.deals_button_container) {
                listener.onDealsTabClicked(tabsView);
            } else if (tabId == R.id.stores_button_container) {
                listener.onStoresTabClicked(tabsView);
            }
        }
    }

    /**
     * Listener attached to each tab, holding the adapter and tabs view in weak references together
     * with the tab's container id.
     */
    private class TabClick implements View.OnClickListener {
        private WeakReference<SavesTabAdapter> profileTabAdapterRef;
        private WeakReference<View> tabsViewRef;
        private int viewId;
        public TabClick(SavesTabAdapter profileTabAdapter, View tabsView, int viewId) {
            this.profileTabAdapterRef = new WeakReference<SavesTabAdapter>(profileTabAdapter);
            this.tabsViewRef = new WeakReference<View>(tabsView);
            this.viewId = viewId;
        }
        @Override
        public void onClick(View v) {
            // When either weak reference has been cleared, the click is dropped and neither
            // onTabClick nor the listener runs.
            if(this.profileTabAdapterRef.get() != null && tabsViewRef.get() != null)
            {
                SavesTabAdapter wrappedProfileTabAdapter = this.profileTabAdapterRef.get();
                wrappedProfileTabAdapter.onTabClick(this.tabsViewRef.get(), viewId);
            }
        }
    }

}
