/*
 * Reads and writes app settings as extension functions on MelmetroDataStore, backed by the
 * Preferences DataStore returned by context.dataStore. Most settings have several pieces. A Flow
 * maps each preferences snapshot to the value, falling back to false or "" when the key is absent.
 * A Sync getter blocks until that Flow's first emission. A suspend setter writes the value in an
 * edit transaction. A getter returns the key so callers can find the same entry. The new-lookbook
 * flag is the exception: it is stored in the separate store returned by getDataStore3.
 */
package com.melmetro.datastore.stores

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.getDataStore3
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

private val SOUNDS_ENABLED_KEY = booleanPreferencesKey("sounds_enabled")
private val USER_SOUNDS_ENABLED_KEY = booleanPreferencesKey("user_sounds_enabled")
/**
 * These three are plain name strings, not typed keys. The readers wrap them in
 * stringPreferencesKey on each read, and setDataWithKey does the same on write, so both reach the
 * same entry because Preferences keys with equal names match.
 */
private val VAST_OVERRIDE_KEY = "vast_override_url"
private val APOLLO_ENV_KEY = "Apollo_Env"
private val SITE_ID_KEY = "Site_ID"
private val BASE_URL_KEY = stringPreferencesKey("base_url")
const val DEBUG_AUTHORITY_KEY = "DEBUG_LOCAL_AUTHORITY"
private val AUTHORITY_KEY = stringPreferencesKey("authority")
const val HTTPS_BASE_URL = "https://app.storeapp.example/"
private val AUTOPLAY_ON_CELLULAR_KEY = booleanPreferencesKey("enable_autoplay_video_on_cellular")
private val AUTOPLAY_ON_WIFI_KEY = booleanPreferencesKey("enable_autoplay_video_on_wifi")
private val GEOFENCING_ENABLED_KEY = booleanPreferencesKey("geofencing_enabled")
const val APP_HOST = "app.storeapp.example/"
const val FLAGS_PACKAGE_NAME = "com.melmetro.app.flags"

/**
 * edit performs an atomic read-modify-write and suspends until the change is persisted, after
 * which the flows below emit the new snapshot.
 */
suspend fun MelmetroDataStore.setSoundsEnabled(enabled: Boolean) {
  context.dataStore.edit { settings ->
    settings[SOUNDS_ENABLED_KEY] = enabled
  }
}

fun MelmetroDataStore.getSoundsEnabledSync(): Boolean {
  // runBlocking blocks the calling thread until DataStore delivers its current snapshot, so this
  // wait happens on whatever thread calls it.
  return runBlocking { soundsEnabledFlow.first() }
}

/**
 * An unset key reads as false, so sounds stay off until setSoundsEnabled has been called once.
 */
val MelmetroDataStore.soundsEnabledFlow: Flow<Boolean>
  get() = context.dataStore.data.map { preferences ->
    preferences[SOUNDS_ENABLED_KEY] ?: false
  }

private val SETTING_ENABLED_KEY = booleanPreferencesKey("setting_enabled")

/** The user's on-device setting switch read by AppPreferences.isSettingEnabled; off until set. */
fun MelmetroDataStore.getSettingEnabledSync(): Boolean {
  return runBlocking { context.dataStore.data.map { it[SETTING_ENABLED_KEY] ?: false }.first() }
}

/**
 * Returns the same typed key the setter writes, so a caller holding a Preferences snapshot can
 * read the value directly.
 */
fun getSoundsEnabledKey(): Preferences.Key<Boolean> {
  return SOUNDS_ENABLED_KEY
}

suspend fun MelmetroDataStore.setUserSoundsEnabled(enabled: Boolean) {
  context.dataStore.edit { settings ->
    settings[USER_SOUNDS_ENABLED_KEY] = enabled
  }
}

/**
 * Reads the user_sounds_enabled entry through userSoundsEnabledFlow, giving false until
 * setUserSoundsEnabled has stored a value.
 */
fun MelmetroDataStore.getUserSoundsMuteEnabledSync(): Boolean {
  return runBlocking { userSoundsEnabledFlow.first() }
}

