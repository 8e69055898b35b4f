/*
 * Notifies an owner when a PopupOverlayController's assets finish loading, fail to load, or its
 * dialog is dismissed.
 */
package com.melmetro.app.popups;

public interface IPopupOverlayControllerCallback {
	public void onOverlayControllerLoaded(PopupOverlayController overlayController);
	public void onOverlayControllerLoadFailed(PopupOverlayController overlayController);
	public void onOverlayControllerClosed(PopupOverlayController overlayController);
}
