/*
 * Stand-in for the New Relic video agent, which no package registry here serves. Written from how
 * this program calls it: only the members the callers use. Trackers are kept and numbered; nothing
 * is sent anywhere.
 */
package com.newrelic.videoagent.core.tracker;

/** Watches one player (or its ads) and would report its events. */
public class NRTracker {
    private boolean running;

    public void startTracker() {
        running = true;
    }

    public void stopTracker() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
