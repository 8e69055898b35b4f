package com.melmetro.app.logging;

import android.view.View;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * Holds back impressions of registered event view cores with a page
 * constraint key while the page is not showing.
 */
public class SimpleUserEventCoordinator implements IUserEventCoordinator {
	
	/**
	 * Must be the same string for add and remove, or a held-back impression is never released.
	 */
	private static final String ACTIVE_PAGE_CONSTRAINT_KEY = "PageConstraintKey";

	/**
	 * Values are unused; the map serves as a weak set of view cores.
	 */
	private WeakHashMap<UserEventViewCore, Object> viewCores;
	private boolean isShowingPage;

	/**
	 * Cleared whenever the page is hidden.
	 */
	private HashSet<String> detectedEvents;
	
	public SimpleUserEventCoordinator() {
		viewCores = new WeakHashMap<UserEventViewCore, Object>();
		detectedEvents = new HashSet<String>();
	}
	
	@Override
	public void registerEventViewCore(UserEventViewCore useCore, SKAPI.ClientLogRecord record, View cellView) {
		// always add them first...
		viewCores.put(useCore, null);
		// Before the first onShowPage the flag is false, so cores registered early are held back
		// until the page shows.
		if (!this.isShowingPage) {
			useCore.addImpressionConstraintKey(ACTIVE_PAGE_CONSTRAINT_KEY);
		}
	}
	
	@Override
	public void registerEventViewCore(UserEventViewCore useCore, SKAPI.ClientLogRecord record,
			View verticalListViewCell, View horizontalListViewCell) {
		// always add them first...
		viewCores.put(useCore, null);
		if (!this.isShowingPage) {
			useCore.addImpressionConstraintKey(ACTIVE_PAGE_CONSTRAINT_KEY);
		}
	}

	@Override
	public void onShowPage() {
		isShowingPage = true;
		for (UserEventViewCore useCore : viewCores.keySet()) {
			useCore.removeImpressionConstraintKey(ACTIVE_PAGE_CONSTRAINT_KEY);
		}
	}

	@Override
	public void onHidePage() {
		for (UserEventViewCore useCore : viewCores.keySet()) {
			// can add more than once if the page is shown and hidden multiple times
			useCore.addImpressionConstraintKey(ACTIVE_PAGE_CONSTRAINT_KEY);
		}
		// Clearing the flag last means a core registered during the loop is still treated as
		// showing.
		detectedEvents.clear();
		isShowingPage = false;
	}
	
}
