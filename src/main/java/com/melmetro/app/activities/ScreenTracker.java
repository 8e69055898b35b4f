package com.melmetro.app.activities;

import com.melmetro.app.application.EventLogger;

import analytics.EventData;

/**
 * Records each screen the multi-screen activities show as a screen view event (action 1), with
 * the screen and element it was opened from when the link carried them.
 */
public class ScreenTracker {
    public static final int SCREEN_VIEW_ACTION = 1;

    private final EventLogger eventLogger;

    public ScreenTracker(EventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    public void trackScreenView(Integer originScreen, Integer originElement, Integer screen) {
        if (eventLogger == null || screen == null) {
            return;
        }
        EventData record = new EventData();
        record.setAction(SCREEN_VIEW_ACTION);
        record.setScreen(screen);
        record.setOriginScreen(originScreen);
        record.setOriginElement(originElement);
        eventLogger.logEvent(record);
    }
}
