/*
 * Holds a callback that run always invokes with a null JourneyException.
 */
package com.ixtaren.internal.pilgrim

import com.ixtaren.movement.JourneyException

class TripUpdateAndClearLambda(private val callback: (JourneyException?) -> Unit) {

    fun run() {
        callback.invoke(null)
    }
}
