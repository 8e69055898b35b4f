/*
 * Records a single lap measured from construction time, using NanoClock readings converted to
 * Duration. startTime is captured on creation, and the first lap call fixes lastMark and the
 * elapsed span. The elapsed getters report that span as doubles in each unit, and zero before any
 * lap.
 */
package timing

import clock.NanoClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.DurationUnit

class Stopwatch {

    val startTime: Duration = NanoClock.now()
        .nanoseconds

    var lastMark: Duration = 0.nanoseconds
        private set
    private var lastElapsed: Duration = 0.nanoseconds

    // Only the first lap is recorded.
    fun lap() {
        if (lastMark == 0.nanoseconds) {
            lastMark = NanoClock.now()
                .nanoseconds
            lastElapsed = lastMark - startTime
        }
    }
    
    fun elapsedMillis() = lastElapsed.toDouble(DurationUnit.MILLISECONDS)

    fun elapsedNanos() = lastElapsed.toDouble(DurationUnit.NANOSECONDS)

    fun elapsedSeconds() = lastElapsed.toDouble(DurationUnit.SECONDS)

    companion object {

        const val NANOS_PER_MILLI = 1E06

        fun create(): Stopwatch {
            val timer = Stopwatch()
            return timer
        }
    }
}
