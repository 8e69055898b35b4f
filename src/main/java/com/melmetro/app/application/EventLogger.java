package com.melmetro.app.application;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import analytics.EventData;

/**
 * Logs analytics events through the app's SKLogger: event maps become persistent client log
 * records, named events go to the session event log.
 */
public class EventLogger {

    private final SKLogger logger;

    public EventLogger(SKLogger logger) {
        this.logger = logger;
    }

    public void logEvent(Map<String, ?> values) {
        // A null map is no event
        if (values == null) {
            return;
        }
        try {
            logger.logPersistentEvent(new JSONObject(values));
        } catch (JSONException e) {
            Log.e(EventLogger.class.getName(), "Dropped event: " + e);
        }
    }

    public void logEvent(EventData eventData) {
        if (eventData != null) {
            logEvent(eventData.values);
        }
    }

    public void log(Map<String, ?> values) {
        logEvent(values);
    }

    public void logRecord(Map<String, ?> values) {
        logEvent(values);
    }

    public void logValues(Map<String, ?> values) {
        logEvent(values);
    }

    /** Starts timing the event type; getElapsedMs reads the time since, clearTimer forgets it. */
    public void startTimer(int eventType) {
        logger.startTimedLogEvent(eventType);
    }

    public Long getElapsedMs(int eventType) {
        return logger.getDuration(eventType);
    }

    public void clearTimer(int eventType) {
        logger.removeEventTypeTimestamp(eventType);
    }

    public void logEvent(String eventName, Map<String, String> params) {
        logger.onEvent(eventName, params);
    }

    public void startSession(Context context) {
        logger.onStartSession(context);
    }

    public void endSession(Context context) {
        logger.onEndSession(context);
    }
}
