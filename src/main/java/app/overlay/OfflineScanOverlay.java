package app.overlay;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.util.NotificationCenter;

import app.overlay6.AbstractOverlay;

/**
 * An overlay indicating to the user that they are scanning offline.
 */
public class OfflineScanOverlay extends AbstractOverlay {

    /**
     * Name under which the notification is posted; listeners must subscribe using this exact
     * string.
     */
    public static final String DISMISSED_NOTIFICATION = "offlineScanOverlayDismissed"; // interested parties are updated once the overlay has been dismissed

    public RelativeLayout rootView;

    public NotificationCenter notificationCenter;

    @Override
    public View buildView() {
        return rootView;
    }

    @Override
    public void initialize(ScreenGlobals appDependencies, OverlaySpec overlaySpec) {
        super.initialize(appDependencies, overlaySpec);

        // Must run before the overlay is hidden, since onOverlayHidden posts through this center.
        notificationCenter = appDependencies.notificationCenter;
    }

    @Override
    public void onOverlayHidden(Context context, OverlaySpec overlaySpec) {
        // The notification is posted when the overlay is dismissed, before the superclass handles
        // the hide.
        notificationCenter.postNotification(DISMISSED_NOTIFICATION);
        super.onOverlayHidden(context, overlaySpec);
    }

    @Override
    public View createView(Context context) {
        // The cast requires the root of offline_scan_overlay to be a RelativeLayout, or a
        // ClassCastException is thrown here.
        rootView = (RelativeLayout) super.createView(context);
        return rootView;
    }

    @Override
    public void clearReferences() {
        // Dropping the root view lets it be collected after the overlay closes.
        rootView = null;
        super.clearReferences();
    }

    @Override
    public int getThemeResId() {
        return R.style.Theme_OverlayWithFadeZoomAnimation;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.offline_scan_overlay;
    }

}
