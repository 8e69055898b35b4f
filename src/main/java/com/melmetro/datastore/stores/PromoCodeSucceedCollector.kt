/*
 * Turns each upstream Preferences value into the promoCodeSucceed flag and emits it downstream.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PromoCodeSucceedCollector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // Emits false while the key is unset.
        downstream.emit(prefs[promoCodeSucceed] ?: false)
    }
}
