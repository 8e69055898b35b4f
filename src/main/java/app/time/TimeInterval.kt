/*
 * Holds a duration as a Float count of seconds. It can be built only through the two factories and
 * compares by that count.
 */
package app.time

import androidx.annotation.Keep

/**
 * Represents an interval of time
 */
class TimeInterval private constructor( val seconds: Float) {
    /**
     * Truncates toward zero, so 1.2345 seconds gives 1234 ms.
     */
    fun toMillis(): Long = (seconds * 1000).toLong()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TimeInterval

        return seconds == other.seconds
    }

    override fun hashCode(): Int {
        return seconds.hashCode()
    }

    override fun toString(): String {
        return "TimeInterval{duration=${seconds}s}"
    }

    companion object {
        @JvmStatic
        @Keep
        fun ofMillis(duration: Long): TimeInterval = TimeInterval(duration * 0.001f)
        @JvmStatic
        @Keep
        fun ofSeconds(duration: Float): TimeInterval = TimeInterval(duration)
    }
}
