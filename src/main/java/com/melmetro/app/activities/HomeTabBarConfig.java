/*
 * Defines the home screen's tabs by mapping the context keys store, browse, deals, cpg and lists
 * to titles and screen classes. The default order is browse, store, deals, and a non-empty order
 * override in the client UI flags replaces it. Each map getter clears and refills the map
 * inherited from DefaultTabBarConfig, then returns that same map object.
 */
package com.melmetro.app.activities;

import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.cpg.CPGScreen;
import com.melmetro.app.deals.AggregateDealsScreen;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.shoppinglists.ShoppingListsScreen;
import com.melmetro.app.store.StoresScreen;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags;

public class HomeTabBarConfig extends DefaultTabBarConfig {

    /**
     * Appends to the inherited order list. The cpg and lists tabs have titles and screens, but
     * they appear only when an override order names them.
     */
    public HomeTabBarConfig() {
        DEFAULT_TAB_CONTEXT_ORDER.add("browse");
        DEFAULT_TAB_CONTEXT_ORDER.add("store");
        DEFAULT_TAB_CONTEXT_ORDER.add("deals");
    }

    @Override
    public HashMap<String, String> getDefaultTabContextToTitleMap(Context context) {
        // Clearing first keeps the titles current for the Context passed in.
        if (!DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.isEmpty()) {
            DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.clear();
        }
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("store", context.getString(R.string.default_tab_name_stores));
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("browse", context.getString(R.string.default_tab_name_products));
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("deals", context.getString(R.string.default_tab_name_deals));
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("cpg", context.getString(R.string.default_tab_name_cpg));
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("lists", context.getString(R.string.default_tab_name_lists));

        return DEFAULT_TAB_CONTEXT_TO_TITLE_MAP;
    }

    @Override
    public HashMap<String, Class<? extends AppScreen>> getTabContextToScreenMap(ClientFlagsManager clientFlagsManager) {
        if (!TAB_CONTEXT_TO_SCREEN_MAP.isEmpty()) {
            TAB_CONTEXT_TO_SCREEN_MAP.clear();
        }
        TAB_CONTEXT_TO_SCREEN_MAP.put("store", StoresScreen.class);
        TAB_CONTEXT_TO_SCREEN_MAP.put("browse", BrowseScreen.class);
        TAB_CONTEXT_TO_SCREEN_MAP.put("deals", AggregateDealsScreen.class);
        TAB_CONTEXT_TO_SCREEN_MAP.put("cpg", CPGScreen.class);
        TAB_CONTEXT_TO_SCREEN_MAP.put("lists", ShoppingListsScreen.class);

        return TAB_CONTEXT_TO_SCREEN_MAP;
    }

    @Override
    public ArrayList<String> getTabContextOrder(ScreenGlobals screenGlobals) {
        ClientAppUIFlags clientAppUIFlags = screenGlobals.clientFlagsManager.getClientAppUIFlags();
        // An override that is null or empty falls back to the default order.
        if (clientAppUIFlags.tabContextOrderOverride != null && clientAppUIFlags.tabContextOrderOverride.size() > 0) {
            return (ArrayList<String>) clientAppUIFlags.tabContextOrderOverride;
        } else {
            return DEFAULT_TAB_CONTEXT_ORDER;
        }
    }
}
