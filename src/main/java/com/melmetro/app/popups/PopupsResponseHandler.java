/*
 * Shows the popups from one API response one after another, in list order, and reports when none
 * remain. preload() creates one PopupOverlayController for each supported popup and starts it
 * loading. showPopups() marks the handler active. After that, each load, failure or close event
 * tries to show the head controller. A controller leaves the list when it fails to load or its
 * dialog is closed. An empty list triggers finishedHandlingPopupResponse, so the callback must be
 * set before showPopups runs.
 */
package com.melmetro.app.popups;

import android.app.Activity;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.IAppActivity;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.CommonPopupsResponse;
import com.melmetro.app.fetchers.api.skapi.Popup;

public class PopupsResponseHandler implements IPopupOverlayControllerCallback {
	IAPIObject apiRequest;
	CommonPopupsResponse popupsResponse;
	public IPopupsResponseHandlerCallback callback;
	boolean isBackgroundRequest;
	ArrayList<PopupOverlayController> overlayControllers;
	public boolean isPreloaded;
	public boolean isActive;
	
	APIManager apiManager;
	AppActivityManager appActivityManager;
	PopupOverlayControllerFactory popupOverlayControllerFactory;
	PopupOverlayController currentOverlayController;
	
	public PopupsResponseHandler(APIManager apiManager, AppActivityManager appActivityManager,
			PopupOverlayControllerFactory popupOverlayControllerFactory,
			CommonPopupsResponse popupsResponse, IAPIObject apiRequest, boolean isBackgroundRequest) {
		this.apiManager = apiManager;
		this.appActivityManager = appActivityManager;
		this.popupOverlayControllerFactory = popupOverlayControllerFactory;
		this.popupsResponse = popupsResponse;
		this.apiRequest = apiRequest;
		this.isBackgroundRequest = isBackgroundRequest;
		overlayControllers = new ArrayList<PopupOverlayController>();
	}
	
	public void preload() {
		// isPreloaded makes repeat calls, including the one from showPopups, return at once, so
		// controllers are created only once.
		if (isPreloaded) { return; }
		isPreloaded = true;
		
		if (null == popupsResponse.popups) { return; }
		
		for (Popup popup : popupsResponse.popups) {
			PopupOverlayController overlayController = popupOverlayControllerFactory.overlayControllerForPopup(popup);
			if (null != overlayController) {
				overlayController.callback = this;
				overlayControllers.add(overlayController);
				overlayController.load();
			}
		}
	}
	
	public void showPopups() {
		preload();
		
		isActive = true;
		showNextPopup();
		checkAndNotifyCallback();
	}
	
	@Override
	public void onOverlayControllerLoaded(PopupOverlayController overlayController) {
		// Before activation, loaded controllers just wait; showPopups picks them up later.
		if (isActive) {
			showNextPopup();
		}
	}
	
	@Override
	public void onOverlayControllerLoadFailed(PopupOverlayController overlayController) {
		// Dropping the failed controller lets the next one become the head.
		overlayController.callback = null;
		overlayControllers.remove(overlayController);
		
		if (isActive) {
			showNextPopup();
			checkAndNotifyCallback();
		}
	}

	/**
	 * Shows only the head controller, and only once it is loaded, so a later popup that loads
	 * first still waits for earlier ones. currentOverlayController keeps at most one dialog open
	 * at a time.
	 */
	private void showNextPopup() {
		if ((overlayControllers.size() <= 0) || (null != currentOverlayController)) {
			return;
		}
	
		PopupOverlayController nextPopupOverlay = overlayControllers.get(0);
		if (!nextPopupOverlay.loaded) {
			return;
		}
		
		Activity currentActivity = appActivityManager.getCurrentActivity();
		if (null == currentActivity) {
			return;
		}
		IAppActivity appActivity = (IAppActivity)currentActivity;
		
		// Background responses stay hidden while the API manager is in state 2 or the current
		// activity blocks popups, unless the response forces display.
		if (!popupsResponse.forceDisplay
				&& isBackgroundRequest
				&& ((apiManager.getState() == 2) || appActivity.blocksPopups())) {
			return;
		}
		
		// Popups are only shown in activities locked to portrait
		int requestedOrientation = currentActivity.getRequestedOrientation();
		// In any other orientation, currentOverlayController stays null, so the next event or
		// reshow retries.
		if (1 == requestedOrientation) {
			currentOverlayController = nextPopupOverlay;
			currentOverlayController.show(currentActivity);
		}
	}
	
	@Override
	public void onOverlayControllerClosed(PopupOverlayController overlayController) {
		// Ignores closes from any controller other than the one being shown.
		if ((null == currentOverlayController) || (overlayController != currentOverlayController)) {
			return;
		}
		
		currentOverlayController.callback = null;
		overlayControllers.remove(currentOverlayController);
		currentOverlayController = null;
		if (overlayControllers.size() > 0) {
			showNextPopup();
		} else {
			checkAndNotifyCallback();
		}
	}
	
	/**
	 * Runs after show attempts and removals, and reports only when the list is empty. This can
	 * happen inside showPopups itself when no popup in the response was supported.
	 */
	private void checkAndNotifyCallback() {
		if (overlayControllers.size() <= 0) {
			callback.finishedHandlingPopupResponse(apiRequest, this);
		}
	}
}
