package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.getDataStore3
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

// Keys for tooltip/instruction preferences

val hasSeenReceiptScanInstructionsKey = booleanPreferencesKey("has_seen_receipt_instructions")

/**
 * Get flow of whether user has seen receipt scan instructions
 */
fun MelmetroDataStore.hasSeenReceiptScanInstructionsFlow(): Flow<Boolean> {
    val flow = context.getDataStore3().data
    return object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Each collect starts a fresh collection of the data store, and each snapshot is
            // mapped to its flag.
            flow.collect(ToolTipEmitCollector(collector))
        }
    }
}

/**
 * Synchronously get whether user has seen receipt scan instructions
 */
fun MelmetroDataStore.getHasSeenReceiptScanInstructionsSync(): Boolean {
    // Blocks the calling thread until the first value is read, so it should not run on the main
    // thread.
    return kotlinx.coroutines.runBlocking {
        hasSeenReceiptScanInstructionsFlow().first()
    }
}

/**
 * Set whether user has seen receipt scan instructions
 */
suspend fun MelmetroDataStore.setHasSeenReceiptScanInstructions(hasSeen: Boolean) {
    // Edit is an atomic read-modify-write that suspends until the value has been persisted.
    context.getDataStore3().edit { preferences ->
        preferences[hasSeenReceiptScanInstructionsKey] = hasSeen
    }
}

/**
 * Synchronously set whether user has seen receipt scan instructions
 */
fun MelmetroDataStore.setHasSeenReceiptScanInstructionsSync(hasSeen: Boolean) {
    // Blocks the caller until the write completes.
    kotlinx.coroutines.runBlocking {
        setHasSeenReceiptScanInstructions(hasSeen)
    }
}
