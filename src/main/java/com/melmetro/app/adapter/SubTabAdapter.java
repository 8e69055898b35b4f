/*
 * Shows a sub-tab strip as the single row of a list. Callers record each tab with addButton before
 * the row is first built. The first getView inflates the strip, adds one button per recorded tab,
 * and registers this adapter as the strip's listener. Later getView calls only redraw the existing
 * buttons. Selection changes are stored and passed on to the callback until destroyAdapter clears
 * it.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.widget.ISubTabViewCallback;
import com.melmetro.app.widget.SubTabView;

public class SubTabAdapter
extends SKBaseAdapter implements ISubTabViewCallback
{

	/**
	 * Capacity of tabNames, so addButton may only be given tab indices 0 to 2.
	 */
	private static final int MAX_NUM_TABS = 3;
	public static final int MAX_NUM_VIEW_TYPES = 1;
	String name;
	int numTabs;
	Activity activity;
	String[] tabNames;
	ISubTabViewCallback callback;
	int selectedTab;
	SKLogger logger;
	
	public void destroyAdapter() {
		// After this, subTabChanged still records the selection but no longer forwards it.
		callback = null;
	}
	
	public SubTabAdapter(String name, Activity activity, ISubTabViewCallback callback, SKLogger logger) {
		this.name = name;
		this.activity = activity;
		this.callback = callback;
		this.logger = logger;
		tabNames = new String[MAX_NUM_TABS];
	}
	
	
	public int getCount() {
		// The whole tab strip is one row.
		return 1;
	}

	public void initialize() {
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Buttons are built from tabNames and selectedTab only when a new view is inflated. A reused
	 * view is just redrawn, so tabs recorded after the first inflate do not appear on it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
	        LayoutInflater inflater = LayoutInflater.from(activity);            
	        convertView = (RelativeLayout)inflater.inflate (R.layout.subtabs,  null);
			SubTabView subtabView = (SubTabView) convertView.findViewById(R.id.subtabs);
			for (int i=0; i<numTabs; i++) {
				subtabView.inflateAndAddButton(i == selectedTab, i, numTabs, tabNames[i]);
			}
			subtabView.registerListener(this);
			subtabView.setLogger(logger);
			subtabView.setName(name);
			subtabView.setFocus(selectedTab);
		} else {
			SubTabView subtabView = (SubTabView) convertView.findViewById(R.id.subtabs);
			subtabView.redrawButtons();
		}
		return convertView;
	}

	/**
	 * Each call overwrites numTabs with the total. For example, addButton(false,0,2,"A") then
	 * addButton(true,1,2,"B") leaves numTabs 2, selectedTab 1 and tabNames {"A","B",null}.
	 */
	public void addButton(boolean selected, int count, int numButtons, String name) {
		numTabs = numButtons;
		if (selected) {
			selectedTab = count;
		}
		tabNames[count] = name;
	}

	/**
	 * Stored so that a freshly inflated strip gets focus on the current tab through setFocus.
	 */
	public void subTabChanged(int selected) {
		selectedTab = selected;
		if (callback != null) {
			callback.subTabChanged(selected);
		}
	}
}
