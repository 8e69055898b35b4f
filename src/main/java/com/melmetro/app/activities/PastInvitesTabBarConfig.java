/*
 * Sets up a two-tab bar for pending and completed invites. An instance initializer appends both
 * tab context keys to the inherited order list. The two overrides rebuild the inherited title and
 * screen maps under those same keys.
 */
package com.melmetro.app.activities;

import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.friends.CompletedInvitesScreen;
import com.melmetro.app.friends.PendingInvitesScreen;
import com.melmetro.app.screens.AppScreen;

import java.util.HashMap;

public class PastInvitesTabBarConfig extends DefaultTabBarConfig {
    
    /**
     * These strings are the shared keys joining tab order, titles and screens, so all three must
     * use the same values.
     */
    public static final String PendingInvitesTabContext = "pending_invites";
    public static final String CompletedInvitesTabContext = "completed_invites";

    {
        DEFAULT_TAB_CONTEXT_ORDER.add(PendingInvitesTabContext);
        DEFAULT_TAB_CONTEXT_ORDER.add(CompletedInvitesTabContext);
    }
    
    @Override
    public HashMap<String, String> getDefaultTabContextToTitleMap(Context context) {
        // Clearing first drops entries left from earlier calls, so only these two tabs remain. The
        // map returned is the inherited field itself, so a later call rewrites what an earlier
        // caller holds; the screen map below works the same way.
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.clear();
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put(PendingInvitesTabContext, context.getString(R.string.contact_picker_v2_screen_past_invites_pending));
        DEFAULT_TAB_CONTEXT_TO_TITLE_MAP.put(CompletedInvitesTabContext, context.getString(R.string.contact_picker_v2_screen_past_invites_completed));
        return DEFAULT_TAB_CONTEXT_TO_TITLE_MAP;
    }

    @Override
    public HashMap<String, Class<? extends AppScreen>> getTabContextToScreenMap(
            ClientFlagsManager clientFlagsManager) {
        TAB_CONTEXT_TO_SCREEN_MAP.clear();
        TAB_CONTEXT_TO_SCREEN_MAP.put(PendingInvitesTabContext, PendingInvitesScreen.class);
        TAB_CONTEXT_TO_SCREEN_MAP.put(CompletedInvitesTabContext, CompletedInvitesScreen.class);
        return TAB_CONTEXT_TO_SCREEN_MAP;
    }
    
}
