/*
 * Turns each emitted Preferences into the flag under getUserSoundsKey() for the downstream
 * collector, sending false when the entry is unset.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserSoundsFlowCollector<in T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any value that is not Preferences makes this cast throw.
        downstream.emit(
            (value as Preferences)[getUserSoundsKey()] ?: false
        )
    }
}
