/*
 * Owns the app's main preferences DataStore, the file melmetro_data_store, exposed as a member
 * extension on Context so it is reached through an injected instance. Before the first read or
 * write completes, DataStore runs the settings migration and then the general one.
 */
package com.melmetro.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope keeps one delegate, since DataStore throws if two stores are active on the same
 * file in a process.
 */
@Singleton
open class MelmetroDataStore @Inject constructor(@ApplicationContext val context: Context) {
    // Single preferences datastore shared across the app
    val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = "melmetro_data_store",
        produceMigrations = { context ->
            listOf(
                createSettingsMigration(context),
                createGeneralMigration(context)
            )
        }
    )
}
