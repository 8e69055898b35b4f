package com.melmetro.app.overlays;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Interface for listening to overlay events.
 * 
 */
public interface IOverlayListener {

    /**
     * overlayInfo is the overlay instance that raised the event; spec is the spec it was shown
     * with.
     */
    void onOverlayShown(OverlaySpec spec, SKOverlay overlayInfo);
    
    void onOverlayDismissed(OverlaySpec spec, SKOverlay overlayInfo);

    /** The overlay was cancelled (AppScreenActivity.cancelOverlay); listeners that don't care ignore it. */
    default void onOverlayRemoved(OverlaySpec spec) { }

}
