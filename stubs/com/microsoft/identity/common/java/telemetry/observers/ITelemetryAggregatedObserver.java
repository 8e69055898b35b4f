package com.microsoft.identity.common.java.telemetry.observers;

import java.util.Map;

/**
 * Stand-in for the Microsoft identity library's observer of aggregated telemetry: one map of
 * properties for a whole request.
 */
public interface ITelemetryAggregatedObserver extends ITelemetryObserver<Map<String, String>> {
}
