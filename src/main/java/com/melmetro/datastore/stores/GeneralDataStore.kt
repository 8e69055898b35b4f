/*
 * Declares DataStore Preferences keys and extension members on MelmetroDataStore that read and
 * write them through the one shared context.dataStore. Suspending setters each run a single edit
 * transaction; the Sync variants wrap a setter or an edit in runBlocking, so the calling thread
 * waits until the write is committed. Readers map the data Flow to one key, either as a nullable
 * value or with a default (empty string, false, 0, 0L) when the key is absent. Sync getters take
 * first() of that flow and return the current stored value once. Because every member uses the
 * same store, a write through any setter reaches every flow that reads the same key.
 */
package com.melmetro.datastore.stores

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.melmetro.datastore.MelmetroDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * promoCodeFlow exposes this key as nullable, while enteredPromoCode below is read with an
 * empty-string default, so the two report an absent value differently.
 */
internal val promoCode = stringPreferencesKey("promo_code")

internal val promoCodeSucceed = booleanPreferencesKey("promo_code_succeed")

internal val enteredPromoCode = stringPreferencesKey("entered_promo_code")

internal val referralsInlinePromptDismissed =
    booleanPreferencesKey("referrals_inline_prompt_dismissed")

internal val locationSpoofingAllowed = booleanPreferencesKey("location_spoofing_allowed")

// Blink
internal val duplicateDetection = booleanPreferencesKey("blink_duplicate_detection")
internal val fraudDetection = booleanPreferencesKey("blink_fraud_detection")

internal val newNearbyTabs = booleanPreferencesKey("new_nearby_tabs")
internal val newDiscoverTab = booleanPreferencesKey("new_discover_tab")
internal val newLookbook = booleanPreferencesKey("new_lookbook")
internal val newProductDetails = booleanPreferencesKey("new_product_details")

/**
 * registrationTimeFlow reports 0L when this key was never written, so a reader cannot tell a
 * missing value from a stored 0.
 */
internal val registrationTime = longPreferencesKey("moburst_registration_time")

internal val appInstalledUsingPromoCode = booleanPreferencesKey("app_installed_using_promo_code")

internal val quantityAwardingIntroDone = booleanPreferencesKey("quantity_awarding_intro_done")

/**
 * Only incrementSessionScanCount raises this counter and only resetSessionScanCountSync clears it;
 * nothing in these members clears it for a new session on its own.
 */
internal val sessionScanCount = intPreferencesKey("session_barcode_scan_count")

internal val hasSeenReceiptsTutorial = booleanPreferencesKey("has_seen_receipts_tutorial")

internal val hasSeenSingleImageCaptureTutorial =
    booleanPreferencesKey("has_seen_single_image_capture_tutorial")


/**
 * Removing the key rather than writing a value makes promoCodeFlow emit null afterwards.
 */
suspend fun MelmetroDataStore.clearPromoCode() {
    context.dataStore.edit { datastore ->
        datastore.remove(promoCode)
    }
}

/**
 * runBlocking keeps the calling thread blocked until clearPromoCode has finished its edit.
 */
fun MelmetroDataStore.clearPromoCodeSync() {
    runBlocking { clearPromoCode() }
}

val MelmetroDataStore.enteredPromoCodeFlow: Flow<String>
    get() = context.dataStore.data.map { preferences ->
        preferences[enteredPromoCode] ?: ""
    }

val MelmetroDataStore.enteredPromoCodeSync: String
    get() = runBlocking { enteredPromoCodeFlow.first() }

/**
 * The read and the write happen inside one edit transaction, so DataStore serializes concurrent
 * increments and none is lost; with the key absent the count starts at 0 and the first call stores
 * 1.
 */
suspend fun MelmetroDataStore.incrementSessionScanCount() {
    context.dataStore.edit { preferences ->
        val count = preferences[sessionScanCount] ?: 0
        preferences[sessionScanCount] = count + 1
    }
}

/**
 * The key is removed rather than set to false; appInstalledUsingPromoCodeFlow reports false in
 * both cases.
 */
fun MelmetroDataStore.removeAppInstalledUsingPromoCodeSync() {
    runBlocking {
        context.dataStore.edit {
            it.remove(appInstalledUsingPromoCode)
        }
    }
}

