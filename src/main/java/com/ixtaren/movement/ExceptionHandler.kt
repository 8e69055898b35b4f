package com.ixtaren.movement

/**
 * Hears the exceptions the SDK catches.
 */
interface ExceptionHandler {
    fun logException(t: Throwable)
}
