package com.ixtaren.internal.api.types

/**
 * An activity recognition reading: when, which motion and, when known, how confident.
 */
data class GoogleMotionReading(
    val timestamp: Long,
    val motionType: MotionType,
    val confidence: Int?
) {

    /**
     * Motion types, each with its DetectedActivity type number.
     */
    enum class MotionType(val detectedActivityType: Int) {
        IN_VEHICLE(0),
        ON_BICYCLE(1),
        ON_FOOT(2),
        STILL(3),
        UNKNOWN(4),
        TILTING(5),
        WALKING(7),
        RUNNING(8);

        companion object {
            @JvmStatic
            fun fromDetectedActivityType(type: Int): MotionType? = values().firstOrNull { it.detectedActivityType == type }
        }
    }
}
