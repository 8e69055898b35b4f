package com.melmetro.app.widget;

/**
 * Told by a SubTabView when the selected sub tab changes.
 */
public interface ISubTabViewCallback {
	void subTabChanged(int idx);
}
