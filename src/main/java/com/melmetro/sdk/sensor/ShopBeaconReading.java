/*
 * Sensor reading wrapping one Beacon, chained to the previous reading through ReadingBase, with a
 * fixed confidence of 1.
 */
package com.melmetro.sdk.sensor;

import com.melmetro.sdk.scanner.Beacon;

public class ShopBeaconReading extends ReadingBase {
    private final Beacon beacon;

    /**
     * A null beacon is rejected here, so getBeacon never returns null.
     */
    ShopBeaconReading(final ShopBeaconReading previousReading, final Beacon beacon) {
        super(previousReading);

        if (beacon == null) {
            throw new IllegalArgumentException("'beacon' can not be null");
        }

        this.beacon = beacon;
    }

    @Override
    public float getConfidence() {
        return 1f;
    }

    public Beacon getBeacon() {
        return beacon;
    }
}
