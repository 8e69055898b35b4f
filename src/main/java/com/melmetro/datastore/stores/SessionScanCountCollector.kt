/*
 * Turns each Preferences snapshot into the sessionScanCount value and emits it to a downstream Int
 * collector.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SessionScanCountCollector<T>(private val downstream: FlowCollector<Int>) :
    FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key emits 0.
        downstream.emit(value[sessionScanCount] ?: 0)
    }
}
