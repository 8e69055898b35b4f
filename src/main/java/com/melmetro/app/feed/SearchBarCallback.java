/*
 * Lets a search bar tile report taps and refresh requests to its screen.
 */
package com.melmetro.app.feed;

public interface SearchBarCallback {
	public void onSearchBarClicked();

	public void onRefreshRequested();
}
