package com.ixtaren.movement

/**
 * How sure the SDK is of a visit's venue.
 */
enum class Confidence {
    NONE,
    LOW,
    MEDIUM,
    HIGH
}
