/*
 * Adds a reload footer to paging. notifyPagingFailed hides the loading row and shows the reload
 * footer. A click, with this adapter as the listener, hides the footer, shows the loading row
 * again and calls handleReloadClick so that the subclass can retry.
 */
package com.melmetro.app.view;

import android.view.View;

public abstract class PagingReloadAdapter extends PagingListAdapter implements View.OnClickListener  {

	@Override
	public void onClick(View v) {
		if (pagingListViewRef != null && pagingListViewRef.get() != null) {
			pagingListViewRef.get().hideReloadFooter();
		}
		notifyMayHaveMorePages();
		handleReloadClick();
	}
	
	public abstract void handleReloadClick();
	
	/**
	 * Call this method when an error happens and another paging attempt should be done.
	 */
	public void notifyPagingFailed() {
		notifyNoMorePages();
		if (pagingListViewRef != null && pagingListViewRef.get() != null) {
			pagingListViewRef.get().showReloadFooter();
		}
	}
	
	@Override
	public void notifyMayHaveMorePages(){
		super.notifyMayHaveMorePages();
		if (pagingListViewRef != null && pagingListViewRef.get() != null) {
			pagingListViewRef.get().hideReloadFooter();
		}
	}

}
