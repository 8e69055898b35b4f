package com.melmetro.app.logging;

import analytics.EventData;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;
import java.util.Objects;

/**
 * Measures the time between matching start and finish calls and logs it as an event.
 */
public class UiEventTimer implements INotificationObserver {

    /* UI Element Timers
     *
     * The following classes manage recording events from the UI. */

    public static class UiEventKey {
        public Integer screen;
        public Integer action;
        public Integer originElement;
        public String originElementId;

        public UiEventKey(Integer screen, Integer originElement, String originElementId) {
            super();
            this.screen = screen;
            this.originElement = originElement;
            this.originElementId = originElementId;
            this.action = null;
        }

        public UiEventKey(Integer screen, Integer action) {
            super();
            this.screen = screen;
            this.action = action;
            this.originElement = null;
            this.originElementId = null;
        }

        public UiEventKey(Integer screen, Integer action, Integer originElement) {
            super();
            this.screen = screen;
            this.action = action;
            this.originElement = originElement;
            this.originElementId = null;
        }

        public static Integer getScreen(UiEventKey inv) { return inv.screen;}
        public static Integer getOriginElement(UiEventKey inv) { return inv.originElement;}

        /**
         * All four fields take part, so a key from one constructor never matches a key from
         * another unless the unset fields agree.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UiEventKey)) return false;
            UiEventKey other = (UiEventKey) o;
            return Objects.equals(screen, other.screen) &&
                   Objects.equals(originElement, other.originElement) &&
                   Objects.equals(originElementId, other.originElementId) &&
                   Objects.equals(action, other.action);
        }

        @Override
        public int hashCode() {
            // Nulls hash to 0, in the same field order as equals, so equal keys always hash alike.
            int rslt = 7;
            rslt = rslt * 37 + (screen == null ? 0 : screen.hashCode());
            rslt = rslt * 37 + (originElement == null ? 0 : originElement.hashCode());
            rslt = rslt * 37 + (originElementId == null ? 0 : originElementId.hashCode());
            rslt = rslt * 37 + (action == null ? 0 : action.hashCode());
            return rslt;
        }

        @Override
        public String toString() {
            return ("UIEventKey(screen: "+ screen + ", action: "+ action +
                    ", originElement: " + originElement + ", originElementId: "+ originElementId + ")");
        }
    }

    public EventLogger logger;
    public NotificationCenter notificationCenter;
    public HashMap<UiEventKey, Long> eventStartTimes;

    public UiEventTimer(EventLogger logger, NotificationCenter notificationCenter) {
        this.logger = logger;
        this.notificationCenter = notificationCenter;
        this.eventStartTimes = new HashMap<>();

        this.notificationCenter.addSyncObserver(this, "AppActivityManagerAppBackgroundedEvent");
    }

    public void unregister() {
        notificationCenter.removeObserver(this);
    }

    public final boolean isPerformanceLoggingEnabled() {
        // Throws NullPointerException if no AppConfig is current.
        return AppConfig.getCurrent().enablePerformanceLogging;
    }

    public long getStartTime(UiEventKey key) {
        // Unboxing throws NullPointerException when no start time is stored for key.
        return eventStartTimes.get(key);
    }

    public final void sendTimingEvent(UiEventKey key, Integer destinationElement, long timeSpentMs) {
        EventData timedEvent = new EventData(Integer.valueOf(20012));
        timedEvent.setScreen(UiEventKey.getScreen(key));
        timedEvent.setOriginElement(UiEventKey.getOriginElement(key));
        timedEvent.setAction(key.action);
        timedEvent.setDestElement(destinationElement);
        // The cast truncates durations above Integer.MAX_VALUE ms (about 24.8 days).
        timedEvent.setDurationMs((int)timeSpentMs);
        logger.logEvent(timedEvent.values);
    }

    /**
     * Record the start time for the given (screen, action).
     *
     * @param screen short name (1-2 words) for the screen being accessed
     * @param action short name for the action just completed (longer words ok)
     */
    public void startTiming(Integer screen, Integer action) {
        if (!isPerformanceLoggingEnabled()){
            return;
        }

        UiEventKey key = new UiEventKey(screen, action);
        // Starting the same key again overwrites the earlier start time.
        eventStartTimes.put(key, System.currentTimeMillis());
    }

