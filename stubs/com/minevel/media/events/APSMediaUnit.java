// Stand-in for the video player SDK's media unit (the SDK is not served by any registry): one video of the
// playlist (or, without a URL, a bumper shown only by its overlays) with its overlays, events and tracking.
package com.minevel.media.events;

import com.minevel.media.renderers.MediaPlayerRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APSMediaUnit extends APSMediaEvent {
    public enum APSMediaControlsDisplay {
        APSMediaControlsDisplayNone,
        APSMediaControlsDisplayTop,
        APSMediaControlsDisplayBottom
    }

    /** Which of the breaks skipped over by a forward seek still play. */
    public enum APSHandleSeekEvent {
        APSHandleSeekEventPlayAllBreaks,
        APSHandleSeekEventPlayFirstBreak,
        APSHandleSeekEventPlayLastBreak
    }

    public String url;
    public String subtitlesUrl;
    /** Type of the renderer that plays the unit. */
    public String renderer = MediaPlayerRenderer.rendererIdentifier;
    /** Type of the plugin that plays the unit instead of the renderer, or null. */
    public String manager;
    public boolean shouldAutoplay = true;
    public boolean canReplay = true;
    public boolean pinchToFullscreen;
    public boolean debug;
    /** Milliseconds to start from. */
    public int initialPlaybackTime;
    public APSMediaControlsDisplay controlsDisplay = APSMediaControlsDisplay.APSMediaControlsDisplayNone;
    public HashMap<String, Object> controlsParameters = new HashMap<>();
    public APSHandleSeekEvent seekHandling = APSHandleSeekEvent.APSHandleSeekEventPlayAllBreaks;
    /** Units played instead when this one fails. */
    public ArrayList<APSMediaUnit> buffet;
    public APSVastAdBreak sourceAdBreak;
    public int midcontentAdMinimumInitialOffset;
    public int midcontentAdMinimumFinalOffset;
    public int midcontentAdMinimumSpacing;
    public boolean _positionedDynamicEvents;
    public ArrayList<APSMediaOverlay> _overlays = new ArrayList<>();
    public ArrayList<APSMediaEvent> _events = new ArrayList<>();

    public void addOverlay(APSMediaOverlay overlay) {
        overlay.parentUnit = this;
        _overlays.add(overlay);
    }

    public List<APSMediaOverlay> overlays() {
        return _overlays;
    }

    public List<APSMediaEvent> events() {
        return _events;
    }

    /** The events that the player still has to place in the content. */
    public List<APSMediaEvent> dynamicEvents() {
        ArrayList<APSMediaEvent> dynamic = new ArrayList<>();
        for (APSMediaEvent event : _events) {
            if (event.dynamicPosition) {
                dynamic.add(event);
            }
        }
        return dynamic;
    }

    public void clearOverlays() {
        _overlays.clear();
    }

    /** Takes the overlays among the given events. */
    public void setOverlays(List<? extends APSMediaEvent> events) {
        _overlays = new ArrayList<>();
        for (APSMediaEvent event : events) {
            if (event instanceof APSMediaOverlay) {
                _overlays.add((APSMediaOverlay) event);
            }
        }
    }

    /** Takes the given events that are no overlays. */
    public void setEvents(List<? extends APSMediaEvent> events) {
        _events = new ArrayList<>();
        for (APSMediaEvent event : events) {
            if (!(event instanceof APSMediaOverlay)) {
                _events.add(event);
            }
        }
    }

    public APSMediaUnit copyWithZone() {
        APSMediaUnit copy = new APSMediaUnit();
        copyEventInto(copy);
        copy.url = url;
        copy.subtitlesUrl = subtitlesUrl;
        copy.renderer = renderer;
        copy.manager = manager;
        copy.shouldAutoplay = shouldAutoplay;
        copy.canReplay = canReplay;
        copy.pinchToFullscreen = pinchToFullscreen;
        copy.debug = debug;
        copy.initialPlaybackTime = initialPlaybackTime;
        copy.controlsDisplay = controlsDisplay;
        copy.controlsParameters = controlsParameters;
        copy.seekHandling = seekHandling;
        copy.buffet = buffet;
        copy.sourceAdBreak = sourceAdBreak;
        copy.midcontentAdMinimumInitialOffset = midcontentAdMinimumInitialOffset;
        copy.midcontentAdMinimumFinalOffset = midcontentAdMinimumFinalOffset;
        copy.midcontentAdMinimumSpacing = midcontentAdMinimumSpacing;
        copy._positionedDynamicEvents = _positionedDynamicEvents;
        for (APSMediaOverlay overlay : _overlays) {
            copy.addOverlay(overlay.cloneOverlay());
        }
        copy._events = new ArrayList<>(_events);
        return copy;
    }
}
