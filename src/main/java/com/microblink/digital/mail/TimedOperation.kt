/*
 * Measures wall-clock milliseconds between start() and stop(); elapsedMillis stays 0 until stop()
 * first runs.
 */
package com.microblink.digital.mail

abstract class TimedOperation<R, T> {

    val elapsedMillis: Long
        get() = _elapsedMillis

    private var startMillis = 0L

    private var _elapsedMillis = 0L

    fun stop() {
        _elapsedMillis = System.currentTimeMillis() - startMillis
    }

    fun start() {
        startMillis = System.currentTimeMillis()
    }
}
