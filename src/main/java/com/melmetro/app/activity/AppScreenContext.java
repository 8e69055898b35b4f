/*
 * Keeps a named stack of screens, with index 0 as the root and the last element as the top, and
 * optionally links it to the tab bar item it belongs to.
 */
package com.melmetro.app.activity;

import com.melmetro.app.screens.AppScreen;

import java.util.ArrayList;

public class AppScreenContext {
    public String name;
    public ArrayList<AppScreen> screens;
    public TabBarItem tabBarItem;

    public AppScreenContext(String name, AppScreen rootScreen) {
        this.name = name;
        screens = new ArrayList<AppScreen>();
        if (rootScreen != null) {
            screens.add(rootScreen);
        }
    }

    /**
     * The name comes from tabBarItem.tabContextName, so tabBarItem must not be null here.
     */
    public AppScreenContext(TabBarItem tabBarItem, AppScreen rootScreen) {
        this.name = tabBarItem.tabContextName;
        screens = new ArrayList<AppScreen>();
        if (rootScreen != null) {
            screens.add(rootScreen);
        }
        
        this.tabBarItem = tabBarItem;
    }
    
    /**
     * With three screens this returns index 2; an empty stack gives null.
     */
    public AppScreen topScreen() {
    	int numScreens = screens.size();
    	return numScreens > 0 ?  screens.get(numScreens - 1) : null;
    }
    
    public AppScreen previousScreen() {
    	int numScreens = screens.size();
    	// Needs at least two screens; with only the root present it returns null.
    	return numScreens > 1 ?  screens.get(numScreens - 2) : null;
    }
    
    public AppScreen rootScreen() {
    	return screens.size() > 0 ?  screens.get(0) : null;
    }
    
    public ArrayList<AppScreen> removeAllScreens() {
    	// A shallow copy is made before clearing, so the caller gets back the screens that were
    	// removed.
    	ArrayList<AppScreen> clones = (ArrayList<AppScreen>) screens.clone();
    	for (AppScreen screen : screens) {
    		screen.removeFromParent();
    	}
    	
    	screens.clear();
    	return clones;
    }

	@Override
	public String toString() {
		return "AppScreenContext [name=" + name + ", screens=" + screens + "]";
	}
    
}
