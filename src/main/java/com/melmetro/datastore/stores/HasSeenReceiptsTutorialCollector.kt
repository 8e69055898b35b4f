/*
 * Turns each upstream Preferences value into the hasSeenReceiptsTutorial flag and emits it
 * downstream.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HasSeenReceiptsTutorialCollector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // An absent key emits false.
        downstream.emit(prefs[hasSeenReceiptsTutorial] ?: false)
    }
}
