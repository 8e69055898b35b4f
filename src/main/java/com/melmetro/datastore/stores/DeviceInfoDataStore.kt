/*
 * Reads and writes the installation id in MelmetroDataStore's main preferences file.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.melmetro.datastore.MelmetroDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Stored as a string under this name; it is not among the migrated legacy keys.
 */
val INSTALLATION_ID_KEY = stringPreferencesKey("installation_id")

/**
 * Emits null until an id is written, and emits again on every change to any key in the file.
 */
fun MelmetroDataStore.installationIdFlow(): Flow<String?> {
    return context.dataStore.data.map { it[INSTALLATION_ID_KEY] }
}

/**
 * The edit overwrites any earlier id.
 */
suspend fun MelmetroDataStore.setInstallationId(installationId: String) {
    context.dataStore.edit { it[INSTALLATION_ID_KEY] = installationId }
}
