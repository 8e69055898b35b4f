/*
 * Stand-in for the New Relic video agent, which no package registry here serves. Written from how
 * this program calls it: only the members the callers use. Trackers are kept and numbered; nothing
 * is sent anywhere.
 */
package com.newrelic.videoagent.core;

import com.newrelic.videoagent.core.tracker.NRTracker;
import java.util.HashMap;
import java.util.Map;

/** Keeps the running content/ads tracker pairs under the ids it hands out. */
public final class NewRelicVideoAgent {
    private static final NewRelicVideoAgent INSTANCE = new NewRelicVideoAgent();

    private final Map<Integer, NRTracker[]> trackers = new HashMap<>();
    private int nextId = 1;

    private NewRelicVideoAgent() {
    }

    public static NewRelicVideoAgent getInstance() {
        return INSTANCE;
    }

    /** Starts both trackers and returns the id to release them with. */
    public synchronized Integer start(NRTracker contentTracker, NRTracker adTracker) {
        contentTracker.startTracker();
        if (adTracker != null) adTracker.startTracker();
        int id = nextId++;
        trackers.put(id, new NRTracker[] {contentTracker, adTracker});
        return id;
    }

    public synchronized void releaseTracker(Integer trackerId) {
        NRTracker[] pair = trackers.remove(trackerId);
        if (pair == null) return;
        for (NRTracker tracker : pair) {
            if (tracker != null) tracker.stopTracker();
        }
    }
}