val MelmetroDataStore.userSoundsEnabledFlow: Flow<Boolean>
  get() = context.dataStore.data.map { preferences ->
    preferences[USER_SOUNDS_ENABLED_KEY] ?: false
  }

fun getUserSoundsKey(): Preferences.Key<Boolean> {
  return USER_SOUNDS_ENABLED_KEY
}

/**
 * This is the only writer here for the string settings named by the plain strings above. Callers
 * pass names such as getVastOverrideKey() or getSiteIdKey() as key so that the matching flow sees
 * the value.
 */
suspend fun MelmetroDataStore.setDataWithKey(
  value: String,
  key: String
) {
  context.dataStore.edit { settings ->
    settings[stringPreferencesKey(key)] = value
  }
}

fun MelmetroDataStore.getVastUrlOverrideEnabledSync(): String? {
  // The flow maps an absent entry to "", so an override that was never set comes back as an empty
  // string rather than as null.
  return runBlocking { vastUrlOverride.firstOrNull() }
}

val MelmetroDataStore.vastUrlOverride: Flow<String>
  get() = context.dataStore.data.map { preferences ->
    preferences[stringPreferencesKey(VAST_OVERRIDE_KEY)] ?: ""
  }

/**
 * Returns the raw name rather than a typed key, which callers pass to setDataWithKey.
 */
fun getVastOverrideKey(): String {
  return VAST_OVERRIDE_KEY
}

fun MelmetroDataStore.getApolloEnvEnabledSync(): String? {
  return runBlocking { apolloEnv.firstOrNull() }
}

val MelmetroDataStore.apolloEnv: Flow<String>
  get() = context.dataStore.data.map { preferences ->
    preferences[stringPreferencesKey(APOLLO_ENV_KEY)] ?: ""
  }

fun MelmetroDataStore.getSiteIDEnabledSync(): String? {
  return runBlocking { siteID.firstOrNull() }
}

fun getSiteIdKey(): String {
  return SITE_ID_KEY
}

val MelmetroDataStore.siteID: Flow<String>
  get() = context.dataStore.data.map { preferences ->
    preferences[stringPreferencesKey(SITE_ID_KEY)] ?: ""
  }

fun getApolloEnvKey(): String {
  return APOLLO_ENV_KEY
}

@Throws(InterruptedException::class)
fun MelmetroDataStore.getAuthoritySync(): String {
  return runBlocking { authorityFlow.first() }
}

fun MelmetroDataStore.setAuthoritySync(authority: String) {
  // Wrapping the edit in runBlocking commits the write before this function returns. The mutation
  // itself is delegated to an AuthoritySyncEditor built from authority and applied to the mutable
  // preferences.
  runBlocking {
    context.dataStore.edit { settings ->
      AuthoritySyncEditor(authority)(settings)
    }
  }
}

val MelmetroDataStore.authorityFlow: Flow<String>
  get() = context.dataStore.data.map { preferences ->
    preferences[AUTHORITY_KEY] ?: ""
  }

fun getAuthorityKey(): Preferences.Key<String> {
  return AUTHORITY_KEY
}

/**
 * Prefixes the authority with https:// when it contains ".storeapp.",
 * otherwise with http://.
 */
internal fun buildUrl(authority: String): String {
  return if (authority.contains(".storeapp.")) "https://$authority" else "http://$authority"
}

fun MelmetroDataStore.getBaseUrlSync(): String {
  return runBlocking { baseUrlFlow.first() }
}

fun getBaseUrlKey(): Preferences.Key<String> {
  return BASE_URL_KEY
}

val MelmetroDataStore.baseUrlFlow: Flow<String>
  get() = context.dataStore.data.map { preferences ->
    preferences[BASE_URL_KEY] ?: ""
  }

fun MelmetroDataStore.getAutoPlayOnCellularSync(): Boolean {
  return runBlocking { autoPlayOnCellular.first() }
}

suspend fun MelmetroDataStore.setAutoPlayOnCellular(enabled: Boolean) {
  context.dataStore.edit { settings ->
    settings[AUTOPLAY_ON_CELLULAR_KEY] = enabled
  }
}

val MelmetroDataStore.autoPlayOnCellular: Flow<Boolean>
  get() = context.dataStore.data.map { preferences ->
    preferences[AUTOPLAY_ON_CELLULAR_KEY] ?: false
  }

