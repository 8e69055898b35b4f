/*
 * Holds one tab's data: the context name that identifies and selects it, its root screen class and
 * its displayed title.
 */
package com.melmetro.app.activity;

import com.melmetro.app.screens.AppScreen;

public class TabBarItem {

	public String tabContextName;
	public Class<? extends AppScreen> rootClass;
	public String title;
	
	public TabBarItem(String tabContextName, Class<? extends AppScreen> rootClass, String title){
		this.tabContextName = tabContextName;
		this.rootClass = rootClass;
		this.title = title;
	}
	
}
