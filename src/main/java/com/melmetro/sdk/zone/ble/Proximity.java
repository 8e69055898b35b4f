package com.melmetro.sdk.zone.ble;

import java.io.Serializable;

/**
 * Helper enum for describing the type of proximity of a MelmeTro {@link Beacon}.
 */
// TODO each Proximity should have its own number and then should have a static mapping of what each
// upconverts and backwards converts to.
public enum Proximity implements Serializable {
    /**
     * Declaration order is not value order: Immediate has value 4 while Smallest has 1, so compare
     * with getValue() or getMinThreshold(), not ordinal.
     */
    Expired("Expired", -1, 0),
    Unknown("Unknown", 0, -1000),
    Immediate("Immediate", 4, -65),
    Smallest("Immediate", 1, -70),
    Small("Near", 2, -75),
    Default("Near", 3, -80),
    Large("Near", 5, -85),
    Largest("Far", 6, -90),
    Everything("Far", 7, -120),
    /**
     * Integer.MIN_VALUE makes every signal meet this threshold.
     */
    Combined("Combined", 8, Integer.MIN_VALUE);

    private final String displayName;
    private final int value;
    private final int minThreshold;

    Proximity(String s, int value, int minThreshold) {
        displayName = s;
        this.value = value;
        this.minThreshold = minThreshold;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Gets the minimum threshold (in strength of signal) to have to be in this Proximity
     *
     * @return minimum threshold
     */
    public int getMinThreshold() {
        return minThreshold;
    }
}
