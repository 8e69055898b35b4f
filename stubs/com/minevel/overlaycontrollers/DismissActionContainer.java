// Stand-in for the video player SDK's dismiss action holder (the SDK is not served by any registry): what
// to do when the page opened by the last ad tap closes, and for which overlay.
package com.minevel.overlaycontrollers;

import com.minevel.media.APSMediaBuilder;

public final class DismissActionContainer {
    public static final DismissActionContainer INSTANCE = new DismissActionContainer();

    private APSMediaBuilder.APSWebviewDismissedAction dismissAction = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
    private APSMediaPlayerOverlayController dismissOverlay;

    public synchronized void setDismissAction(APSMediaBuilder.APSWebviewDismissedAction action, APSMediaPlayerOverlayController overlay) {
        dismissAction = action;
        dismissOverlay = overlay;
    }

    public synchronized APSMediaBuilder.APSWebviewDismissedAction getDismissAction() {
        return dismissAction;
    }

    public synchronized APSMediaPlayerOverlayController getDismissOverlay() {
        return dismissOverlay;
    }

    public synchronized void unsetDismissAction() {
        dismissAction = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
        dismissOverlay = null;
    }
}
