package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class SiteIdFlowCollector<in T>(
    private val downstream: FlowCollector<String?>
) : FlowCollector<T> {

    /**
     * Passes null downstream when no site id is stored; any non-Preferences value fails the cast
     * with ClassCastException.
     */
    override suspend fun emit(value: T) {
        // the preferences key is built from the stored key name on every emission
        downstream.emit(
            (value as Preferences)[stringPreferencesKey(getSiteIdKey())]
        )
    }
}
