// Stand-in for the video player SDK's overlay (the SDK is not served by any registry): a view laid over the
// player between its start and end points, drawn by the overlay controller registered for its type.
package com.minevel.media.events;

import com.minevel.media.APSMediaPlayer;
import com.minevel.overlaycontrollers.APSMediaPlayerOverlayController;

import java.util.HashMap;

public class APSMediaOverlay extends APSMediaEvent {
    public enum APSMediaOverlayPosition {
        kAPSMediaOverlayPositionUnspecified,
        kAPSMediaOverlayPositionFullscreen,
        kAPSMediaOverlayPositionTop,
        kAPSMediaOverlayPositionBottom,
        kAPSMediaOverlayPositionTopLeft,
        kAPSMediaOverlayPositionTopRight,
        kAPSMediaOverlayPositionBottomLeft,
        kAPSMediaOverlayPositionBottomRight
    }

    public String type;
    public HashMap<String, Object> parameters = new HashMap<>();
    public APSMediaOverlayPosition position = APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified;
    /** Pixels, "N%" of the player, or "Nh" times the height. */
    public String width = "100%";
    /** Pixels, "N%" of the player, or "Nw" times the width. */
    public String height = "100%";
    public String absoluteOffsetX;
    public String absoluteOffsetY;
    public int zIndex;
    public float fadeInDuration;
    public boolean shouldBeRemoved;
    public APSMediaUnit parentUnit;
    public APSMediaPlayerOverlayController controller;

    public APSMediaOverlay() {
        setEndPoint("100%");
    }

    /** Makes the controller registered for the overlay's type; the player then shows its view. */
    @Override
    public void onTrigger() {
        APSMediaPlayer player = APSMediaPlayer.getInstance();
        controller = (APSMediaPlayerOverlayController) player.adapterForTypeInGroup(type, APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup);
        if (controller != null) {
            controller.setParentOverlay(this);
        }
    }

    @Override
    public void onUnload() {
        if (controller != null) {
            controller.stop();
        }
    }

    public APSMediaOverlay cloneOverlay() {
        APSMediaOverlay clone = new APSMediaOverlay();
        copyEventInto(clone);
        clone.type = type;
        clone.parameters = parameters == null ? null : new HashMap<>(parameters);
        clone.position = position;
        clone.width = width;
        clone.height = height;
        clone.absoluteOffsetX = absoluteOffsetX;
        clone.absoluteOffsetY = absoluteOffsetY;
        clone.zIndex = zIndex;
        clone.fadeInDuration = fadeInDuration;
        clone.shouldBeRemoved = shouldBeRemoved;
        clone.parentUnit = parentUnit;
        clone.controller = controller;
        return clone;
    }

    public void incrementStartAndEndPointsWithInterval(int seconds) {
        int end = endPoint();
        setStartPoint(String.valueOf(startPoint() + seconds));
        if (end != -1 && end != Integer.MAX_VALUE) {
            setEndPoint(String.valueOf(end + seconds));
        }
    }
}
