package com.belritra.datacapture.core.logger

/**
 * Base type of GL render thread events; records the wall-clock creation time in milliseconds.
 */
sealed class RenderThreadEvent {
    /**
     * Set once when the subclass instance is constructed, not when the event is consumed.
     */
    val createdAtMillis: Long = System.currentTimeMillis()
}
