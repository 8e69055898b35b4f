/*
 * Stand-in for the New Relic video agent, which no package registry here serves. Written from how
 * this program calls it: only the members the callers use. Trackers are kept and numbered; nothing
 * is sent anywhere.
 */
package com.newrelic.videoagent.exoplayer.tracker;

import com.google.android.exoplayer2.ExoPlayer;
import com.newrelic.videoagent.core.tracker.NRTracker;

/** Tracks the content played by one ExoPlayer. */
public class NRTrackerExoPlayer extends NRTracker {
    private ExoPlayer player;

    public NRTrackerExoPlayer(ExoPlayer player) {
        this.player = player;
    }

    @Override
    public void stopTracker() {
        super.stopTracker();
        player = null;
    }
}
