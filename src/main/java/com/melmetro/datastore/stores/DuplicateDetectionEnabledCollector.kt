/*
 * Maps each Preferences snapshot to its duplicateDetection flag and forwards it to the wrapped
 * Boolean collector.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

private class DuplicateDetectionEnabledCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Default true
        val enabled = value[duplicateDetection] ?: true
        // Forwards one value per snapshot, even when the flag did not change.
        collector.emit(enabled)
    }
}
