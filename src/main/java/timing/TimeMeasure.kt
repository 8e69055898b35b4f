/*
 * Helpers that run a block once and return its elapsed time in milliseconds, found by dividing the
 * NanoClock difference by NANOS_PER_MILLI. measureValue and measureTimed behave the same, pairing
 * the block's result with that time.
 */
@file:JvmName("TimeMeasure")

package timing

import clock.NanoClock

// Helper functions to measure the time for tasks, in milliseconds.

fun measureMillis(code: () -> Unit): Double {
    val timeBefore = NanoClock.now()
    code()
    val elapsedMillis = NanoClock.now() - timeBefore
    return elapsedMillis / Stopwatch.NANOS_PER_MILLI
}

fun <T> measureValue(code: () -> T): Pair<T, Double> {
    val timeBefore = NanoClock.now()
    val result = code()
    val elapsedMillis = NanoClock.now() - timeBefore
    return Pair(result, elapsedMillis / Stopwatch.NANOS_PER_MILLI)
}

fun <T> measureTimed(code: () -> T): Pair<T, Double> {
    val timeBefore = NanoClock.now()
    val result = code()
    val elapsedMillis = NanoClock.now() - timeBefore
    return Pair(result, elapsedMillis / Stopwatch.NANOS_PER_MILLI)
}
