/*
 * Keeps a timestamped history of proximity, motion and signal readings for one shop beacon, built
 * from Beacon samples. Each update builds a Stat from the beacon's median RSSI and compares it
 * with the newest existing Stat before pushing it. That comparison gives proximity hysteresis and
 * makes motion reflect the change since the last entry. The constructor pushes the first Stat,
 * getters read the newest one, and getDwellTimeForProximity walks the whole history.
 */
package com.melmetro.sdk.scanner;

import com.melmetro.sdk.zone.ble.Motion;
import com.melmetro.sdk.zone.ble.Proximity;

import java.io.Serializable;
import java.util.Stack;

public class ShopBeaconInfo implements Serializable {

    private final int proximityPadding;
    /**
     * History in insertion order; the last element is the reference for the next proximity and
     * motion.
     */
    final Stack<Stat> updatedStats = new Stack<>();
    public final String beaconData;
    public int deviceId;

    public ShopBeaconInfo(final int proximityPadding, final Beacon beacon, final boolean isInBackground) {
        this.proximityPadding = proximityPadding;
        this.beaconData = beacon.getHexData();
        update(beacon, isInBackground);
    }

    /**
     * The Stat is built before it is pushed, so its proximity and motion are judged against the
     * previous newest entry.
     */
    public Stat update(Beacon beacon, boolean inBackground) {
        final Stat newStat = createLatestInfo(beacon, inBackground);
        this.updatedStats.add(newStat);
        return newStat;
    }

    public ShopBeaconInfo.Stat createLatestInfo(final Beacon beacon, final boolean inBackground) {
        final int signalStrength = beacon.getSignalStrength(50); // take median for proximity
        final Proximity proximity = getProximity(signalStrength);
        final int batteryLevel = getBatteryLevel(beacon.getBatteryPercentage());
        final Motion motion = getMotion(proximity);

        return new Stat(System.currentTimeMillis(), inBackground, signalStrength, proximity, batteryLevel, motion);
    }

    /**
     * Appends an Expired entry with signal 0; the next computed Stat then gets Motion.Unknown
     * because its predecessor is Expired.
     */
    public void setToExpired(final Beacon beacon, final boolean inBackground) {
        this.updatedStats.add(new Stat(System.currentTimeMillis(), inBackground, 0, Proximity.Expired, getBatteryLevel(beacon.getBatteryPercentage()), Motion.MovingAway));
    }

    /**
     * A non-negative strength, such as the 0 an empty sample list yields, means Expired. Otherwise
     * bands are tried from closest to furthest, the first match wins, and Everything is the
     * fallback.
     */
    public Proximity getProximity(final int signalStrength) {
        if (signalStrength >= 0) {
            return Proximity.Expired;
        } else {
            final Proximity currentProximity = getProximity();
            if (inProximity(signalStrength, Proximity.Immediate, currentProximity, Proximity.Expired, Proximity.Smallest)) {
                return Proximity.Immediate;
            } else if (inProximity(signalStrength, Proximity.Smallest, currentProximity, Proximity.Immediate, Proximity.Small)) {
                return Proximity.Smallest;
            } else if (inProximity(signalStrength, Proximity.Small, currentProximity, Proximity.Smallest, Proximity.Default)) {
                return Proximity.Small;
            } else if (inProximity(signalStrength, Proximity.Default, currentProximity, Proximity.Small, Proximity.Large)) {
                return Proximity.Default;
            } else if (inProximity(signalStrength, Proximity.Large, currentProximity, Proximity.Default, Proximity.Largest)) {
                return Proximity.Large;
            } else if (inProximity(signalStrength, Proximity.Largest, currentProximity, Proximity.Large, Proximity.Everything)) {
                return Proximity.Largest;
            } else {
                return Proximity.Everything;
            }
        }
    }

    /**
     * Padding makes leaving the current band harder. For example, if Small's minimum threshold
     * were -70, Smallest's -60 and padding 5, a beacon already in Small stays there for -75 < s <
     * -55. Coming down from Smallest it enters Small only for -70 < s < -65, and coming up from
     * Default only for -65 < s < -60.
     */
    private boolean inProximity(final int signalStrength,
                                final Proximity potentialProximity,
                                final Proximity currentProximity,
                                final Proximity closestProximity,
                                final Proximity furthestProximity) {
        if (currentProximity == null) {
            // no current proximity yet:
            // check if we're in this proximity, regardless of proximity padding
            return !(signalStrength < potentialProximity.getMinThreshold());
        } else if (potentialProximity == currentProximity) {
            // If the potential proximity is the current proximity
            // check if we're still in proximity with either one (furthest and closest) and proximity padding
            return !(signalStrength <= currentProximity.getMinThreshold() - proximityPadding || signalStrength >= closestProximity.getMinThreshold() + proximityPadding);
        } else if (currentProximity == closestProximity) {
            // If we're at the closest proximity
            // check if we're in between this proximity and the potential proximity, but outside of padding
            return !(signalStrength <= potentialProximity.getMinThreshold() || signalStrength >= closestProximity.getMinThreshold() - proximityPadding);
        } else if (currentProximity == furthestProximity) {
            // If we're at the furthest proximity
            // check if we need to consider proximity padding when going from our current (furthest) proximity to the closest one
            return !(signalStrength <= potentialProximity.getMinThreshold() + proximityPadding || signalStrength >= closestProximity.getMinThreshold());
        } else {
            // if we are not at an extreme and the potential proximity is neither the current proximity, so just check to make sure it's between the potential and closest proximity
            return !(signalStrength < potentialProximity.getMinThreshold() || signalStrength >= closestProximity.getMinThreshold());
        }
    }

