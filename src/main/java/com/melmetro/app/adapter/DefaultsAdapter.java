/*
 * Adapter base that adds an abstract refresh() for every subclass to implement.
 */
package com.melmetro.app.adapter;

import android.widget.BaseAdapter;

public abstract class DefaultsAdapter extends BaseAdapter {
	
	abstract public void refresh();
}
