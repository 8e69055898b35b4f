/*
 * Connects the app to the Movement SDK and stores the visits it reports. onApplicationCreate
 * configures the SDK with a notification handler, mirrors the stored user id into the SDK's user
 * info and deletes visits older than 7 in the repository's units. The handler saves each live or
 * backfilled visit through the repository on the shared scope, and it answers geofence events with
 * a one-off location request whose result is only logged. Starting the SDK is a separate call that
 * needs coarse location permission, and getCurrentLocation reads the SDK's current location on the
 * IO dispatcher.
 */
package com.melmetro.app.location.tracker

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log
import androidx.core.content.ContextCompat
import com.ixtaren.api.types.Journey
import com.ixtaren.movement.BackfillNotification
import com.ixtaren.movement.CurrentLocation
import com.ixtaren.movement.GeofenceEventNotification
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.MovementSdk
import com.ixtaren.movement.NotificationHandler
import com.ixtaren.movement.UserInfo
import com.ixtaren.movement.UserStateNotification
import com.ixtaren.movement.VisitNotification
import com.melmetro.app.location.foursquare.MelmetroVisitRepository
import com.melmetro.app.location.foursquare.toMelmetroVisit
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.userIdFlow
import app.sdk.SdkHolder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

@Singleton
class FourSquareLocationTracker @Inject constructor(
    @dagger.hilt.android.qualifiers.ApplicationContext val context: Context,
    val scope: CoroutineScope,
    val dataStore: MelmetroDataStore,
    val repository: MelmetroVisitRepository,
    @MainDispatcher private val backgroundDispatcher : CoroutineDispatcher
) {
    private val consumerKey = "YOUR_FOURSQUARE_CONSUMER_KEY"
    private val consumerSecret = "YOUR_FOURSQUARE_CONSUMER_SECRET"

    /**
     * Handler given to the SDK builder in initSdk; its callbacks send SDK notifications to logging
     * and to the visit repository.
     */
    private val foursquareNotificationHandler = object : NotificationHandler {
        override fun handleUserStateChange(
            context: Context,
            notification: UserStateNotification,
        ) {
            val userState = notification.userState
            // Logs the name of each component the notification reports as changed.
            notification.changedComponents.forEach {
                LogUtils.logD("fsq_logs", "handleUserStateChange: ${it.name}")
            }

        }

        override fun handleGeofenceEventNotification(
            context: Context,
            notification: GeofenceEventNotification,
        ) {
            super.handleGeofenceEventNotification(context, notification)
            notification.geofenceEvents.forEach {
                LogUtils.logD("fsq_logs", "handleGeofenceEventNotification: $it")
            }
            // Only a non-empty event list triggers a location request; if getClient() or its
            // locationManager is null, the safe calls skip the request.
            if (notification.geofenceEvents.isNotEmpty()) {
                SdkHolder.getClient()?.locationManager?.initiateLocationUpdate { location -> logLocation(location) }
            }
        }

        private fun logLocation(location: Location) {
            LogUtils.logD("fsq_logs", "LocationManager Location: $location")
        }

        override fun handleJourneyUpdate(context: Context, journey: Journey) {
            super.handleJourneyUpdate(context, journey)
        }

        override fun handleVisit(
            context: Context,
            notification: VisitNotification,
        ) {
            LogUtils.logD("fsq_logs", "handleVisit: $notification")
            // The save runs in a coroutine on the injected scope, so the callback returns without
            // waiting for the write.
            scope.launch {
                repository.saveVisit(notification.visit.toMelmetroVisit())
            }
        }

        override fun handleBackfillVisit(
            context: Context,
            notification: BackfillNotification,
        ) {
            LogUtils.logD("fsq_logs", "handleBackfillVisit: $notification")
            // Backfilled visits are converted and saved the same way as live visits, so both end
            // up in one repository.
            scope.launch {
                repository.saveVisit(notification.visit.toMelmetroVisit())
            }
        }

    }

    /**
     * Set only by startSdk, so repeated startSdk calls start the SDK at most once per tracker
     * instance.
     */
    var sdkStarted = false
    fun onApplicationCreate() {
        LogUtils.logD("fsq_logs", "onApplicationCreate")
        // initSdk runs before trackUserIdChanges, so the SDK is configured before user ids from
        // the data store are pushed into it.
        initSdk()
        trackUserIdChanges()
        scope.launch {
            repository.deleteVisitsOlderThan(7)
        }
    }

    fun setUserInfo(
        userId: String? = null,
        userInfo: Map<String, String> = emptyMap(),
    ) {
        // A null userId leaves the SDK user id unset; each map entry is added as an extra pair,
        // e.g. mapOf("plan" to "x") adds plan → x.
        val fsqUserInfo = UserInfo().apply {
            userId?.let { setUserId(it) }
            userInfo.forEach { (key, value) -> put(key, value) }
        }
        LogUtils.logD("fsq_logs", "setUserInfo: userId[$userId] userInfo[$fsqUserInfo]")
        // An IllegalStateException from the SDK is logged under LOG_TAG and swallowed, so callers
        // keep running.
        try {
            MovementSdk.get().setUserInfo(fsqUserInfo, true)
        } catch (e: IllegalStateException) {
            Log.w(LOG_TAG, "Error setUserInfo FourSquare SDK")
        }
    }

    fun clearUserInfo() {
        // Passing null clears the user info; unlike setUserInfo, exceptions from the SDK are not
        // caught here.
        MovementSdk.get().setUserInfo(null, true)
    }

    private fun trackUserIdChanges() {
        scope.launch {
            // Each emitted id is pushed to the SDK: an empty string clears user info and any other
            // value becomes the user id, for as long as scope stays active.
            dataStore.userIdFlow().collect { userId ->
                if (userId.isEmpty()) {
                    clearUserInfo()
                } else {
                    setUserInfo(userId = userId)
                }
            }
        }
    }

    fun hasLocationPermission() : Boolean {
        // Only coarse location is checked, so this returns true even when fine location is denied.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun startSdk() {
        // Without permission nothing happens and sdkStarted stays false, so a later call after the
        // permission is granted can still start the SDK.
        if (sdkStarted.not() && hasLocationPermission()) {
            LogUtils.logD("fsq_logs", "startSdk")
            MovementSdk.start(context)
            sdkStarted = true
        }
    }

    fun getBackgroundDispatcher() = backgroundDispatcher

    fun getCurrentLocation() : Flow<CurrentLocation> {
        // Cold flow: each collection checks the permission again and queries the SDK on IO,
        // emitting at most one value and completing empty when permission is missing or the result
        // is not ok.
        return flow {
            if (hasLocationPermission()) {
                val currentLocation = MovementSdk.get().currentLocation
                if (currentLocation.isOk) {
                    emit(currentLocation.result)
                }
            }
        }.flowOn(Dispatchers.IO)
    }

    private fun initSdk() {
        // init
        val builder = MovementSdk.Builder(context)
            .consumer(consumerKey, consumerSecret)
            .notificationHandler(foursquareNotificationHandler)
            .logLevel(LogLevel.DEBUG)

        // Registers the builder's consumer key and secret, handler and debug log level; the SDK
        // itself is started only by startSdk.
        MovementSdk.with(builder)
    }
}
