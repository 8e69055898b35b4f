/*
 * Turns each Preferences snapshot into one String for the wrapped collector, emitting the fixed
 * fallback below when the key is absent.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class Map6Collector<T>(
    private val collector: FlowCollector<String>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values that are not Preferences throw ClassCastException.
        val prefs = value as Preferences
        val v =
            prefs[getBaseUrlKey()] ?: "https://app.store.example/"
        collector.emit(v)
    }
}
