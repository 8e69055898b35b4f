/*
 * Maps each Preferences snapshot to its stored registrationTime and forwards it to the wrapped
 * Long collector.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import java.util.Date

private class RegistrationTimeCollector(
    private val collector: FlowCollector<Long>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Defaults to the current time
        val time = value[registrationTime] ?: Date().time
        collector.emit(time)
    }
}
