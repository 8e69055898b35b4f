/*
 * Keeps authentication state (JWT access and refresh tokens, a replay key, a Base64 session key, a
 * user id and an identify time) in MelmetroDataStore's preferences DataStore. Reads are Flows
 * mapped from each preferences snapshot. Writes are suspend edits. The Sync helpers wrap some of
 * them in runBlocking for callers outside coroutines.
 */
package com.melmetro.datastore.stores

import android.util.Base64
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.melmetro.datastore.MelmetroDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

// MARK: - Preferences (authentication + identity timing)

val jwtAccessTokenPreference = stringPreferencesKey("jwt_access_token")
val jwtRefreshTokenPreference = stringPreferencesKey("jwt_refresh_token")
val replayKeyPreference = stringPreferencesKey("auth_replay_key")
val sessionKeyPreference = stringPreferencesKey("session_key")
val userIdPreference = stringPreferencesKey("user_id")
val userIdentifyTimePreference = longPreferencesKey("user_Identify_Time")

// MARK: - Flows (reactive reads)

fun MelmetroDataStore.getUserIdentifyTimeFlow(): Flow<Long?> =
    context.dataStore.data.map { it[userIdentifyTimePreference] }

/**
 * Each of these flows re-emits on any edit to the store, even one that touches other keys, so
 * collectors can see the same value repeated.
 */
fun MelmetroDataStore.jwtAccessTokenFlow(): Flow<String?> =
    context.dataStore.data.map { it[jwtAccessTokenPreference] }

fun MelmetroDataStore.jwtRefreshTokenFlow(): Flow<String?> =
    context.dataStore.data.map { it[jwtRefreshTokenPreference] }

/**
 * A missing key becomes an empty string here and in userIdFlow, unlike the nullable JWT flows.
 */
fun MelmetroDataStore.replayKeyFlow(): Flow<String> =
    context.dataStore.data.map { it[replayKeyPreference].orEmpty() }

fun MelmetroDataStore.sessionKeyFlow(): Flow<ByteArray> =
    context.dataStore.data.map {
        // Decodes with the same DEFAULT flags that setSessionKey uses to encode, so the stored
        // bytes round-trip unchanged.
        Base64.decode(it[sessionKeyPreference].orEmpty(), Base64.DEFAULT)
    }

fun MelmetroDataStore.userIdFlow(): Flow<String> =
    context.dataStore.data.map { it[userIdPreference].orEmpty() }

// MARK: - Writes (async)

suspend fun MelmetroDataStore.clearJwtTokens() {
    // Both removals run in one edit transaction, so no reader sees one token cleared without the
    // other.
    context.dataStore.edit {
        it.remove(jwtAccessTokenPreference)
        it.remove(jwtRefreshTokenPreference)
    }
}

suspend fun MelmetroDataStore.setJwtAccessToken(value: String) {
    context.dataStore.edit { it[jwtAccessTokenPreference] = value }
}

// A null session key leaves the stored value untouched
suspend fun MelmetroDataStore.setSessionKey(bytes: ByteArray?) {
    bytes?.let {
        context.dataStore.edit {
            val encodedSessionKey = Base64.encodeToString(bytes, Base64.DEFAULT)
            it[sessionKeyPreference] = encodedSessionKey
        }
    }
}

suspend fun MelmetroDataStore.setUserId(value: String) {
    context.dataStore.edit { it[userIdPreference] = value }
}

suspend fun MelmetroDataStore.setReplayKey(replayKey: String) {
    context.dataStore.edit { it[replayKeyPreference] = replayKey }
}

suspend fun MelmetroDataStore.clearLegacyAuth() {
    context.dataStore.edit {
        it.remove(replayKeyPreference)
        it.remove(sessionKeyPreference)
    }
}

suspend fun MelmetroDataStore.setJwtRefreshToken(value: String) {
    context.dataStore.edit { it[jwtRefreshTokenPreference] = value }
}

/**
 * it.clear() empties the whole preferences store, not only the keys declared above.
 */
suspend fun MelmetroDataStore.clear() {
    context.dataStore.edit { it.clear() }
}

// MARK: - Blocking variants

fun MelmetroDataStore.clearJwtTokensSync() = runBlocking { clearJwtTokens() }
/**
 * runBlocking holds the calling thread until the edit commits. The other Sync helpers behave the
 * same way.
 */
@Throws(InterruptedException::class)
fun MelmetroDataStore.clearLegacyAuthSync() = runBlocking { clearLegacyAuth() }
fun MelmetroDataStore.clearSync() = runBlocking { clear() }
/**
 * first() takes one snapshot and then stops collecting.
 */
fun MelmetroDataStore.getUserIdSync(): String = runBlocking { userIdFlow().first() }
fun MelmetroDataStore.setReplayKeySync(replayKey: String) = runBlocking { setReplayKey(replayKey) }
fun MelmetroDataStore.setSessionKeySync(bytes: ByteArray?) = runBlocking { setSessionKey(bytes) }
/**
 * A null value skips the write, so any stored id is kept.
 */
fun MelmetroDataStore.setUserIdSync(value: String?) {
    value?.let { runBlocking { setUserId(it) } }
}
