/*
 * Forwards the enteredPromoCode entry of each Preferences snapshot to a downstream String
 * collector.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EnteredPromoCodeCollector<T>(private val downstream: FlowCollector<String>) :
    FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An absent key emits an empty string.
        downstream.emit(value[enteredPromoCode] ?: "")
    }
}
