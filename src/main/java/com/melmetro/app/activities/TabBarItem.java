/*
 * Holds one tab's context key, the AppScreen class shown as its root, and its title; the public
 * fields are set only by the constructor here.
 */
package com.melmetro.app.activities;

import com.melmetro.app.screens.AppScreen;

/**
 * Data object for the tab bar
 */
public class TabBarItem {
    public String tabContextName;
    public Class<? extends AppScreen> rootClass;
    public String title;
    
    public TabBarItem(String tabContextName,
                      Class<? extends AppScreen> theClass,
                      String title) {
        this.tabContextName = tabContextName;
        this.rootClass = theClass;
        this.title = title;
    }
}
