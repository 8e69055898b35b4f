package com.microsoft.identity.common.java.telemetry.observers;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Microsoft identity library's observer of raw telemetry events: one map of
 * properties per event.
 */
public interface ITelemetryDefaultObserver extends ITelemetryObserver<List<Map<String, String>>> {
}
