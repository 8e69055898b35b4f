package com.rallelio.sdk.internal.events;

import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.util.ButtonLog;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Sends the tracker's queued events to the API, off the calling thread.
 */
public class SyncManager {

    private static final String TAG = SyncManager.class.getSimpleName();

    private final EventTracker eventTracker;
    private final ButtonApi api;
    private final Executor executor;

    public SyncManager(EventTracker eventTracker, ButtonApi api, Executor executor) {
        this.eventTracker = eventTracker;
        this.api = api;
        this.executor = executor;
    }

    public void syncEventsNow() {
        final List<JSONObject> events = eventTracker.takePendingEvents();
        if (events.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    api.postEvents(events);
                } catch (Exception e) {
                    ButtonLog.warn(TAG, "Could not send " + events.size() + " events", e);
                }
            }
        });
    }
}
