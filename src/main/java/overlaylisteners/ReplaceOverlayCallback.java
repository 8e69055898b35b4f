package overlaylisteners;

import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Told whether OverlaysManager.replaceOverlay put the new overlay in the place of the old one.
 */
public interface ReplaceOverlayCallback {
    void onReplaced(OverlaySpec oldOverlay);

    void onReplaceFailed(OverlaySpec oldOverlay);
}
