package com.melmetro.app.application;

import android.view.View;
import android.view.ViewTreeObserver;

import analytics.EventData;

import com.melmetro.app.screens.AppScreen;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

/**
 * Tracker for canvas draw completion of AppScreen instances.
 * Start and complete events for important events by calling the
 * start and complete methods on the instance.
 * Implementation will add a listener to the AppScreen instance before
 * starting the event, and remove the listener after completing the event.
 */
public class ScreenDrawTracker implements ViewTreeObserver.OnPreDrawListener {

    /**
     * All state is static, so there is one tracker and one event process-wide. initialize must run
     * before any other method, or logger and instance are null.
     */
    public static ScreenDrawTracker instance;
    public static EventLogger logger;

    /**
     * Lifecycle: IDLE, then PENDING after startEvent, then DRAWN after markEventDrawPending, and
     * the next pre-draw finishes the event.
     */
    public static final int NO_EVENT = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_DRAWN = 2;

    public static int state = STATE_IDLE;
    public static int currentEventType = NO_EVENT;
    public static AppScreen currentScreen;
    public static EventData clientLogRecord;

    @Override
    // implements ViewTreeObserver.OnPreDrawListener
    public boolean onPreDraw() {
        if (state == STATE_DRAWN) {
            finishEvent(currentEventType);
        }
        // Returning true lets the draw proceed. The listener only observes.
        return true;
    }

    /**
     * Output the client record to the logger.
     * Reset values used for next event.
     *
     * @param eventType to be finished, specify in EventTypes
     */
    public static void finishEvent(int eventType) {
        removePreDrawListener();
        Long duration = logger.getElapsedMs(eventType);
        // Without a running timer the method returns early. The listener is already removed, but
        // state and event type are left as they were.
        if (duration == null) return;

        if (clientLogRecord == null) {
            clientLogRecord = new EventData();
        }
        clientLogRecord.setEventType(eventType);
        clientLogRecord.setDurationMs(duration.intValue());
        logger.logValues(clientLogRecord.values);
        logger.clearTimer(eventType);
        currentEventType = NO_EVENT;
        state = STATE_IDLE;
        // The record is used for a single event only, so the next event starts from a fresh or
        // newly set record.
        clientLogRecord = null;
    }

    /**
     * Starts tracking a screen by registering a pre-draw listener to the screen's view
     *
     * @param screen to be tracked
     */
    public static void startTrackingScreen(AppScreen screen) {
        detachPreDrawListener(screen);
        View view = screen.getView();
        if (view != null) {
            view.getViewTreeObserver().addOnPreDrawListener(instance);
            currentScreen = screen;
        }
    }

    public static void initialize(EventLogger eventLogger) {
        instance = new ScreenDrawTracker();
        logger = eventLogger;
    }

    /**
     * Sets the record that is sent when the current event finishes.
     */
    public static void setClientLogRecord(EventData logRecord) {
        clientLogRecord = logRecord;
    }

    /**
     * Call to stop tracking events.
     * Remove the pre draw listener from the screen
     *
     * @param screen being stopped tracking
     */
    public static void stopTrackingScreen(AppScreen screen) {
        if (currentScreen == screen) removePreDrawListener();
    }

    /**
     * Signal that a request was sent and is awaiting a response.
     * Waits for screen draw to finish before finishing event.
     */
    public static void startEvent(int eventType) {

        // validate match between logRecordEventType and eventType passed in
        if (clientLogRecord != null
                && clientLogRecord.getEventType() != eventType) {
            // A record prepared for a different event type is reported and dropped instead of
            // being sent with the wrong timing.
            LoggerManager.getInstance().getHelper().logFormatted(Area.CRASHLYTICS.getValue(),
                "Event type mismatch. Before : %d, after %d",
                    clientLogRecord.getEventType(), eventType);
            clientLogRecord = null; // discard to prevent sending out incorrect packet
        }

        currentEventType = eventType;
        // Starting an event restarts its timer, so calling startEvent twice measures from the
        // later call.
        logger.startTimer(eventType);
        state = STATE_PENDING;
    }

    /**
     * Cancels an event of the specified eventType.
     * Event will have no contribution to response time averages.
     * Sets state to idle.
     * A cancelled event can be started again.
     */
    public static void cancelEvent(int eventType) {
        if (currentEventType == eventType) {
            removePreDrawListener();
            currentEventType = NO_EVENT;
            state = STATE_IDLE;
            clientLogRecord = null;
        }
    }

    /**
     * Convenience method to allow any calling class to complete the current pending event.
     * If no event is pending, nothing will happen.
     */
    public static void finishPendingEvent() {
        // This also finishes a DRAWN event without waiting for the pre-draw.
        if (state != STATE_IDLE) {
            finishEvent(currentEventType);
        }
    }

    /**
     * Provides a path for non-screen draw components to finish the pending event.
     * Only finishes the event if it matches the current one and is still pending.
     *
     * @param eventType to be finished
     */
    public static void completeEventIfReady(int eventType) {
        if (currentEventType == eventType && state == STATE_PENDING) {
            finishEvent(eventType);
        }
    }

    /**
     * Marks the pending event so that it finishes on the next pre-draw.
     */
    public static void markEventDrawPending(int eventType) {
        if (currentEventType == eventType && state == STATE_PENDING) state = STATE_DRAWN;
    }

    /**
     * Only one screen is tracked at a time: removes the pre-draw
     * listener of the previously tracked screen.
     */
    public static void detachPreDrawListener(final AppScreen screen) {

        try {
            removePreDrawListener();
        } catch (NullPointerException e) {
            // log details for debugging
            EventData eventData = new EventData(Integer.valueOf(961));
            // This can throw again if currentScreen is null, which cannot be the source of the
            // NPE, since removal is skipped in that case.
            eventData.setMessage("remove listener from: " + currentScreen.getClass().toString()
                    + ", add listener to: " + screen.getClass().toString());
            logger.logValues(eventData.values);
        }
    }

    /**
     * Remove the pre draw listener defined in this class from the observer.
     */
    public static void removePreDrawListener() {
        if (currentScreen != null) {
            // A screen whose view is gone has no observer to remove from, but is still cleared.
            View view = currentScreen.getView();
            if (view != null) view.getViewTreeObserver().removeOnPreDrawListener(instance);
            currentScreen = null;
        }
    }

    /**
     * Starts tracking the screen unless it is already tracked.
     */
    public static void trackScreen(AppScreen screen) {
        if (currentScreen != screen) {
            startTrackingScreen(screen);
        }
    }
}
