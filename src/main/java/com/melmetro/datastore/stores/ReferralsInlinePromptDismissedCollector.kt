/*
 * Turns each Preferences snapshot into the referralsInlinePromptDismissed flag and emits it
 * downstream as a Boolean.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ReferralsInlinePromptDismissedCollector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key counts as false.
        downstream.emit(value[referralsInlinePromptDismissed] ?: false)
    }
}