fun getAutoPlayOnCellularKey(): Preferences.Key<Boolean> {
  return AUTOPLAY_ON_CELLULAR_KEY
}

fun MelmetroDataStore.getAutoPlayOnWifiSync(): Boolean {
  return runBlocking { autoPlayOnWifiFlow.first() }
}

suspend fun MelmetroDataStore.setAutoPlayOnWifi(enabled: Boolean) {
  context.dataStore.edit { settings ->
    settings[AUTOPLAY_ON_WIFI_KEY] = enabled
  }
}

val MelmetroDataStore.autoPlayOnWifiFlow: Flow<Boolean>
  get() = context.dataStore.data.map { preferences ->
    preferences[AUTOPLAY_ON_WIFI_KEY] ?: false
  }

fun getAutoPlayOnWifiKey(): Preferences.Key<Boolean> {
  return AUTOPLAY_ON_WIFI_KEY
}

suspend fun MelmetroDataStore.setGeofencingNotificationsEnabled(
  enabled: Boolean
) {
  context.dataStore.edit { settings ->
    settings[GEOFENCING_ENABLED_KEY] = enabled
  }
}

fun MelmetroDataStore.setGeofencingNotificationsEnabledSync(
  enabled: Boolean
) {
  // This is a blocking wrapper over the suspend setter, so the geofencing flag is persisted by the
  // time it returns.
  runBlocking { setGeofencingNotificationsEnabled(enabled) }
}

fun MelmetroDataStore.getGeofencingNotificationsEnabledSync(): Boolean {
  return runBlocking { geofencingNotificationsEnabledFlow.first() }
}

fun getGeofencingEnabledKey(): Preferences.Key<Boolean> {
  return GEOFENCING_ENABLED_KEY
}

val MelmetroDataStore.geofencingNotificationsEnabledFlow: Flow<Boolean>
  get() = context.dataStore.data.map { preferences ->
    preferences[GEOFENCING_ENABLED_KEY] ?: false
  }

suspend fun MelmetroDataStore.setNewDiscoverTabVisibility(enabled: Boolean) {
  context.dataStore.edit { settings ->
    settings[getNewDiscoverTabKey()] = enabled
  }
}

val MelmetroDataStore.newDiscoverTabEnabledFlow: Flow<Boolean>
  get() = context.dataStore.data.map { preferences ->
    preferences[getNewDiscoverTabKey()] ?: false
  }

suspend fun setNewLookbookStatus(context: Context, enabled: Boolean) {
  // This flag lives in the store from getDataStore3, not context.dataStore, so it is not visible
  // through the MelmetroDataStore flows.
  context.getDataStore3().edit { settings ->
    settings[getNewLookbookKey()] = enabled
  }
}

/**
 * Reads from the getDataStore3 store, the same one setNewLookbookStatus writes to, and gives false
 * until the flag has been set there.
 */
fun getNewLookbookEnabledFlow(context: Context): Flow<Boolean> =
    context.getDataStore3().data.map { preferences ->
      preferences[getNewLookbookKey()] ?: false
    }

suspend fun MelmetroDataStore.setNewProductDetailsVisibility(enabled: Boolean) {
  context.dataStore.edit { settings ->
    settings[getNewProductDetailsKey()] = enabled
  }
}

val MelmetroDataStore.newProductDetailsEnabledFlow: Flow<Boolean>
  get() = context.dataStore.data.map { preferences ->
    preferences[getNewProductDetailsKey()] ?: false
  }

fun MelmetroDataStore.newProductDetailsEnabledSync(): Boolean {
  // The ?: false covers a null from firstOrNull as well as the flow's own default for an unset
  // key.
  return runBlocking { newProductDetailsEnabledFlow.firstOrNull() ?: false }
}

/**
 * The feature-flag keys live beside the other general keys; these accessors hand them to the
 * settings flows above.
 */
fun getNewDiscoverTabKey(): Preferences.Key<Boolean> {
  return newDiscoverTab
}

fun getNewLookbookKey(): Preferences.Key<Boolean> {
  return newLookbook
}

fun getNewProductDetailsKey(): Preferences.Key<Boolean> {
  return newProductDetails
}
