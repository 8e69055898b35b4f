package app.overlay;

import app.overlay6.AbstractOverlay;

import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Told when an overlay that was queued with this listener (OverlaysManager.enqueueWithListener)
 * is shown and when it is dismissed.
 */
public interface OverlayListener {
    void onOverlayShown(OverlaySpec spec, AbstractOverlay overlay);

    void onOverlayDismissed(OverlaySpec spec, AbstractOverlay overlay);
}
