package com.melmetro.storelistscreens.banners

import com.melmetro.common.PermissionsRepository
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.appInstalledUsingPromoCodeFlow
import com.melmetro.datastore.stores.enteredPromoCodeFlow
import com.melmetro.datastore.stores.promoCodeSucceedFlow
import com.melmetro.datastore.stores.registrationTimeFlow
import com.melmetro.datastore.stores.backgroundPermissionBannerClosed
import com.melmetro.datastore.stores.pushNotificationBannerClosed
import com.melmetro.datastore.stores.referralInputBannerClosed
import com.melmetro.datastore.stores.referralSuccessBannerClosed
import com.melmetro.datastore.stores.setBackgroundPermissionBannerClosed
import com.melmetro.datastore.stores.setPushNotificationBannerClosed
import com.melmetro.datastore.stores.setReferralInputBannerClosed
import com.melmetro.datastore.stores.setReferralSuccessBannerClosed
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Each banner is visible only while its stored "closed" flag is false; passing false to a setter
 * makes it eligible again.
 */
class BannersRepository @Inject constructor(
    private val permissionsRepository: PermissionsRepository,
    val dataStore: MelmetroDataStore,
    @MainDispatcher val dispatcher: CoroutineDispatcher
    ) {

    // Days after registration during which the referral input banner may be shown
    val referralCooldownDays: Int = 7

    fun observeGeneralString(): Flow<String> {
        return dataStore.enteredPromoCodeFlow
    }

    // BACKGROUND LOCATION

    suspend fun showBackgroundPermissionsBanner(): Flow<Boolean> {
        // combine waits until both flows have emitted once before producing anything, so the
        // banner state stays unknown until the permission and the stored flag are both available.
        return permissionsRepository.backgroundLocationPermissionFlow().combine(
            dataStore.backgroundPermissionBannerClosed()) { backgroundPermissionGranted, userClosedBanner ->
            // show the banner until the permission is granted or the user closes it
            !backgroundPermissionGranted && !userClosedBanner
        }
    }

    suspend fun setUserClosedBackgroundLocationBanner(closed: Boolean) {
        // Writes run on the injected main dispatcher, so callers may invoke these setters from any
        // coroutine context.
        withContext(dispatcher) {
            dataStore.setBackgroundPermissionBannerClosed(closed)
        }
    }


    // PUSH NOTIFICATIONS

    fun showPushNotificationsBanner(): Flow<Boolean> {
        return permissionsRepository.pushNotificationPermissionFlow().combine(
            dataStore.pushNotificationBannerClosed()) { pushNotificationsEnabled, userClosedBanner ->
            // show the banner until push notifications are enabled or the user closes it
            !pushNotificationsEnabled && !userClosedBanner
        }
    }

    suspend fun setUserClosedPushNotificationBanner(closed: Boolean) {
        withContext(dispatcher) {
            dataStore.setPushNotificationBannerClosed(closed)
        }
    }


    // REFERRAL INPUT

    fun showReferralInputBanner(): Flow<Boolean> {
        return combine(
            dataStore.referralInputBannerClosed(),
            dataStore.promoCodeSucceedFlow,
            dataStore.registrationTimeFlow,
            dataStore.appInstalledUsingPromoCodeFlow) {
            // Parameters bind by position to the four flows above, so reordering either list
            // silently swaps the meanings. Any one source emitting recomputes the result, but the
            // elapsed time is only re-read then, not as the clock advances.
            userClosedReferralInput, promoCodeSucceeded, registrationTime, cameFromPromoCode ->
            // show only while the banner is not closed, no promo code succeeded,
            // the app was not installed using a promo code and the user registered recently
            val elapsedTime = System.currentTimeMillis() - registrationTime
            // toDays truncates, so 6 days 23 hours counts as 6 and still shows the banner; the
            // banner hides from exactly 7 full days (604,800,000 ms) after registration. A
            // registration time in the future gives a negative count and keeps it shown.
            val elapsedDays = TimeUnit.MILLISECONDS.toDays(elapsedTime)
            !userClosedReferralInput && !promoCodeSucceeded && !cameFromPromoCode &&
                elapsedDays < referralCooldownDays
        }
    }

    suspend fun setUserClosedReferralInputBanner(closed: Boolean) {
        withContext(dispatcher) {
            dataStore.setReferralInputBannerClosed(closed)
        }
    }


    // REFERRAL SUCCESS

    fun showReferralSuccessBanner(): Flow<Boolean> {
        return combine(
            dataStore.referralSuccessBannerClosed(),
            dataStore.promoCodeSucceedFlow,
            dataStore.enteredPromoCodeFlow) {
            // The second value is the promo-code-succeeded flag despite its name; an entered but
            // non-empty code alone is enough to show the banner.
            userClosedReferralSuccess, userEnteredPromoCode, enteredString ->
            // show unless closed, once a promo code succeeded or one has been entered
            !userClosedReferralSuccess && (userEnteredPromoCode || enteredString.isNotEmpty())
        }
    }

    suspend fun setUserClosedReferralSuccessBanner(closed: Boolean) {
        withContext(dispatcher) {
            dataStore.setReferralSuccessBannerClosed(closed)
        }
    }
}
