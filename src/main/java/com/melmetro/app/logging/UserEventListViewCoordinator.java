package com.melmetro.app.logging;

import android.view.View;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.view.ISKListViewModule;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Coordinates impression logging for event views shown inside list rows.
 * A view core is held back with a row constraint key until its row is active
 * and the page is showing.
 */
public class UserEventListViewCoordinator implements ISKListViewModule, IUserEventCoordinator {

	private static final String ACTIVE_VIEW_PREFIX = "ActiveRow";

	private boolean initialized;
	// 0 is vertical, 1 is horizontal
	private int direction = 0;

	/**
	 * Keeps track of which ViewCores belong where by using the inner-most
	 * child view since they get recreated regularly.
	 */
	private WeakHashMap<View, WeakHashMap<UserEventViewCore, Object>> viewCoresByListChildView;

	private WeakReference<IUserEventListView> listViewRef;
	private String visibleRowConstraintKey;
	
	private boolean isShowingPage;

	public UserEventListViewCoordinator(String moduleName) {
		// The key is per module, so nested lists using different names hold back independently.
		visibleRowConstraintKey = ACTIVE_VIEW_PREFIX + moduleName;

		viewCoresByListChildView = new WeakHashMap<View, WeakHashMap<UserEventViewCore, Object>>();

		listViewRef = new WeakReference<IUserEventListView>(null);
	}
	
	@Override
	public void onAttach(IUserEventListView listView) {
		listViewRef = new WeakReference<IUserEventListView>(listView);
		this.direction = listView.getDirection();
		
		// Active marking stays off until the page is showing. triggerShowScreen turns it back on
		// if the page is already shown.
		listView.setDisableActiveViewMarking(true);

		triggerShowScreen();
	}
	
	@Override
	public void onScroll(IUserEventListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void triggerShowScreen() {
		IUserEventListView listView = listViewRef.get();
		if (listView == null) {
			return;
		}
		// initialized is set only while both a list is attached and the page is shown.
		// Registration relies on it to decide whether to hold back.
		if (isShowingPage) {
			listView.setDisableActiveViewMarking(false);
			initialized = true;
		}
	}

	@Override
	public void onScrollStateChanged(IUserEventListView listView, int scrollState) {
	}

	@Override
	public void onItemActive(IUserEventListView listView, View childView, int index) {
		WeakHashMap<UserEventViewCore, Object> useCores = viewCoresByListChildView
				.get(childView);
		if (useCores == null) {
			return;
		}
		
		for (UserEventViewCore useCore : useCores.keySet()) {
			useCore.removeImpressionConstraintKey(visibleRowConstraintKey);
		}
	}

	@Override
	public void onItemInactive(IUserEventListView listView, View childView, int index) {
		WeakHashMap<UserEventViewCore, Object> useCores = viewCoresByListChildView
				.get(childView);
		if (useCores == null) {
			return;
		}
		
		for (UserEventViewCore useCore : viewCoresByListChildView.get(childView).keySet()) {
			// can add more than once if the page is shown and hidden multiple times
			useCore.addImpressionConstraintKey(visibleRowConstraintKey);
		}
	}
	
	@Override
	public void onMovedToScrapHeap(IUserEventListView listView, View view) {

		WeakHashMap<UserEventViewCore, Object> useCores = viewCoresByListChildView
				.remove(view);
		if (useCores == null) {
			return;
		}
		
		for (UserEventViewCore useCore : useCores.keySet()) {
			useCore.stopMoatTracking();
		}
	}
	
	@Override
	public void registerEventViewCore(UserEventViewCore useCore,
			SKAPI.ClientLogRecord record, final View cellView) {
	}
	
	@Override
	public void registerEventViewCore(UserEventViewCore viewCore,
			final SKAPI.ClientLogRecord record, final View verticalListViewCell, final View horizontalListViewCell) {
		View listChildView;
		if (this.direction == 1) {
			listChildView = horizontalListViewCell;
		} else {
			listChildView = verticalListViewCell;
		}
		// Only checked when assertions are enabled. Otherwise a null cell becomes a WeakHashMap
		// null key shared by all such cores.
		assert listChildView != null;
		int displayPos = this.direction == 1 ? viewCore.getHorizontalDisplayPos() : viewCore.getVerticalDisplayPos();
		
		WeakHashMap<UserEventViewCore, Object> useCores = viewCoresByListChildView
				.get(listChildView);
		if (useCores == null) {
			useCores = new WeakHashMap<UserEventViewCore, Object>();
			viewCoresByListChildView.put(listChildView, useCores);
		}
		useCores.put(viewCore, null);

		// if the list view is not yet initialized or the row at this position
		// is not active, hold the events back until the row becomes active.
		IUserEventListView listView = listViewRef.get();
		// The core is added to the map before this check. That way a later onItemActive can still
		// release a core registered while its row was inactive.
		if (!this.initialized || listView == null || !listView.isIndexActive(displayPos)) {
			viewCore.addImpressionConstraintKey(visibleRowConstraintKey);
		}
	}
			
	@Override
	public void onShowPage() {
		isShowingPage = true;
		
		triggerShowScreen();
	}

	@Override
	public void onHidePage() {
		
		for (WeakHashMap<UserEventViewCore, Object> useCores : viewCoresByListChildView
				.values()) {
			for (UserEventViewCore useCore : useCores.keySet()) {
				// can add more than once if the page is shown and hidden multiple times
				useCore.addImpressionConstraintKey(visibleRowConstraintKey);
			}
		}

		IUserEventListView listView = listViewRef.get();
		if (listView != null) {
			listView.setDisableActiveViewMarking(true);
		}
		isShowingPage = false;
		// Reset so cores registered while hidden are held back until onShowPage runs
		// triggerShowScreen again.
		initialized = false;
	}

}
