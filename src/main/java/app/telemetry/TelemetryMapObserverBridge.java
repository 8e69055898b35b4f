package app.telemetry;

import com.microsoft.identity.common.java.telemetry.observers.ITelemetryAggregatedObserver;

import java.util.Map;

// Bridge class to invoke the onReceived call on the telemetry map observer.
public final class TelemetryMapObserverBridge {
    //Notify the observer of the given telemetry map.
    public static void notifyMap(ITelemetryAggregatedObserver observer, Object map) {
        // Unchecked cast. A non-Map argument throws ClassCastException here.
        observer.onReceived((Map)map);
    }
}
