/*
 * Base for a tab layout. Subclasses supply tab screen classes keyed by name, and titles built with
 * a Context. The tabNames list and the tabTitles and tabScreens maps start empty, and getTabNames
 * returns the live list.
 */
package com.melmetro.app.activities;

import android.content.Context;

import com.melmetro.app.screens.AppScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ScreenTabs {
    public List<String> tabNames = new ArrayList();
    public Map<String, String> tabTitles = new HashMap();
    public Map<String, Class<? extends AppScreen>> tabScreens = new HashMap();

    public abstract Map<String, Class<? extends AppScreen>> getScreens();

    public List<String> getTabNames() {
        return this.tabNames;
    }

    public abstract Map<String, String> getTitles(Context context);
}