    /**
     * Calculate the time interval between the startTiming event and this event that have matching (screen, action).
     * Send a MicroEvent with the screen, action, and destination element, using the new event's timestamp.
     * Does not set originElement, since this is optional.
     *
     * @param screen short name (1-2 words) for the screen being accessed
     * @param action short name for the action just completed (longer words ok)
     */
    public void finishTiming(Integer screen, Integer action) {
        if (!isPerformanceLoggingEnabled()){
            return;
        }

        UiEventKey key = new UiEventKey(screen, action);
        completeTiming(key, null);
    }

    /**
     * Record the start time for the given (screen, action, originElement).
     *
     * @param screen short name (1-2 words) for the screen being accessed
     * @param action short name for the action just completed (longer words ok)
     * @param originElement GH_UI_ELEMENT value
     */
    public void startTimingFromOrigin(Integer screen, Integer action, Integer originElement) {
        if (!isPerformanceLoggingEnabled()){
            return;
        }

        UiEventKey key = new UiEventKey(screen, action, originElement);
        eventStartTimes.put(key, System.currentTimeMillis());
    }

    /**
     * Calculate the time interval between the startTiming event and this event that have (screen, action, originElement).
     * Send a MicroEvent with the screen, action, originElement, and destination element, using the new event's timestamp.
     *
     * @param screen short name (1-2 words) for the screen being accessed
     * @param action short name for the action just completed (longer words ok)
     * @param originElement GH_UI_ELEMENT value
     */
    public void finishTimingFromOrigin(Integer screen, Integer action, Integer originElement) {
        if (!isPerformanceLoggingEnabled()){
            return;
        }

        UiEventKey key = new UiEventKey(screen, action, originElement);
        completeTiming(key, null);
    }

    /**
     * Record the start time for the given (screen, originElement, originElementId).
     *
     * @param screen short name (1-2 words) for the screen being accessed
     * @param originElement GH_UI_ELEMENT value
     * @param originElementId ID of the UI Element. Helps differentiate between two elements with the same value
     */
    public void startTimingFromElement(Integer screen, Integer originElement, String originElementId) {
        if (!isPerformanceLoggingEnabled()){
            return;
        }

        UiEventKey key = new UiEventKey(screen, originElement, originElementId);
        eventStartTimes.put(key, System.currentTimeMillis());
    }

    /**
     * Calculate the time interval between the startTiming event and this event that have (screen, originElement, originElementId).
     * Send a MicroEvent with the screen, originElement, and destination element, using the new event's timestamp.
     *
     * @param screen short name (1-2 words) for the screen being accessed
     * @param originElement GH_UI_ELEMENT value
     * @param originElementId ID of the UI Element. Helps differentiate between two elements with the same value
     */
    public void finishTimingToDestination(Integer screen,
                                          Integer originElement, String originElementId,
                                          Integer destinationElement) {
        if (!isPerformanceLoggingEnabled()){
            return;
        }

        UiEventKey key = new UiEventKey(screen, originElement, originElementId);
        completeTiming(key, destinationElement);
    }

    // When the user backgrounds the app, clear existing start times.

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> userInfo) {
        // Clearing here means a finish after backgrounding sends nothing, since completeTiming
        // finds no start.
        if (notificationName.equals("AppActivityManagerAppBackgroundedEvent")) {
            eventStartTimes.clear();
        }
    }

    // Sends the timing event for a key whose start time was recorded, then forgets that start time.
    public final void completeTiming(UiEventKey keyToMatch, Integer destinationElement) {
        // A finish without a recorded start is ignored.
        if (!eventStartTimes.containsKey(keyToMatch)) {
            return;
        }

        long startTime = eventStartTimes.get(keyToMatch);
        // Wall-clock difference; a clock change between start and finish can make it negative.
        long timeSpentMs = System.currentTimeMillis() - startTime;

        // Removed before sending so each start produces at most one timing event.
        eventStartTimes.remove(keyToMatch);
        sendTimingEvent(keyToMatch, destinationElement, timeSpentMs);
    }
}
