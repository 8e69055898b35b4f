package com.melmetro.sdk.zone.ble;

/**
 * Helper enum for describing the type of motion of a MelmeTro {@link Beacon}.
 */
public enum Motion {
    /**
     * Order matters to anything using ordinal().
     */
    Unknown,
    MovingAway,
    MovingToward,
    Stationary
}
