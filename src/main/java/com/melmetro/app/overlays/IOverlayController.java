/*
 * Contract for managing overlays described by an OverlaySpec: showing, updating and dismissing
 * them, reporting whether one is in progress and whether global overlays are blocked.
 */
package com.melmetro.app.overlays;

import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public interface IOverlayController {

	public abstract SKOverlay getOverlay(OverlaySpec overlaySpec);
	
	public abstract boolean disablesAllGlobalOverlays();
	
	public abstract boolean isHandlingOverlay();

	public abstract boolean showOverlay(OverlaySpec overlaySpec, SKOverlay overlay);

	public abstract void dismissOverlay(OverlaySpec overlaySpec);

	public abstract void onOverlayRemoved(OverlaySpec overlaySpec);

	public abstract void onOverlayUpdated(OverlaySpec overlaySpec);

	public abstract void cancelOverlayAutoDismiss(OverlaySpec overlaySpec);
	
}
