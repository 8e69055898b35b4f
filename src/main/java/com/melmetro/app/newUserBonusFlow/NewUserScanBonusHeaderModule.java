/*
 * List module that shows a separate header view once the list is scrolled to or past the bonus
 * tile's position and hides it otherwise. Both the header and the adapter are held weakly, so the
 * module does nothing once either is collected. Of its callbacks, only onScroll does any work.
 */
package com.melmetro.app.newUserBonusFlow;

import android.view.View;

import com.melmetro.app.logging.IUserEventListView;
import com.melmetro.app.view.ISKListViewModule;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;

/**
 * Module to show and hide the new user scan bonus header tile based on list
 * position
 * 
 */
public class NewUserScanBonusHeaderModule implements ISKListViewModule {

	/**
	 * Weak references keep the module from holding the header view and adapter in memory.
	 */
	private WeakReference<UserEventRelativeLayout> newUserScanBonusHeaderRef;
	private WeakReference<INewUserScanBonusHeaderAdapter> adapterRef;

	public NewUserScanBonusHeaderModule(UserEventRelativeLayout newUserScanBonusHeader, INewUserScanBonusHeaderAdapter adapter) {
		newUserScanBonusHeaderRef = new WeakReference<UserEventRelativeLayout>(newUserScanBonusHeader);
		adapterRef = new WeakReference<INewUserScanBonusHeaderAdapter>(adapter);
	}

	@Override
	public void onAttach(IUserEventListView listView) {
	}

	@Override
	public void onScroll(IUserEventListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (adapterRef.get() != null && newUserScanBonusHeaderRef.get() != null) {
			// For example, with the tile at position 3, a firstVisibleItem of 3 or more shows the
			// header and 2 hides it. A null position always hides it.
			if (adapterRef.get().getNewUserScanBonusTilePosition() != null && firstVisibleItem >= adapterRef.get().getNewUserScanBonusTilePosition().intValue()) {
				newUserScanBonusHeaderRef.get().setVisibility(View.VISIBLE);
			} else {
				newUserScanBonusHeaderRef.get().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(IUserEventListView listView, int scrollState) {
	}

	@Override
	public void onItemActive(IUserEventListView listView, View view, int position) {
	}

	@Override
	public void onItemInactive(IUserEventListView listView, View view, int position) {
	}

	@Override
	public void onMovedToScrapHeap(IUserEventListView listView, View view) {
	}
}
