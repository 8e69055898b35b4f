/*
 * Turns each upstream Preferences value into the quantityAwardingIntroDone flag and emits it
 * downstream.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class QuantityAwardingIntroDoneCollector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The unchecked cast throws ClassCastException for non-Preferences values.
        val prefs = value as Preferences
        downstream.emit(prefs[quantityAwardingIntroDone] ?: false)
    }
}