fun MelmetroDataStore.removeEnteredPromoCodeSync() {
    runBlocking {
        context.dataStore.edit {
            it.remove(enteredPromoCode)
        }
    }
}

val MelmetroDataStore.promoCodeFlow: Flow<String?>
    get() = context.dataStore.data.map { preferences ->
        preferences[promoCode]
    }

/**
 * After removal sessionScanCountFlow emits 0, and the next incrementSessionScanCount stores 1.
 */
fun MelmetroDataStore.resetSessionScanCountSync() {
    runBlocking {
        context.dataStore.edit { preferences ->
            preferences.remove(sessionScanCount)
        }
    }
}

suspend fun MelmetroDataStore.setAppInstalledUsingPromoCode(installed: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[appInstalledUsingPromoCode] = installed
    }
}

fun MelmetroDataStore.setAppInstalledUsingPromoCodeSync(installed: Boolean) {
    runBlocking {
        setAppInstalledUsingPromoCode(installed)
    }
}

suspend fun MelmetroDataStore.setDuplicateDetection(enabled: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[duplicateDetection] = enabled
    }
}

suspend fun MelmetroDataStore.setEnteredPromoCode(code: String) {
    context.dataStore.edit { preferences ->
        preferences[enteredPromoCode] = code
    }
}

fun MelmetroDataStore.setEnteredPromoCodeSync(value: String) {
    runBlocking {
        setEnteredPromoCode(value)
    }
}

suspend fun MelmetroDataStore.setFraudDetection(enabled: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[fraudDetection] = enabled
    }
}

/**
 * Writes hasSeenReceiptsTutorial, the key that both hasSeenReceipts2TutorialFlow and
 * hasSeenReceiptsTutorialFlow observe; it only ever stores true and none of these members clears
 * it.
 */
suspend fun MelmetroDataStore.setHasSeenReceipts2Tutorial() {
    context.dataStore.edit { preferences ->
        preferences[hasSeenReceiptsTutorial] = true
    }
}

suspend fun MelmetroDataStore.setHasSeenSingleImageCaptureTutorial() {
    context.dataStore.edit { preferences ->
        preferences[hasSeenSingleImageCaptureTutorial] = true
    }
}

suspend fun MelmetroDataStore.setLocationSpoofingAllowed(allowed: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[locationSpoofingAllowed] = allowed
    }
}

suspend fun MelmetroDataStore.setPromoCode(code: String) {
    context.dataStore.edit { preferences ->
        preferences[promoCode] = code
    }
}

suspend fun MelmetroDataStore.setPromoCodeSucceed(succeed: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[promoCodeSucceed] = succeed
    }
}

suspend fun MelmetroDataStore.setQuantityAwardingIntroDone() {
    context.dataStore.edit { preferences ->
        preferences[quantityAwardingIntroDone] = true
    }
}

val MelmetroDataStore.promoCodeSucceedFlow: Flow<Boolean>
    get() = context.dataStore.data.map { preferences ->
        preferences[promoCodeSucceed] ?: false
    }

/**
 * The Throws annotation gives the getter a Java throws clause, so Java callers can handle the
 * InterruptedException that runBlocking raises when the waiting thread is interrupted.
 */
@get:Throws(InterruptedException::class)
val MelmetroDataStore.promoCodeSucceedSync: Boolean
    get() = runBlocking { promoCodeSucceedFlow.first() }

/**
 * The value stays nullable, so null means the intro was never marked done, because
 * setQuantityAwardingIntroDone only writes true.
 */
val MelmetroDataStore.quantityAwardingIntroDoneFlow: Flow<Boolean?>
    get() = context.dataStore.data.map { preferences ->
        preferences[quantityAwardingIntroDone]
    }

suspend fun MelmetroDataStore.setReferralsInlinePromptDismissed(dismissed: Boolean) {
    context.dataStore.edit { preferences ->
        preferences[referralsInlinePromptDismissed] = dismissed
    }
}

fun MelmetroDataStore.setReferralsInlinePromptDismissedSync(dismissed: Boolean) {
    runBlocking {
        setReferralsInlinePromptDismissed(dismissed)
    }
}

