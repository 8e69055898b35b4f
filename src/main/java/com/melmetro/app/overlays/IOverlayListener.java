package com.melmetro.app.overlays;

import com.melmetro.app.fetchers.api.SKAPI;

/**
 * Interface for listening to overlay events.
 * 
 */
public interface IOverlayListener {

    /**
     * overlayInfo is the overlay instance that raised the event; spec is the spec it was shown
     * with.
     */
    void onOverlayShown(SKAPI.OverlaySpec spec, SKOverlay overlayInfo);
    
    void onOverlayDismissed(SKAPI.OverlaySpec spec, SKOverlay overlayInfo);

}
