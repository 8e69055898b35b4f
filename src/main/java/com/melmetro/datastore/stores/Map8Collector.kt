/*
 * Forwards the nullable string stored for each Preferences snapshot, with no default, so an absent
 * key emits null.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class Map8Collector<T>(
    private val collector: FlowCollector<String?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        val v =
            prefs[stringPreferencesKey(getVastOverrideKey())]
        collector.emit(v)
    }
}
