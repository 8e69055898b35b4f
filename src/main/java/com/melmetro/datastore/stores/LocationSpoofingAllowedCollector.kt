/*
 * Turns each Preferences snapshot into the locationSpoofingAllowed flag and emits it downstream as
 * a Boolean.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LocationSpoofingAllowedCollector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key defaults to true.
        downstream.emit(value[locationSpoofingAllowed] ?: true)
    }
}
