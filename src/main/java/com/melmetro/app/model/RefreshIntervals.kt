/*
 * Holds one shared refresh interval, in milliseconds.
 */
package com.melmetro.app.model

internal object RefreshIntervals {
    /**
     * 15 × 60 × 1000 = 900,000 ms, which is fifteen minutes.
     */
    const val refreshIntervalMillis = 15 * 60L * 1000L
}
