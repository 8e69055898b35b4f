/*
 * Turns each Preferences snapshot into the hasSeenSingleImageCaptureTutorial flag and emits it to
 * a downstream Boolean collector.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HasSeenSingleImageCaptureTutorialCollector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key counts as false.
        downstream.emit(value[hasSeenSingleImageCaptureTutorial] ?: false)
    }
}
