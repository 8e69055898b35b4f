package com.melmetro.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * This is a separate file from the one in MelmetroDataStore, so values written here are never seen
 * there, and the reverse holds too.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "melmetro_data_store_new",
)

/**
 * Named accessor for the store above, for callers that must not pick up MelmetroDataStore's
 * member store of the same property name.
 */
fun Context.getDataStore3(): DataStore<Preferences> = dataStore