/**
 * Nullable, so collectors can tell a prompt that was never answered (null) from one explicitly
 * stored as false.
 */
val MelmetroDataStore.referralsInlinePromptDismissedFlow: Flow<Boolean?>
    get() = context.dataStore.data.map { preferences ->
        preferences[referralsInlinePromptDismissed]
    }

suspend fun MelmetroDataStore.setRegistrationTime(time: Long) {
    context.dataStore.edit { preferences ->
        preferences[registrationTime] = time
    }
}

val MelmetroDataStore.appInstalledUsingPromoCodeFlow: Flow<Boolean>
    get() = context.dataStore.data.map { preferences ->
        preferences[appInstalledUsingPromoCode] ?: false
    }

val MelmetroDataStore.appInstalledUsingPromoCodeSync: Boolean
    get() = runBlocking { appInstalledUsingPromoCodeFlow.first() }

fun MelmetroDataStore.setRegistrationTimeSync(time: Long) {
    runBlocking {
        setRegistrationTime(time)
    }
}

/**
 * If the key is unset the flow emits 0L; after setRegistrationTime(1234L) it emits 1234L on the
 * next snapshot.
 */
val MelmetroDataStore.registrationTimeFlow: Flow<Long>
    get() = context.dataStore.data.map { preferences -> preferences[registrationTime] ?: 0L }

val MelmetroDataStore.registrationTimeSync: Long
    get() = runBlocking { registrationTimeFlow.first() }

val MelmetroDataStore.duplicateDetectionEnabledFlow: Flow<Boolean>
    get() = context.dataStore.data.map { preferences -> preferences[duplicateDetection] ?: false }

val MelmetroDataStore.duplicateDetectionEnabledSync: Boolean
    get() = runBlocking { duplicateDetectionEnabledFlow.first() }

val MelmetroDataStore.fraudDetectionEnabledFlow: Flow<Boolean>
    get() = context.dataStore.data.map { preferences -> preferences[fraudDetection] ?: false }

val MelmetroDataStore.fraudDetectionEnabledSync: Boolean
    get() = runBlocking { fraudDetectionEnabledFlow.first() }

/**
 * Emits null until setHasSeenReceipts2Tutorial runs, unlike hasSeenReceiptsTutorialFlow, which
 * reads the same key.
 */
val MelmetroDataStore.hasSeenReceipts2TutorialFlow: Flow<Boolean?>
    get() = context.dataStore.data.map { preferences ->
        preferences[hasSeenReceiptsTutorial]
    }

/**
 * Whether the receipts tutorial was seen, false until setHasSeenReceipts2Tutorial has run.
 */
fun MelmetroDataStore.hasSeenReceiptsTutorialFlow(): Flow<Boolean> = flow {
    // Each preferences snapshot from data goes to a HasSeenReceiptsTutorialCollector built around
    // this flow builder's own collector; collect suspends for as long as data keeps emitting, so
    // the returned flow stays active with it.
    context.dataStore.data.collect(HasSeenReceiptsTutorialCollector(this))
}

val MelmetroDataStore.hasSeenSingleImageCaptureTutorialFlow: Flow<Boolean?>
    get() = context.dataStore.data.map { preferences ->
        preferences[hasSeenSingleImageCaptureTutorial]
    }

val MelmetroDataStore.locationSpoofingAllowedFlow: Flow<Boolean>
    get() = context.dataStore.data.map { preferences -> preferences[locationSpoofingAllowed] ?: false }

/**
 * first() takes the current snapshot and then cancels collection, so the getter returns once
 * without observing later changes.
 */
val MelmetroDataStore.locationSpoofingAllowedSync: Boolean
    get() = runBlocking { locationSpoofingAllowedFlow.first() }

val MelmetroDataStore.sessionScanCountFlow: Flow<Int>
    get() = context.dataStore.data.map { preferences ->
        preferences[sessionScanCount] ?: 0
    }

/**
 * Returns 0 when the counter is absent, for example right after resetSessionScanCountSync.
 */
val MelmetroDataStore.sessionScanCountSync: Int
    get() = runBlocking { sessionScanCountFlow.first() }
