/*
 * Forwards the promoCode entry of each Preferences snapshot to a downstream nullable String
 * collector.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PromoCodeCollector<T>(private val downstream: FlowCollector<String?>) :
    FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // There is no default, so an absent key emits null.
        downstream.emit(value[promoCode])
    }
}
