package com.microblink

import android.os.SystemClock
import kotlin.ranges.coerceAtLeast
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FlowCountdownTimer internal constructor(
    private val total: Duration,
    private val interval: Duration
) : Flow<Duration> {

    /**
     * Uses the monotonic clock, which keeps counting through deep sleep and ignores wall-clock
     * changes.
     */
    private fun elapsed(): Duration = SystemClock.elapsedRealtimeNanos().toDuration(DurationUnit.NANOSECONDS)

    private suspend fun measure(block: suspend () -> Unit): Duration {
        val start = elapsed()
        block()
        return elapsed() - start
    }

    // remainder of two durations, computed on whole nanoseconds
    private operator fun Duration.rem(other: Duration): Duration =
        (inWholeNanoseconds % other.inWholeNanoseconds).toDuration(DurationUnit.NANOSECONDS)

    private suspend fun FlowCollector<Duration>.tick(current: Duration) {
        // total time left to wait, while being mindful of how long the `emit` call takes
        // and trying to fix it so that we emit to the `interval` period
        val tickDuration = measure { emit(current) }
        var waitTime = current - tickDuration
        // When less than one interval remains, wait just until the deadline, never a negative
        // time.
        waitTime = if (waitTime < interval) {
            waitTime.coerceAtLeast(Duration.ZERO)
        } else {
            // The emit took at least one interval, so wait only to the next interval boundary;
            // e.g. interval 1s, emit 2.3s gives a 0.7s wait.
            interval - (tickDuration % interval)
        }
        delay(waitTime.toDelayMillis())
    }

    override suspend fun collect(collector: FlowCollector<Duration>) {
        // The deadline is fixed once per collect, so slow emissions shorten later waits instead of
        // stretching the countdown.
        val deadline = SystemClock.elapsedRealtime().toDuration(DurationUnit.MILLISECONDS) + total

        var current = total
        while (current > Duration.ZERO) {
            collector.tick(current)
            current = deadline - SystemClock.elapsedRealtime().toDuration(DurationUnit.MILLISECONDS)
        }

        // second-to-last emission will be `interval` before the deadline (unless `total` is 0)
        // last emission will always be exactly 0
        collector.emit(Duration.ZERO)
    }

    /**
     * Any positive remainder waits at least 1ms, so sub-millisecond waits are not rounded down to
     * zero.
     */
    internal fun Duration.toDelayMillis(): Long {
        return if (isPositive()) inWholeMilliseconds.coerceAtLeast(1) else 0
    }
}
