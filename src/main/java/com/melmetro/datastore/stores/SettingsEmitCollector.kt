/*
 * Turns each preferences snapshot into the string stored under the key from getApolloEnvKey, and
 * passes it downstream.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class SettingsEmitCollector<T>(private val downstream: FlowCollector<Any?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        // A missing key yields null, which is emitted as is.
        val envName = preferences[stringPreferencesKey(getApolloEnvKey())]
        downstream.emit(envName)
    }
}
