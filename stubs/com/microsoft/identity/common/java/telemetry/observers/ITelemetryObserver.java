package com.microsoft.identity.common.java.telemetry.observers;

/**
 * Stand-in for the Microsoft identity library's telemetry observer (that library is not served by
 * Maven Central): receives the telemetry data the library emits.
 */
public interface ITelemetryObserver<T> {
    void onReceived(T telemetryData);
}
