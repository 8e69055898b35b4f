/*
 * Hooks that a list module implements to follow a user-event list: attachment, scrolling with
 * visible-range counts, scroll state, items becoming active or inactive, and views moving to the
 * scrap heap.
 */
package com.melmetro.app.view;

import android.view.View;

import com.melmetro.app.logging.IUserEventListView;

public interface ISKListViewModule {

	public void onAttach(IUserEventListView userEventListView);
	public void onScroll(IUserEventListView userEventListView, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	public void onScrollStateChanged(IUserEventListView userEventListView, int scrollState);
	public void onItemActive(IUserEventListView userEventListView, View v, int position);
	public void onItemInactive(IUserEventListView userEventListView, View v, int position);
	public void onMovedToScrapHeap(IUserEventListView userEventListView, View v);
}
