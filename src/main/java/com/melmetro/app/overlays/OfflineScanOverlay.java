/*
 * Shows a fixed-layout overlay and posts a named notification through the shared notification
 * center when it is dismissed, so other code can react without holding a reference to the overlay.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class OfflineScanOverlay extends SKOverlay {
    private RelativeLayout mainView;
    private NotificationCenter notificationCenter;
   
    /**
     * Event name posted on dismissal; listeners must register under this exact string.
     */
    public static final String OFFLINE_SCAN_OVERLAY_DISMISSED = "offlineScanOverlayDismissed";

    @Override
    public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.init(screenGlobals, spec);
        notificationCenter = screenGlobals.notificationCenter;
    }
    
    @Override
    public View createView(Context context) {
        mainView = (RelativeLayout) super.createView(context);
        return mainView;
    }
    
    @Override
    public void destroy() {
        // Clearing the root view makes getView return null after teardown.
        mainView = null;
        super.destroy();
    }
    
    @Override
    protected int getResId() {
        return R.layout.offline_scan_overlay;
    }
    
    public View getView() {
        return mainView;
    }

    @Override
    protected int getOverlayTheme() {
        return R.style.Theme_OverlayWithFadeZoomAnimation;
    }
    
    @Override
    public void onOverlayDismissed(Context context, OverlaySpec spec) {
        // Posts the notification before the base class handles the dismissal.
        notificationCenter.notifyEvent(OFFLINE_SCAN_OVERLAY_DISMISSED);
        super.onOverlayDismissed(context, spec);
    }
}
