/*
 * Holds one tab: the name it is keyed by, the screen class it shows and its title, all set in the
 * constructor.
 */
package com.melmetro.app.activities;

import com.melmetro.app.screens.AppScreen;

public class TabEntry {
    public Class<? extends AppScreen> screenClass;
    public String tabContextName;
    public String title;

    public TabEntry(String tabName, Class<? extends AppScreen> screen, String title) {
        this.tabContextName = tabName;
        this.screenClass = screen;
        this.title = title;
    }
}
