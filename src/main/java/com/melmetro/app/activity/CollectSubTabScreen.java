/*
 * Hosts a CheckinScreen and a ScanScreen in one content area and swaps them when the SubTabView
 * reports a tab change. Each child is created the first time its tab is shown, using its part of
 * the saved state if there is one; after that it is kept and re-added on later switches. The child
 * in selected receives resume, pause, view-attached, menu and image calls, while start, stop and
 * destroy go to both existing children. saveInstanceState records the selected tab and each
 * child's own state for the next onCreateScreen.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.widget.ISubTabViewCallback;
import com.melmetro.app.widget.SubTabView;

public class CollectSubTabScreen extends BaseScreen implements ISubTabViewCallback, IMenuProvider {
	/**
	 * Tab indexes compared with SubTabView ids and stored in CollectSavedState.selected.
	 */
	public static final int CHECKIN_BUTTON = 0;
	public static final int SCAN_BUTTON = 1;
	
	public static class CollectSavedState {
		int selected;
		Object checkinScreenState;
		Object scanScreenState;
	}
	
	Activity activity;
	RelativeLayout mainView;
	RelativeLayout contentView;
	SKLogger logger;
	/**
	 * Kept after onCreateScreen, so a child first created later by subTabChanged still gets its
	 * saved state.
	 */
	CollectSavedState savedState;

	/**
	 * Child now shown in contentView; once a tab is shown it is one of checkinScreen or
	 * scanScreen.
	 */
	IScreen selected;
	IScreen checkinScreen;
	IScreen scanScreen;

	@Override
	public void onCreateScreen(Activity activity, Bundle bundle, ViewGroup container, Object screenArgs) {
		this.activity = activity;
		SKApp app = (SKApp)activity.getApplication();
		
		if (logger == null) {
			logger = app.logger;
		}
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		mainView = (RelativeLayout)inflater.inflate(R.layout.collect_activity, container, false);
		contentView = (RelativeLayout)mainView.findViewById(R.id.collect_content);
		SubTabView subTab = (SubTabView)mainView.findViewById(R.id.collect_subtabs);
		subTab.registerListener(this);
		subTab.setLogger(logger);
		subTab.setName("Collect");
		
		savedState = (CollectSavedState)screenArgs;
		// A saved selection overrides the SubTabView's current tab; focus is moved only when the
		// two differ.
		int tabId = subTab.getSelectedSubTab();
		
		if (savedState != null) {
			if (tabId != savedState.selected) {
				subTab.setFocus(savedState.selected);
			}
			tabId = savedState.selected;
		}
		
		// activate is false here, so this screen attaches the first child without start or resume
		// calls; any other tab id shows nothing.
		if (tabId == CHECKIN_BUTTON) {
			showCheckinList(false, savedState);
		} 
		else if (tabId == SCAN_BUTTON) {
			showScanView(false, savedState);
		}
	}

	@Override
	public void onDestroy() {
		// Both children are destroyed, not only the selected one, and every reference is cleared.
		super.onDestroy();

		if (scanScreen != null) {
			scanScreen.onDestroy();
		}
		
		if (checkinScreen != null) {
			checkinScreen.onDestroy();
		}
		
		activity = null;
		checkinScreen = null;
		scanScreen = null;
		selected = null;
		contentView = null;
		mainView = null;
	}

	@Override
	public void onResume(Object result) {
		super.onResume(result);
		
		// Only the child being shown is resumed; the hidden one stays paused.
		if (selected != null) {
			selected.onResume(result);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if (selected != null) {
			selected.onPause();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Both children are started, matching onStop, so a hidden child is back to paused.
		if (scanScreen != null) {
			scanScreen.onStart();
		}
		
		if (checkinScreen != null) {
			checkinScreen.onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (scanScreen != null) {
			scanScreen.onStop();
		}
		
		if (checkinScreen != null) {
			checkinScreen.onStop();
		}
	}

	@Override
	public void onViewAttached() {
		super.onViewAttached();
		
		if (selected != null) {
			selected.onViewAttached();
		}
	}

	@Override
	public View getView() {
		return mainView;
	}

	private void showCheckinList(boolean activate, CollectSavedState savedState) {
		checkinScreen = showAndHideViews(checkinScreen, scanScreen, activate, true, savedState);
	}

	private void showScanView(boolean activate, CollectSavedState savedState) {
		scanScreen = showAndHideViews(scanScreen, checkinScreen, activate, false, savedState);
	}

	/**
	 * Pauses the outgoing child and removes its view, then shows the incoming one. A new child is
	 * created into contentView with its saved state and, if activate is set, started, resumed and
	 * told its view is attached. An existing child gets only resume and view-attached, since
	 * hiding it paused it but did not destroy it. Callers must store the result back, as
	 * showCheckinList and showScanView do.
	 */
	private IScreen showAndHideViews(
			IScreen toShow, IScreen toHide, 
			boolean activate,
			boolean checkin,
			CollectSavedState savedState) {
		
		if (toHide != null) {
			toHide.onPause();
			View theView = toHide.getView();
			contentView.removeView(theView);
		}
		
		if (toShow == null) {
			View theView = null;
			if (checkin) {
				Object savedCheckin = null;
				if (savedState != null) {
					savedCheckin = savedState.checkinScreenState;
				} 
				toShow = new CheckinScreen();
				toShow.onCreate(activity, null, contentView, this, savedCheckin);
				theView = toShow.getView();
			} else {
				Object savedScan = null;
				if (savedState != null) {
					savedScan = savedState.scanScreenState;
				}
				toShow = new ScanScreen();
				toShow.onCreate(activity, null, contentView, this, savedScan);
				theView = toShow.getView();
			}

			if (activate) {
				toShow.onStart();
				toShow.onResume(null);
				toShow.onViewAttached();
			}

			contentView.addView(theView);
		}
		else {
			if (activate) {
				toShow.onResume(null);
				toShow.onViewAttached();
			}
			View theView = toShow.getView();
			contentView.addView(theView);
		}

		selected = toShow;
		return toShow;
	}

	/**
	 * Any id other than CHECKIN_BUTTON selects the scan tab.
	 */
	public void subTabChanged(int viewId) {
		if (viewId == CHECKIN_BUTTON) {
			showCheckinList(true, savedState);
		}
		else {
			showScanView(true, savedState);
		}
	}

	public boolean onCreateOptionsMenu(Activity activity, Menu menu) {
		// Menu calls go only to a selected child that implements IMenuProvider; otherwise they
		// return false.
		return selected != null && selected instanceof IMenuProvider ?
			((IMenuProvider)selected).onCreateOptionsMenu(activity, menu) :
			false;
	}

	public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		return selected != null && selected instanceof IMenuProvider ?
				((IMenuProvider)selected).onOptionsItemSelected(activity, item) :
				false;
	}

	public boolean onPrepareOptionsMenu(Activity activity, Menu menu) {
		return selected != null && selected instanceof IMenuProvider ?
				((IMenuProvider)selected).onPrepareOptionsMenu(activity, menu) :
				false;
	}

	public void refreshImageData() {
		if (selected != null) {
			selected.refreshImageData();
		}
	}

	public void releaseImageData() {
		if (selected != null) {
			selected.releaseImageData();
		}
	}
	
	/**
	 * The tab index is found by comparing selected with the two child references, and the state of
	 * each existing child is then saved too.
	 */
	public Object saveInstanceState() {
		CollectSavedState state = null;
		if (selected != null) {
			state = new CollectSavedState();
			if (selected == checkinScreen) {
				state.selected = CHECKIN_BUTTON;
			}
			else if (selected == scanScreen) {
				state.selected = SCAN_BUTTON;
			}
		}
		if (checkinScreen != null) {
			state.checkinScreenState = checkinScreen.saveInstanceState();
		}
		if (scanScreen != null) {
			state.scanScreenState = scanScreen.saveInstanceState();
		}
		return state;
	}
}
