/*
 * Maps each Preferences snapshot to its fraudDetection flag and forwards it to the wrapped Boolean
 * collector.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

private class FraudDetectionEnabledCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Default true
        val enabled = value[fraudDetection] ?: true
        // A missing key emits true, the same as an explicit true.
        collector.emit(enabled)
    }
}
