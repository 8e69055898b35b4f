package com.rallelio.sdk.internal.events;

import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.functional.Pair;
import com.rallelio.sdk.internal.util.ButtonLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues the SDK's events (name, time and properties) until SyncManager sends them.
 */
public class EventTracker {

    private static final String TAG = EventTracker.class.getSimpleName();

    private final List<JSONObject> pending = new ArrayList<>();

    @SafeVarargs
    public final void trackEventWithPromotionSourceToken(String name, @Nullable String sourceToken,
                                                         Pair<String, Object>... properties) {
        JSONObject props = new JSONObject();
        try {
            props.putOpt("promotion_source_token", sourceToken);
            for (Pair<String, Object> property : properties) {
                props.putOpt(property.first, property.second);
            }
        } catch (JSONException e) {
            ButtonLog.warn(TAG, "Could not build properties of " + name, e);
        }
        track(name, props);
    }

    /**
     * Properties come as alternating names and values.
     */
    public void trackEventWithProperties(String name, String... namesAndValues) {
        JSONObject props = new JSONObject();
        try {
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                props.putOpt(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            ButtonLog.warn(TAG, "Could not build properties of " + name, e);
        }
        track(name, props);
    }

    private void track(String name, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("time", System.currentTimeMillis());
            event.put("properties", properties);
        } catch (JSONException e) {
            ButtonLog.warn(TAG, "Could not build event " + name, e);
            return;
        }
        synchronized (pending) {
            pending.add(event);
        }
    }

    /**
     * Hands over the queued events and empties the queue.
     */
    public List<JSONObject> takePendingEvents() {
        synchronized (pending) {
            List<JSONObject> events = new ArrayList<>(pending);
            pending.clear();
            return events;
        }
    }
}
