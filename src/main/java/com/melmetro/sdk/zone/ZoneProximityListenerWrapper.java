/*
 * Ties one listener to one zone at one proximity level and carries the mutable state kept for that
 * pairing: whether the device is inside, when it entered, and when the listener was last called
 * and last given a dwell event. Identity is a text id built from the listener's hash, the
 * proximity and the zone's hash, and equals, hashCode, compareTo and toString all derive from it,
 * so a new wrapper for the same three matches one already stored in a map or set.
 */
package com.melmetro.sdk.zone;

import java.util.Locale;

public class ZoneProximityListenerWrapper
        implements Comparable<ZoneProximityListenerWrapper> {

    private final String id;
    private final ZoneProximityListener listener;
    private final int proximity;
    private final ZoneParcelable zone;

    private long enterTime;
    private long lastCalled;
    private long lastDwelled;
    private boolean withinZone;

    /**
     * withinZone starts false and the three times start at 0 until a caller sets them.
     */
    public ZoneProximityListenerWrapper(ZoneProximityListener listener, int proximity, ZoneParcelable zone) {
        this.listener = listener;
        this.proximity = proximity;
        this.zone = zone;
        withinZone = false;

        id = getId(listener, proximity, zone);
    }

    /**
     * Gives the hash that a wrapper for these three would have, without building one.
     */
    public static int hashCode(ZoneProximityListener listener, int proximity, ZoneParcelable zone) {
        return getId(listener, proximity, zone).hashCode();
    }

    private static String getId(ZoneProximityListener listener, int proximity, ZoneParcelable zone) {
        // Example: listener hash 17, proximity 2 and zone hash 99 give "17 2 99"; the zone's hash
        // is its zoneId's hash, and Locale.US keeps the digits ASCII under any device locale.
        return String.format(Locale.US, "%1$d %2$d %3$d", listener.hashCode(), proximity, zone.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows the id, so it must stay consistent with hashCode.
        return o instanceof ZoneProximityListenerWrapper && id.equals(((ZoneProximityListenerWrapper) o).id);
    }

    public long getEnterTime() {
        return enterTime;
    }

    public long getLastCalled() {
        return lastCalled;
    }

    public long getLastDwelled() {
        return lastDwelled;
    }

    public ZoneProximityListener getListener() {
        return listener;
    }

    public int getProximity() {
        return proximity;
    }

    public Zone getZone() {
        return zone;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    public boolean isWithinZone() {
        return withinZone;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public void setLastCalled(long lastCalled) {
        this.lastCalled = lastCalled;
    }

    public void setLastDwelled(long lastDwelled) {
        this.lastDwelled = lastDwelled;
    }

    public void setWithinZone(boolean withinZone) {
        this.withinZone = withinZone;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public int compareTo(ZoneProximityListenerWrapper other) {
        // Orders by the hash of the id, not by the id text.
        return Integer.compare(this.hashCode(), other.hashCode());
    }
}
