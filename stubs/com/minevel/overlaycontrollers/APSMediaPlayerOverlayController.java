// Stand-in for the video player SDK's overlay controller (the SDK is not served by any registry): makes the
// view of one overlay, which the player places and adds to its container. Subclasses make their own view;
// this one is an empty view.
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.minevel.media.APSMediaBuilder;
import com.minevel.media.APSMediaPlayer;
import com.minevel.media.APSMediaTrackingEvents;
import com.minevel.media.events.APSMediaEvent;
import com.minevel.media.events.APSMediaOverlay;

import java.util.ArrayList;

public class APSMediaPlayerOverlayController {
    protected APSMediaOverlay overlay;
    protected View view;

    public void setParentOverlay(APSMediaOverlay overlay) {
        this.overlay = overlay;
    }

    public View getView() {
        if (view == null && APSMediaPlayer.getInstance().getActivity() != null) {
            view = createView(APSMediaPlayer.getInstance().getActivity());
        }
        return view;
    }

    protected View createView(Context context) {
        return new View(context);
    }

    public void addViewToContainer(ViewGroup container) {
        View overlayView = getView();
        if (overlayView.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        container.addView(overlayView);
    }

    public float getAlpha() {
        return view == null ? 0f : view.getAlpha();
    }

    /** Takes the view off the player. */
    public void stop() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Takes the view off the player and ends the overlay. */
    public void hideOverlay() {
        stop();
        if (overlay != null) {
            overlay.updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStateFinished);
        }
    }

    protected String parameter(String key) {
        Object value = overlay == null || overlay.parameters == null ? null : overlay.parameters.get(key);
        return value == null ? null : value.toString();
    }

    protected int colorParameter(String key, int fallback) {
        try {
            return parameter(key) == null ? fallback : Color.parseColor(parameter(key));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** Tracks the click and opens the overlay's click-through URL, keeping its dismiss action for later. */
    @SuppressWarnings("unchecked")
    protected void openClickThrough() {
        String url = parameter("clickThrough");
        if (url == null) {
            return;
        }
        APSMediaPlayer player = APSMediaPlayer.getInstance();
        player.trackforEvent((ArrayList<String>) overlay.parameters.get("clickTracking"), "click", APSMediaTrackingEvents.MediaEventType.CLICK);
        Object action = overlay.parameters.get("dismissAction");
        if (action instanceof APSMediaBuilder.APSWebviewDismissedAction) {
            DismissActionContainer.INSTANCE.setDismissAction((APSMediaBuilder.APSWebviewDismissedAction) action, this);
        }
        player.openURL(url);
    }
}
