/*
 * Tracks one beacon's estimated distance over time for the zone it belongs to. setZone copies the
 * zone's signal-to-distance table. Each update converts the beacon's median signal strength
 * through that table and pushes the distance and a timestamp onto a history stack.
 * enteredProximity and exitedProximity compare the two newest entries with a threshold to detect
 * crossings.
 */
package com.melmetro.sdk.zone.ble;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import android.util.Log;

import com.melmetro.sdk.scanner.Beacon;
import com.melmetro.sdk.zone.Zone;
import com.melmetro.sdk.zone.ZoneParcelable;

import java.util.Iterator;
import java.util.Stack;
import java.util.TreeMap;

public class BeaconInfo {

    @Nullable
    private ZoneParcelable zone;
    @Nullable
    private TreeMap<Integer, Integer> signalDistanceMap;
    @NonNull
    private Stack<Pair<Integer, Long>> distanceHistory = new Stack<>();
    private boolean isNewBeacon = true;

    private static final String TAG = BeaconInfo.class.getSimpleName();

    public static final int SIGNAL_STRENGTH_PERCENTILE = 50;

    /**
     * True when the newest distance is known, is at or below the threshold, and is either the only
     * entry or follows one above it. With threshold 3, history 5 then 2 gives true, 2 then 2 gives
     * false, and -1 then 2 gives false.
     */
    public boolean enteredProximity(int proximityThreshold) {
        boolean returnValue = false;

        if (!distanceHistory.isEmpty()) {
            final int last = distanceHistory.peek().first;
            if (last != -1) {
                if (distanceHistory.size() == 1) {
                    // Logic is slightly different if we dont (yet) have any previous data to compare against
                    returnValue = last <= proximityThreshold; // if last <= then we've just entered this threshold
                } else {
                    // There is a previous item we can compare against
                    final int secondToLast = distanceHistory.get(distanceHistory.size() - 2).first;
                    if (secondToLast > proximityThreshold && last <= proximityThreshold) {
                        returnValue = true;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Needs at least two entries and is true only when the previous distance was at or below the
     * threshold and the newest is above it. With a threshold of 0 or more, a newest value of -1
     * never counts as an exit.
     */
    public boolean exitedProximity(int proximityThreshold) {
        boolean returnValue = false;

        if (distanceHistory.size() >= 2) {
            final int secondToLast = distanceHistory.get(distanceHistory.size() - 2).first;
            if (secondToLast <= proximityThreshold) {
                final int last = distanceHistory.peek().first;
                if (last > proximityThreshold) {
                    returnValue = true;
                } else if (zone != null) {
                    Log.d(TAG, "Zone " + zone.getZoneId() + " still inside zone");
                }
            }
        }
        return returnValue;
    }

    public void update(Beacon beacon) {
        int distance = getDistance(beacon.getSignalStrength(SIGNAL_STRENGTH_PERCENTILE));
        distanceHistory.push(new Pair<>(distance, System.currentTimeMillis()));
        isNewBeacon = false;
    }

    /**
     * Walks thresholds from highest to lowest and returns the mapped distance of the first one the
     * signal reaches. With thresholds -65 and -80, a signal of -70 gets the -80 entry. Returns -1
     * when there is no table or the signal is below every threshold.
     */
    private int getDistance(int signal) {
        if (signalDistanceMap == null) {
            return -1;
        }
        for (int threshold : signalDistanceMap.descendingKeySet()) {
            if (signal >= threshold) {
                return signalDistanceMap.get(threshold);
            }
        }
        final int UNKNOWN = -1;
        return UNKNOWN;
    }

    @Nullable
    public Zone getZone() {
        return zone;
    }

    public boolean isValidBeacon() {
        return zone != null;
    }

    public boolean isNewBeacon() {
        return isNewBeacon;
    }

    public void setToOldBeacon() {
        isNewBeacon = false;
    }

    public void setZone(@Nullable ZoneParcelable zone) {
        this.zone = zone;
        if (zone != null && zone.getBleDetectionDevice() != null) {
            signalDistanceMap = new TreeMap<>(zone.getBleDetectionDevice().getSignalDistanceMap());
        }
    }

    @Nullable
    public Integer getLastDistance() {
        return distanceHistory.isEmpty() ? null : distanceHistory.peek().first;
    }

    @Nullable
    public Long getLastTimestamp() {
        return distanceHistory.isEmpty() ? null : distanceHistory.peek().second;
    }

    public int getBtleId() {
        return (zone != null && zone.getBleDetectionDevice() != null) ? zone.getBleDetectionDevice().getBtleId() : 0;
    }
}
