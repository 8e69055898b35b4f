/*
 * Supplies a ScreenTabs host with tab keys, the screen class for each key and localized titles.
 * Init fills the default order earn, browse, invite and the key-to-screen map; getTabNames lets an
 * order from AppConfig UI flags replace the default only when every key in it maps to a screen.
 */
package com.melmetro.app.activities

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.melmetro.app.R
import com.melmetro.app.application.AppConfig
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags
import com.melmetro.app.invite.InvitePromoCodeScreen
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.shoppinglists.ShoppingListsScreen
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.store.storerefactor.VirtualStoresScreen

@StabilityInferred(parameters = 0)
class TabBarConfig(remoteConfig: MelmetroRemoteConfig?) : ScreenTabs() {
    init {
        tabNames.add("earn")
        tabNames.add("browse")
        tabNames.add("invite")
        tabScreens.put("browse", BrowseScreen::class.java)
        tabScreens.put("invite", InvitePromoCodeScreen::class.java)
        tabScreens.put("nearby", NearbyStoresScreen::class.java)
        tabScreens.put("online", VirtualStoresScreen::class.java)
        tabScreens.put("lists", ShoppingListsScreen::class.java)
    }

    /**
     * Clears and refills the inherited tabTitles map on each call and returns that same map, with
     * titles for six keys.
     */
    override fun getTitles(context: Context): MutableMap<String?, String?> {
        if (!tabTitles.isEmpty()) {
            tabTitles.clear()
        }
        tabTitles.put("nearby", context.getString(R.string.default_tab_name_nearby))
        tabTitles.put("online", context.getString(R.string.default_tab_name_online))
        tabTitles.put("browse", context.getString(R.string.default_tab_name_products))
        tabTitles.put("invite", context.getString(R.string.default_tab_name_invite))
        tabTitles.put("earn", context.getString(R.string.default_tab_name_earn))
        tabTitles.put("lists", context.getString(R.string.default_tab_name_lists))
        return tabTitles
    }

    override fun getTabNames(): MutableList<String?> {
        val uiFlags: ClientAppUIFlags? = AppConfig.getClientAppUiFlags()
        var tabBarContextOrder = tabNames
        // UI flags may be absent; the default order is kept in that case.
        if (uiFlags != null && uiFlags.tabContextOrderOverride != null && uiFlags.tabContextOrderOverride
                .size > 0
        ) {
            tabBarContextOrder = uiFlags.tabContextOrderOverride
        }
        // One unknown key rejects the whole override: ["browse", "nearby"] is returned as is,
        // while ["browse", "deals"] or any list containing "earn", which has no screen entry,
        // falls back to the default order.
        for (i in tabBarContextOrder) {
            if (!tabScreens.containsKey(i)) {
                return tabNames
            }
        }
        return tabBarContextOrder
    }

    /**
     * Returns the inherited map itself, so callers that modify it change this config.
     */
    override fun getScreens(): MutableMap<String?, Class<out AppScreen?>?> {
        return tabScreens
    }
}
