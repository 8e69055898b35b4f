package com.melmetro.app.application;

/**
 * Numbered instrumentation events; an event's end goes to the performance log.
 */
public final class SIP {
    private SIP() {
    }

    public static void onEndEvent(int eventId) {
        PerfLog.end("SIP", String.valueOf(eventId));
    }
}
