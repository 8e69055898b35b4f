/*
 * Turns each upstream Preferences value into the appInstalledUsingPromoCode flag and emits it
 * downstream.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AppInstalledUsingPromoCodeCollector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not Preferences throws ClassCastException here.
        val prefs = value as Preferences
        // An absent key emits true, not false.
        downstream.emit(prefs[appInstalledUsingPromoCode] ?: true)
    }
}
