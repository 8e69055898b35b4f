/*
 * Turns each Preferences snapshot into one Boolean flag for the wrapped collector, emitting true
 * when the key is absent.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class Map3Collector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values that are not Preferences throw ClassCastException here.
        val prefs = value as Preferences
        val v =
            prefs[getGeofencingEnabledKey()] ?: true
        collector.emit(v)
    }
}
