/*
 * Maps each tooltip-store snapshot to the receipt-scan instructions flag for
 * hasSeenReceiptScanInstructionsFlow.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ToolTipEmitCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        // An unset key counts as not seen, so downstream always gets a Boolean.
        val hasSeen = preferences[hasSeenReceiptScanInstructionsKey] ?: false
        downstream.emit(hasSeen)
    }
}
