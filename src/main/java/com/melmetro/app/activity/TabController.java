/*
 * Builds a row of equally weighted tabs from the activity's tab order, highlights the selected
 * one, and forwards clicks to the activity's goToTabContext while logging them. loadTabs must run
 * before any highlighting or click, since it stores the container and item list that
 * setHighlightedTab reads by position. The selected tab gets no click listener, so tapping it does
 * nothing.
 */
package com.melmetro.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabController {

	private LinearLayout tabs;
	private ArrayList<TabBarItem> tabBarItems;
	private AppScreenActivity appScreenActivity;
	private UserEventLogger eventLogger;
	
	public TabController(AppScreenActivity appScreenActivity, UserEventLogger eventLogger) {
		this.appScreenActivity = appScreenActivity;
		this.eventLogger = eventLogger;
	}
	
	public void loadTabs(LinearLayout tabs, String selectedTabContextName) {
		this.tabBarItems = appScreenActivity.getTabContextOrder();
		this.tabs = tabs;
		tabs.removeAllViews();
		
		// The integer division happens before widening to float: three tabs get 33 each, which
		// still splits the width equally because every weight matches. At least one tab is needed,
		// since zero tabs divides by zero.
		float tabWeight = 100 / tabBarItems.size();
		
		for(int i = 0; i < tabBarItems.size(); i++) {
			TabBarItem tabBarItem = tabBarItems.get(i);
			
			RelativeLayout tab = (RelativeLayout) appScreenActivity.getLayoutInflater().inflate(R.layout.tab, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,tabWeight);
			tab.setLayoutParams(params);;
			
			TextView tabTitle = (TextView) tab.findViewById(R.id.tab_title);
			tabTitle.setText(tabBarItem.title);
			
			if(!tabBarItem.tabContextName.equals(selectedTabContextName)) {
				tab.setOnClickListener(new TabClickListener(this, tabBarItem.tabContextName, i));
			}
			
			tabs.addView(tab);
		}
		setHighlightedTab(selectedTabContextName);
	}
		
	private void goToTab(String tabContextName) {
		appScreenActivity.goToTabContext(tabContextName);
	}
	
	private void setHighlightedTab(String selectTabContextName) {
		if(tabBarItems != null) {
			for(int position = 0; position < tabBarItems.size(); position++) {
				TabBarItem tabBarItem = tabBarItems.get(position);
				// The child index equals the list index because loadTabs cleared the container and
				// added one tab per item, in order.
				RelativeLayout tab = (RelativeLayout) tabs.getChildAt(position);
				TextView tabTitle = (TextView) tab.findViewById(R.id.tab_title);
				View tabHighlight = tab.findViewById(R.id.tab_highlight);
				if(tabBarItem.tabContextName.equals(selectTabContextName)){
					tabTitle.setTextColor(appScreenActivity.getResources().getColor(R.color.melmetroBlue));
					tabHighlight.setVisibility(View.VISIBLE);
				} else {
					tabTitle.setTextColor(appScreenActivity.getResources().getColor(R.color.gray_181_186_195));
					tabHighlight.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * The title carries the tab's context name, and the position is its index in the tab order.
	 */
	private void logTabClick(String tabContextName, int tabPosition) {
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 109;
        logRecord.action = 4;
        logRecord.title = tabContextName;
        logRecord.position = tabPosition;
        eventLogger.detectedEvent(logRecord);
	}
	
	/**
	 * Holds the controller weakly and, while it is still reachable, navigates first and then logs
	 * the click with the tab's index.
	 */
	public static class TabClickListener implements View.OnClickListener {

		private WeakReference<TabController> tabControllerRef;
		private String tabContextName;
		private int position;
		
		public TabClickListener(TabController tabController, String tabContextName, int position) {
			tabControllerRef = new WeakReference<TabController>(tabController);
			this.tabContextName = tabContextName;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			TabController tabController = tabControllerRef.get();
			if(tabController != null) {
				tabController.goToTab(tabContextName);
				tabController.logTabClick(tabContextName, position);
			}
		}
		
	};
	
}