    /**
     * Caps at 100; lower values, negatives included, pass through unchanged.
     */
    private int getBatteryLevel(final int batteryPercentage) {
        return batteryPercentage > 100 ? 100 : batteryPercentage;
    }

    /**
     * Top of the stack, or null only when the history is empty.
     */
    Stat getLatestInfo() {
        return updatedStats.size() > 0 ? updatedStats.get(updatedStats.size() - 1) : null;
    }

    /**
     * A new band with a lower minimum threshold than the old counts as moving away, a higher one
     * as moving toward; an Unknown, Combined or Expired predecessor gives Unknown.
     */
    private Motion getMotion(final Proximity newProximity) {
        final Stat latestInfo = getLatestInfo();
        if (latestInfo == null) {
            return Motion.Unknown;
        } else {
            final Proximity oldProximity = latestInfo.proximity;
            switch (oldProximity) {
                case Unknown:
                case Combined:
                case Expired:
                    return Motion.Unknown;
                default:
                    if (oldProximity == newProximity) {
                        return Motion.Stationary;
                    } else if (newProximity.getMinThreshold() < oldProximity.getMinThreshold()) {
                        return Motion.MovingAway;
                    } else if (newProximity.getMinThreshold() > oldProximity.getMinThreshold()) {
                        return Motion.MovingToward;
                    }
                    return Motion.Unknown;
            }
        }
    }

    /**
     * Whole seconds since the newest Stat; like the other getters that dereference getLatestInfo,
     * it relies on the constructor having pushed one Stat.
     */
    public int getTimeSinceLastSeen() {
        return (int)(System.currentTimeMillis() - getLatestInfo().entryTimestamp) / 1000;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final int deviceId) {
        this.deviceId = deviceId;
    }

    public Proximity getProximity() {
        return getLatestInfo() == null ? null : getLatestInfo().proximity;
    }

    public Motion getMotion() {
        return getLatestInfo().motion;
    }

    public boolean inBackground() {
        return getLatestInfo().inBackground;
    }

    public int getSignalStrength() {
        return getLatestInfo().signalStrength;
    }

    /**
     * Each gap between consecutive Stats is rounded to seconds and credited to the earlier Stat's
     * proximity, so the newest entry adds nothing; Combined counts every gap. For entries at 0,
     * 1400 and 3000 ms in Small, Small, Default, Small gets 1 + 2 = 3 seconds and Default 0.
     */
    public long getDwellTimeForProximity(final Proximity proximity) {
        long dwellTimeMillis = 0;

        // The first pass compares this element with itself and adds 0.
        Stat currentStat = updatedStats.firstElement();
        for (Stat nextStat : updatedStats) {
            if (currentStat.proximity == proximity || proximity == Proximity.Combined) {
                dwellTimeMillis += roundToSeconds(nextStat.entryTimestamp - currentStat.entryTimestamp);
            }
            currentStat = nextStat;
        }

        return dwellTimeMillis;
    }

    /**
     * Rounds half up for non-negative spans: 1499 ms gives 1, 1500 ms gives 2.
     */
    private long roundToSeconds(final long timestamp) {
        return (500 + timestamp) / 1000;
    }

    /**
     * Equality rests only on deviceId, which is mutable and starts at 0, so instances whose id was
     * never set all compare equal.
     */
    @Override
    public boolean equals(final Object aThat) {
        if (this == aThat) return true;
        if (!(aThat instanceof ShopBeaconInfo)) return false;
        final ShopBeaconInfo that = (ShopBeaconInfo)aThat;

        return this.deviceId == that.deviceId;
    }

    @Override
    public int hashCode() {
        return deviceId;
    }

    /**
     * Immutable snapshot of one update; entryTimestamp is wall-clock milliseconds, used for dwell
     * time and time since last seen.
     */
    public static class Stat implements Serializable {
        public final Proximity proximity;
        public final boolean inBackground;
        final Motion motion;
        final int signalStrength;
        final long entryTimestamp;

        Stat(final long entryTimestamp,
             final boolean inBackground,
             final int signalStrength,
             final Proximity proximity,
             final int batteryLevel,
             final Motion motion) {
            this.entryTimestamp = entryTimestamp;
            this.proximity = proximity;
            this.inBackground = inBackground;
            this.signalStrength = signalStrength;
            this.motion = motion;
        }
    }
}
