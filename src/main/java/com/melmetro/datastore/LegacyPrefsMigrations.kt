/*
 * Builds two migrations that copy chosen keys from the legacy SharedPreferences file into a
 * Preferences DataStore; MelmetroDataStore runs both on one store. Each copies only the keys in
 * its set and then removes them from the old file, so a key in neither set stays behind there.
 * Keys are matched by each Preferences key's name string, so those names must equal the legacy
 * keys.
 */
package com.melmetro.datastore

import android.content.Context
import androidx.datastore.migrations.SharedPreferencesMigration
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import com.melmetro.datastore.stores.appInstalledUsingPromoCode
import com.melmetro.datastore.stores.getAutoPlayOnCellularKey
import com.melmetro.datastore.stores.getAutoPlayOnWifiKey
import com.melmetro.datastore.stores.backgroundLocationBannerClosedKey
import com.melmetro.datastore.stores.enteredPromoCode
import com.melmetro.datastore.stores.getGeofencingEnabledKey
import com.melmetro.datastore.stores.pushBannerClosedKey
import com.melmetro.datastore.stores.referralInputBannerClosedKey
import com.melmetro.datastore.stores.referralSuccessBannerClosedKey
import com.melmetro.datastore.stores.registrationTime
import com.melmetro.datastore.stores.getSoundsEnabledKey

/**
 * Name of the legacy SharedPreferences file both migrations read; pointing it at another file
 * would carry no old values over.
 */
const val PREFS_NAME = "com.melmetro.app.prefs"

fun createGeneralMigration(context: Context): SharedPreferencesMigration<Preferences> =
    SharedPreferencesMigration(
        context = context,
        sharedPreferencesName = PREFS_NAME,
        keysToMigrate = setOf(
            pushBannerClosedKey.name,
            backgroundLocationBannerClosedKey.name,
            referralInputBannerClosedKey.name,
            referralSuccessBannerClosedKey.name,
            registrationTime.name,
            appInstalledUsingPromoCode.name,
            enteredPromoCode.name,
        )
    )

/**
 * Settings keys come from getter functions rather than properties, but only their names are used
 * here.
 */
fun createSettingsMigration(context: Context): SharedPreferencesMigration<Preferences> =
    SharedPreferencesMigration(
        context = context,
        sharedPreferencesName = PREFS_NAME,
        keysToMigrate = setOf(
            getSoundsEnabledKey().name,
            getGeofencingEnabledKey().name,
            getAutoPlayOnCellularKey().name,
            getAutoPlayOnWifiKey().name,
        )
    )
