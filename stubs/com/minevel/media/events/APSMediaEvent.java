// Stand-in for the video player SDK's playlist event (the SDK is not served by any registry): an item that
// is preloaded, then triggered at its start point and unloaded after its end point. Points are seconds,
// "N%" of the content's duration, or "+N" seconds after the start point (end points only).
package com.minevel.media.events;

import com.minevel.media.APSMediaTrackableObject;
import com.minevel.vast.APSVASTXMLNode;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class APSMediaEvent extends APSMediaTrackableObject {
    public enum APSMediaEventState {
        APSMediaEventStateUnloaded,
        APSMediaEventStatePreloading,
        APSMediaEventStatePreloaded,
        APSMediaEventStateFailed,
        APSMediaEventStateFinished
    }

    private static final Timer timeoutTimer = new Timer("APSMediaEventTimeouts", true);

    public HashMap<String, Object> metadata = new HashMap<>();
    /** Playback second at which the preload started. */
    public int preloadPoint;
    /** Seconds a preload may take. */
    public int timeout = 10;
    /** Seconds before the start point at which the preload starts. */
    public int preloadInterval = 5;
    /** Seconds after which the event comes again, or -1. */
    public int repeatAfter = -1;
    /** True while the player still has to place the event in the content. */
    public boolean dynamicPosition;

    private volatile APSMediaEventState state = APSMediaEventState.APSMediaEventStateUnloaded;
    private String startPointValue = "0";
    private String endPointValue = "-1";
    private int contentDuration = -1;
    private final CopyOnWriteArrayList<APSMediaEventStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<APSMediaEventTimeoutListener> timeoutListeners = new CopyOnWriteArrayList<>();

    public APSMediaEventState getState() {
        return state;
    }

    public void updateState(APSMediaEventState newState) {
        state = newState;
        for (APSMediaEventStateListener listener : stateListeners) {
            listener.onEventStateChanged(this, newState);
        }
    }

    public void registerEventStateListener(APSMediaEventStateListener listener) {
        stateListeners.addIfAbsent(listener);
    }

    public void unregisterEventStateListener(APSMediaEventStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerTimeoutListener(APSMediaEventTimeoutListener listener) {
        timeoutListeners.addIfAbsent(listener);
    }

    public void unregisterEventTimeoutListener(APSMediaEventTimeoutListener listener) {
        timeoutListeners.remove(listener);
    }

    /** Starts loading an unloaded event; its timeout listeners hear when it takes longer than timeout. */
    public void preload() {
        if (state != APSMediaEventState.APSMediaEventStateUnloaded) {
            return;
        }
        updateState(APSMediaEventState.APSMediaEventStatePreloading);
        if (timeout > 0) {
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (state == APSMediaEventState.APSMediaEventStatePreloading) {
                        for (APSMediaEventTimeoutListener listener : timeoutListeners) {
                            listener.onEventTimeout(APSMediaEvent.this);
                        }
                    }
                }
            }, timeout * 1000L);
        }
        onPreload();
    }

    public void trigger() {
        onTrigger();
    }

    public void unload() {
        updateState(APSMediaEventState.APSMediaEventStateUnloaded);
        onUnload();
    }

    /** Loads what the event needs; an event that needs nothing is ready at once. */
    public void onPreload() {
        updateState(APSMediaEventState.APSMediaEventStatePreloaded);
    }

    public void onTrigger() {}

    public void onUpdate() {}

    public void onUnload() {}

    public void setStartPoint(String point) {
        startPointValue = point;
    }

    public void setEndPoint(String point) {
        endPointValue = point;
    }

    /** The start second; Integer.MAX_VALUE while it depends on a duration not known yet. */
    public int startPoint() {
        return resolvePoint(startPointValue, 0);
    }

    /** The end second, -1 for none; Integer.MAX_VALUE while it depends on a duration not known yet. */
    public int endPoint() {
        return resolvePoint(endPointValue, startPoint());
    }

    /** Fixes an end point given relative to the start point, once the start point is known. */
    public void adjustForAbsoluteDuration() {
        int start = startPoint();
        if (endPointValue != null && endPointValue.startsWith("+") && start != Integer.MAX_VALUE) {
            endPointValue = String.valueOf(endPoint());
        }
    }

    /** Resolves percentage points against the content's duration in seconds. */
    public void adjustRelativeToDuration(int durationSeconds) {
        contentDuration = durationSeconds;
    }

    private int resolvePoint(String point, int base) {
        if (point == null) {
            return -1;
        }
        point = point.trim();
        try {
            if (point.endsWith("%")) {
                if (contentDuration < 0) {
                    return Integer.MAX_VALUE;
                }
                return (int) Math.floor(Double.parseDouble(point.replace("%", "")) * contentDuration / 100.0);
            }
            if (point.startsWith("+")) {
                return base == Integer.MAX_VALUE ? base : base + Integer.parseInt(point.substring(1));
            }
            return Integer.parseInt(point);
        } catch (NumberFormatException e) {
            return APSVASTXMLNode.durationFromString(point);
        }
    }

    /** Copies the scheduling values into another event. */
    protected void copyEventInto(APSMediaEvent copy) {
        copy.trackingURLs = new HashMap<>(trackingURLs);
        copy.metadata = new HashMap<>(metadata);
        copy.timeout = timeout;
        copy.preloadInterval = preloadInterval;
        copy.repeatAfter = repeatAfter;
        copy.dynamicPosition = dynamicPosition;
        copy.startPointValue = startPointValue;
        copy.endPointValue = endPointValue;
        copy.contentDuration = contentDuration;
    }
}
