/*
 * Stand-in for the New Relic video agent, which no package registry here serves. Written from how
 * this program calls it: only the members the callers use. Trackers are kept and numbered; nothing
 * is sent anywhere.
 */
package com.newrelic.videoagent.ima.tracker;

import com.newrelic.videoagent.core.tracker.NRTracker;

/** Tracks the IMA ads played around the content. */
public class NRTrackerIMA extends NRTracker {
}
