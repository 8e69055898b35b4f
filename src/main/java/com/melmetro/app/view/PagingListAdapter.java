package com.melmetro.app.view;

import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.adapter.SKAdapter;

import java.lang.ref.WeakReference;

/**
 * See {@link #nextPage()}
 *
 */
public abstract class PagingListAdapter extends SKAdapter {

	/**
	 * start page always starts at 1
	 */
	int page = 1;

	/**
	 * offset of rows from the bottom of the list to request a new page
	 */
	int pageRequestOffset;

	/**
	 * WeakReference to the list view that shows the paging footers.
	 */
	protected WeakReference<SKListView> pagingListViewRef;

	/**
	 * Call this method to inform PagingListAdapter that you are ready to display the next page.
	 */
	public void nextPage() {
		// Only advances the counter; the caller must call this once a requested page has loaded.
		page++;
	}

	/**
	 * Sets the offset of the in list view items from the bottom of the list to request a new page.
	 *
	 * If you call this method with the value of 0, then the list will request a new page
	 * when the last item is displayed.
	 *
	 * If you call this method with the value of 1 then the list will request a new page
	 * on the item displayed right above the last one.
	 *
	 * @param pageRequestOffset
	 */
	public void setPageRequestOffset(int pageRequestOffset) {
		this.pageRequestOffset = pageRequestOffset;
	}

	/**
	 * Implement this to provide the view for each row.
	 *
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public abstract View getRowView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Implement this to load more data when the list nears its end.
	 *
	 * @param page the next page to load.
	 */
	public abstract void onNextPageRequested(int page);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rowView = getRowView(position, convertView, parent);
		// Fires for every row drawn in the last pageRequestOffset + 1 positions, so the same page
		// can be requested several times; implementations should ignore repeats.
		if (position >= getCount() - 1 - pageRequestOffset) {
			// Always requests the page after the current one, so page numbering starts the
			// requests at 2.
			onNextPageRequested(page + 1);
		}
		return rowView;
	}

	/**
	 * We need to resetActiveViewMarking on notifyDataSetChanged()
	 */

	@Override
	public void notifyDataSetChanged() {
		// The list view may already have been collected, so each use checks the weak reference
		// first.
		if (pagingListViewRef != null && pagingListViewRef.get() != null) {
			pagingListViewRef.get().resetActiveViewMarking();
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Call this method when no more data is available, which will hide the loading indicator from the ListView.
	 */
	public void notifyNoMorePages() {
		if (pagingListViewRef != null && pagingListViewRef.get() != null) {
			pagingListViewRef.get().hideLoadingRow();
		}
	}

	public void notifyMayHaveMorePages() {
		if (pagingListViewRef != null && pagingListViewRef.get() != null) {
			pagingListViewRef.get().showLoadingRow();
		}
	}
	
	public void invalidateViews(){
		if (pagingListViewRef != null && pagingListViewRef.get() != null) {
			pagingListViewRef.get().invalidateViews();
		}
	}
}
