package com.ixtaren.internal.api.types

/**
 * How stops are detected.
 */
enum class StopDetectionAlgorithm {
    EMA,
    SPEED
}
