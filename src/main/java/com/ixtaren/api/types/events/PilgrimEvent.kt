/*
 * Bundles a timestamp with an optional level, message and exceptions into one event whose
 * eventType is always "error".
 */
package com.ixtaren.api.types.events

import androidx.annotation.Keep
import com.ixtaren.api.PilgrimException

@Keep
class PilgrimEvent(
    val timestamp: Long,
    val level: EventLevel?,
    val message: String?,
    val exceptions: List<PilgrimException>?
) {
    val eventType: String = "error"

    /**
     * A null level counts as not fatal.
     */
    fun isFatal() = level == EventLevel.ERROR
}
