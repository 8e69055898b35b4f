/*
 * Stores four "banner closed" yes/no flags in the preferences DataStore reached through
 * MelmetroDataStore's context. Each flag has a Flow reader, a suspend writer and blocking Sync
 * versions of both. Readers map each emission of the store's data to the flag, giving false when
 * the key was never written. Sync versions wrap the suspend or Flow call in runBlocking, so they
 * hold the calling thread until the value is read or the edit finishes.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.melmetro.datastore.MelmetroDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * These strings are the saved keys, so renaming one makes earlier saved values unreachable and
 * that reader falls back to false.
 */
val pushBannerClosedKey = booleanPreferencesKey("moburst_permission_push_banner_closed")
val backgroundLocationBannerClosedKey = booleanPreferencesKey("moburst_permission_background_location_banner_closed")
val referralInputBannerClosedKey = booleanPreferencesKey("moburst_permission_banner_input_closed")
val referralSuccessBannerClosedKey = booleanPreferencesKey("moburst_permission_banner_success_closed")

/**
 * Only the first emission is taken, which is the value currently stored, so later changes are not
 * seen.
 */
fun MelmetroDataStore.backgroundPermissionBannerClosedSync(): Boolean {
    return runBlocking { backgroundPermissionBannerClosed().first() }
}
/**
 * DataStore emits whenever any preference in the file changes, so this flow can repeat the same
 * value.
 */
fun MelmetroDataStore.backgroundPermissionBannerClosed(): Flow<Boolean> {
    return context.dataStore.data.map { preferences ->
        preferences[backgroundLocationBannerClosedKey] ?: false
    }
}

fun MelmetroDataStore.pushNotificationBannerClosedSync(): Boolean {
    return runBlocking { pushNotificationBannerClosed().first() }
}
fun MelmetroDataStore.pushNotificationBannerClosed(): Flow<Boolean> {
    return context.dataStore.data.map { preferences ->
        preferences[pushBannerClosedKey] ?: false
    }
}

fun MelmetroDataStore.referralInputBannerClosedSync(): Boolean {
    return runBlocking { referralInputBannerClosed().first() }
}
fun MelmetroDataStore.referralInputBannerClosed(): Flow<Boolean> {
    return context.dataStore.data.map { preferences ->
        preferences[referralInputBannerClosedKey] ?: false
    }
}

fun MelmetroDataStore.referralSuccessBannerClosedSync(): Boolean {
    return runBlocking { referralSuccessBannerClosed().first() }
}
fun MelmetroDataStore.referralSuccessBannerClosed(): Flow<Boolean> {
    return context.dataStore.data.map { preferences ->
        preferences[referralSuccessBannerClosedKey] ?: false
    }
}

/**
 * edit suspends until the change is written. Writing false stores an explicit false, which readers
 * cannot tell apart from a missing key.
 */
suspend fun MelmetroDataStore.setBackgroundPermissionBannerClosed(closed: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[backgroundLocationBannerClosedKey] = closed
    }
}
/**
 * Blocks the calling thread until the write finishes.
 */
fun MelmetroDataStore.setBackgroundPermissionBannerClosedSync(closed: Boolean) {
    runBlocking { setBackgroundPermissionBannerClosed(closed) }
}

suspend fun MelmetroDataStore.setPushNotificationBannerClosed(closed: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[pushBannerClosedKey] = closed
    }
}
fun MelmetroDataStore.setPushNotificationBannerClosedSync(closed: Boolean) {
    runBlocking { setPushNotificationBannerClosed(closed) }
}

suspend fun MelmetroDataStore.setReferralInputBannerClosed(closed: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[referralInputBannerClosedKey] = closed
    }
}
fun MelmetroDataStore.setReferralInputBannerClosedSync(closed: Boolean) {
    runBlocking { setReferralInputBannerClosed(closed) }
}

suspend fun MelmetroDataStore.setReferralSuccessBannerClosed(closed: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[referralSuccessBannerClosedKey] = closed
    }
}
/**
 * Same blocking wrapper as the other setters, here for the referral success flag.
 */
fun MelmetroDataStore.setReferralSuccessBannerClosedSync(closed: Boolean) {
    runBlocking { setReferralSuccessBannerClosed(closed) }
}
