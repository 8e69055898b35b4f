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
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.store.storerefactor.VirtualStoresScreen

@StabilityInferred(parameters = 0)
class TabBarConfig(remoteConfig: MelmetroRemoteConfig?) : ScreenTabs() {
    init {
        // "earn" is in the default order but has no screen mapping, so any override must not
        // depend on it.
        DEFAULT_TAB_CONTEXT_ORDER.add("earn")
        DEFAULT_TAB_CONTEXT_ORDER.add("browse")
        DEFAULT_TAB_CONTEXT_ORDER.add("invite")
        TAB_CONTEXT_TO_SCREEN_MAP.put("browse", BrowseScreen::class.java)
        TAB_CONTEXT_TO_SCREEN_MAP.put("invite", InvitePromoCodeScreen::class.java)
        TAB_CONTEXT_TO_SCREEN_MAP.put("nearby", NearbyStoresScreen::class.java)
        TAB_CONTEXT_TO_SCREEN_MAP.put("online", VirtualStoresScreen::class.java)
    }

    override fun getTitles(context: Context): MutableMap<String?, String?> {
        // Rebuilt on each call so titles follow the current context's locale.
        if (!DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.isEmpty()) {
            DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.clear()
        }
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("nearby", context.getString(R.string.default_tab_name_nearby))
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("online", context.getString(R.string.default_tab_name_online))
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("browse", context.getString(R.string.default_tab_name_products))
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("invite", context.getString(R.string.default_tab_name_invite))
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put("earn", context.getString(R.string.default_tab_name_earn))
        return DEFAULT_TAB_CONTEXT_TO_TITLE_MAP
    }

    override fun getTabNames(): MutableList<String?> {
        val uiFlags: ClientAppUIFlags? = AppConfig.getClientAppUiFlags()
        var tabBarContextOrder = DEFAULT_TAB_CONTEXT_ORDER
        // Assumes UI flags are present; a null flag set throws here.
        if (uiFlags!!.tabContextOrderOverride != null && uiFlags.tabContextOrderOverride
                .size > 0
        ) {
            tabBarContextOrder = uiFlags.tabContextOrderOverride
        }
        // An override containing any tab without a mapped screen is rejected as a whole in favour
        // of the default order.
        for (i in tabBarContextOrder) {
            if (!TAB_CONTEXT_TO_SCREEN_MAP.containsKey(i)) {
                return DEFAULT_TAB_CONTEXT_ORDER
            }
        }
        return tabBarContextOrder
    }

    override fun getScreens(): MutableMap<String?, Class<out AppScreen?>?> {
        return TAB_CONTEXT_TO_SCREEN_MAP
    }
}
