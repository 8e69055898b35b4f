package app.telemetry;

import com.microsoft.identity.common.java.telemetry.observers.ITelemetryDefaultObserver;

import java.util.List;

// Bridge class to invoke the onReceived call on the telemetry list observer.
public final class TelemetryListObserverBridge {
    //Notify the observer of the given telemetry list.
    public static void notifyList(ITelemetryDefaultObserver observer, Object list) {
        // Unchecked cast. A non-List argument throws ClassCastException here.
        observer.onReceived((List)list);
    }
}
