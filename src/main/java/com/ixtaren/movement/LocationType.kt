package com.ixtaren.movement

/**
 * What kind of place a visit is at.
 */
enum class LocationType {
    NONE,
    UNKNOWN,
    HOME,
    WORK,
    VENUE
}
