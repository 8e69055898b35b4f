/*
 * Runs one journey at a time: it starts the journey, pushes background location updates to the
 * server, and cancels, checks in or completes it. Each public action launches an IO coroutine,
 * reads the stored current journey, and sends a request built from ApiRequests.instance through
 * services.requestExecutor(). It then saves or clears the journey through Journey's static helpers
 * and passes the result to the notification handler. Callbacks are posted through MainScope.
 * initialize must run before anything else, because context and services are lateinit. Cancel,
 * check-in and complete all end in finishTrip.
 */
package com.ixtaren.internal.pilgrim

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Journey
import com.ixtaren.api.types.JourneyDestinationType
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.network.FoursquareError
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.util.DeviceUtils
import com.ixtaren.movement.JourneyException
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.MovementSdk
import com.ixtaren.movement.Result
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import location.LocationFetcher
import network.ApiResponse2
import requests.ApiRequests

/**
 * Lifecycle module whose only setup is keeping the context and the component set handed to
 * initialize; onStop and onAttach do nothing.
 */
internal class TripFeature : LifecycleModule {
    /**
     * Reading this before initialize throws UninitializedPropertyAccessException, as does reading
     * services.
     */
    private lateinit var context: Context
    private lateinit var services: PilgrimComponents

    /**
     * Stores the context and services used by every other method; the engine argument is not kept.
     */
    override fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimComponents) {
        this.context = context
        this.services = services
    }
    override fun onStop() 
    {}
    override fun onAttach(context: Context) {
    }
    /**
     * Reports true in every state.
     */
    override fun isActive(): Boolean {
        return true
    }








    /**
     * Runs on each background location, and only does work while a stored journey is in progress:
     * it sends the location, then saves the returned status and eta.
     */
    override fun onBackgroundLocation(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.EngineRestartFlag
    ) {
        // With no stored journey there is nothing to update.
        val currentTrip = Journey.getCurrentTrip(context) ?: return

        // A stored journey that is not in progress is left in storage untouched.
        if (!currentTrip.status.isInProgress) {
            return
        }

        // Pre-condition
        val geofence = currentTrip.destinationGeofence
        // A journey without a geofence boundary is logged and removed from storage, so later
        // wakeups stop at the getCurrentTrip check.
        if (geofence?.boundary == null) {
            services.settings().exceptionHandler().logException(JourneyException(JourneyException.Reason.Other()))
            // Cleanup
            Journey.clearTrip(context)
            return
        }

        // Update trip location with new location data
        val response = services.requestExecutor().execute(
            (ApiRequests.instance ?: throw NullPointerException("Requests instance was not set via Requests.init before calling"))
                .updateLocation(currentTrip.journeyId, newLocation)
        )
        // On failure, NETWORK_UNAVAILABLE maps to NetworkError and any other error maps to Other.
        // The stored journey is kept, so the next location wakeup sends the update again.
        if(!response.isOk()) {
            services.settings().exceptionHandler().logException(
                JourneyException(
                    if (response.error() == FoursquareError.NETWORK_UNAVAILABLE)
                        JourneyException.Reason.NetworkError
                    else
                        JourneyException.Reason.Other()
                )
            )
            return
        }
        // A successful response with no payload ends the call without saving or notifying.
        val payload = response.payload() ?: return

        // Only status and eta come from the server; id, venue, geofence and start time stay as
        // stored. The journey is saved before the handler is told.
        val updatedTrip = currentTrip.copy(status = payload.status, eta = payload.eta)
        Journey.saveCurrentTrip(context, updatedTrip)

        services.settings().notificationHandler().handleJourneyUpdate(context, updatedTrip)
    }

    /**
     * Starts a new trip to the specified destination.
     *
     * @param destinationId Id of the destination to travel to
     * @param destinationType Destination type of the specified destination id
     * @param metadata Metadata to attach to the trip.
     * @param callback Async callback to know whether or not the trip was started, and if not, the reason why.
     */
    fun startTrip(
        destinationId: String,
        destinationType: JourneyDestinationType,
        metadata: Map<String, String>,
        callback: ((Result<Journey, JourneyException>) -> Unit)?
    ) {
        // A fresh scope is created on each call and is not tied to this module's lifecycle, so the
        // work outlives the caller.
        CoroutineScope(Dispatchers.IO).launch {
            // Any stored journey blocks a new start with TripAlreadyActive.
            val journeyId = MovementSdk.get().getCurrentJourney(context)
            if (journeyId != null) {
                callback?.let {
                    MainScope().launch {
                        it(Result.Err(JourneyException(JourneyException.Reason.TripAlreadyActive)))
                    }
                }
                return@launch
            }

            // From Android S on, a user can grant only approximate location, so fine location is
            // checked here; on older versions no permission check is made in this method.
            if (DeviceUtils.hasAndroidSAndAbove()) {
                val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    callback?.let {
                        MainScope().launch {
                            it(Result.Err(JourneyException(JourneyException.Reason.PreciseLocationPermissionDenied)))
                        }
                    }
                    return@launch
                }
            }

            val locationClient = LocationServices.getFusedLocationProviderClient(context)
            // A failed fetch skips the request and reports LocationNotAvailable carrying the fetch
            // error.
            val locationResult = LocationFetcher.fetch(context, locationClient, services.location(), services.logger())

            if (locationResult.isOk()) {
                try {
                    // If the fetch result or its lastLocation is null, the !! throws. The catch
                    // below turns that into Reason.Other(e).
                    val currentLocation = FoursquareLocation(locationResult.getOrNull()!!.lastLocation!!)

                    // This request and its missing-instance throw sit inside the try, so both end
                    // as Reason.Other as well.
                    val res = services.requestExecutor().execute(
                        (ApiRequests.instance ?: throw NullPointerException("Requests instance was not set via Requests.init before calling"))
                            .startTrip(destinationId, destinationType, currentLocation, metadata)
                    )
                    val payload = res.payload()
                    // The journey is only built when the response is ok and carries a payload.
                    // Every other outcome is reported as NetworkError, whatever the actual error
                    // was.
                    if (res.isOk() && payload != null) {
                        // destinationGeofence comes from payload.destination; onBackgroundLocation
                        // later clears the journey if that has no boundary.
                        val startedTrip = Journey(
                            journeyId = payload.tripId,
                            status = payload.status,
                            venue = payload.venue,
                            destinationGeofence = payload.destination,

                            startTime = payload.startTime,
                            eta = payload.eta
                        )
                        // Saving first means getCurrentJourney blocks a second start before the
                        // callback runs.
                        Journey.saveCurrentTrip(context, startedTrip)

                        services.settings().notificationHandler().handleJourneyUpdate(context, startedTrip)

                        callback?.let {
                            MainScope().launch {
                                it(Result.Ok(startedTrip))
                            }
                        }
                    }
                    else {
                        callback?.let {
                            MainScope().launch {
                                it(Result.Err(JourneyException(JourneyException.Reason.NetworkError)))
                            }
                        }
                    }
                } catch (e: Exception) {
                    // The exception is logged before it is reported, so the stack trace stays in
                    // the SDK log.
                    services.logger().log(LogLevel.ERROR, e.message, e)
                    callback?.let {
                        MainScope().launch {
                            it(Result.Err(JourneyException(JourneyException.Reason.Other(e))))
                        }
                    }
                }

            } else {
                callback?.let {
                    MainScope().launch {
                        it(Result.Err(JourneyException(JourneyException.Reason.LocationNotAvailable(locationResult.getErr()))))
                    }
                }
            }
        }
    }

    /**
     * Cancels the current trip.
     *
     * @param callback Async callback to know whether or not the trip was cancelled, and if not, the reason why.
     */
    fun cancelTrip(callback: ((JourneyException?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            // With nothing stored, the server is not called and the callback gets TripNotActive.
            val currentTrip = MovementSdk.get().getCurrentJourney(context)

            if (currentTrip == null) {
                callback?.let {
                    MainScope().launch {
                        it(JourneyException(JourneyException.Reason.TripNotActive))
                    }
                }
                return@launch
            }

            val response = services.requestExecutor().execute(
                (ApiRequests.instance ?: throw NullPointerException("Requests instance was not set via Requests.init before calling"))
                    .cancelTrip(currentTrip.journeyId)
            )
            // The outcome and the stored journey's removal are left to finishTrip, with CANCELED
            // as the final status.
            finishTrip(currentTrip, Journey.Status.CANCELED, response, callback)
        }
    }

    /**
     * Checks the user into their trip.
     *
     * @param callback Async callback to know whether or not the check-in was successful, and if not, the reason why.
     */
    fun checkinTrip(callback: ((JourneyException?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            val currentTrip = MovementSdk.get().getCurrentJourney(context)

            if (currentTrip == null) {
                callback?.let {
                    MainScope().launch {
                        it(JourneyException(JourneyException.Reason.TripNotActive))
                    }
                }
                return@launch
            }

            val locationClient = LocationServices.getFusedLocationProviderClient(context)
            // Check-in needs a fresh location; if the fetch fails, the journey stays stored and
            // LocationNotAvailable is reported.
            val locationResult = LocationFetcher.fetch(context, locationClient, services.location(), services.logger())

            if (locationResult.isOk()) {
                try {
                    val currentLocation = FoursquareLocation(locationResult.getOrNull()!!.lastLocation!!)
                    // The session token goes with the check-in request, unlike cancel and
                    // complete.
                    val session = services.session().token()
                    val response = services.requestExecutor().execute(
                        (ApiRequests.instance ?: throw NullPointerException("Requests instance was not set via Requests.init before calling"))
                            .checkin(currentTrip.journeyId, currentLocation, session)
                    )

                    // A successful check-in ends the journey as COMPLETED, the same as
                    // completeTrip.
                    finishTrip(currentTrip, Journey.Status.COMPLETED, response, callback)
                } catch (e: Exception) {
                    // A null lastLocation or a missing request instance ends here, and the stored
                    // journey is not touched.
                    services.logger().log(LogLevel.ERROR, e.message, e)
                    callback?.let {
                        MainScope().launch {
                            it(JourneyException(JourneyException.Reason.Other(e)))
                        }
                    }
                }
            }
            else {
                callback?.let {
                    MainScope().launch {
                        it(JourneyException(JourneyException.Reason.LocationNotAvailable(locationResult.getErr())))
                    }
                }
            }
        }
    }

    /**
     * Completes the current trip.
     *
     * @param callback Async callback to know whether or not the trip was completed, and if not, the reason why.
     */
    fun completeTrip(callback: ((JourneyException?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            val currentTrip = MovementSdk.get().getCurrentJourney(context)

            if (currentTrip == null) {
                callback?.let {
                    MainScope().launch {
                        it(JourneyException(JourneyException.Reason.TripNotActive))
                    }
                }
                return@launch
            }

            // Complete sends only the journey id; no location is fetched, unlike check-in.
            val response = services.requestExecutor().execute(
                (ApiRequests.instance ?: throw NullPointerException("Requests instance was not set via Requests.init before calling"))
                    .completeTrip(currentTrip.journeyId)
            )
            finishTrip(currentTrip, Journey.Status.COMPLETED, response, callback)
        }
    }

    /**
     * On a successful response, clears the stored trip and reports it with the given final status;
     * the callback learns the outcome on the main thread.
     */
    private fun finishTrip(trip: Journey, status: Journey.Status, response: ApiResponse2<out BasePilgrimResponse>, callback: ((JourneyException?) -> Unit)?) {
        // Success needs both an ok response and a non-null payload. On any other outcome the
        // journey stays stored, so the same call can be tried again.
        val payload = response.payload()
        if(response.isOk() && payload != null) {
            Journey.clearTrip(context)
            // The handler gets a copy with the final status, because the stored journey has just
            // been cleared.
            services.settings().notificationHandler().handleJourneyUpdate(context, trip.copy(status = status))
            callback?.let {
                MainScope().launch {
                    it(null)
                }
            }
        }
        else {
            callback?.let {
                MainScope().launch {
                    // Every failure here is reported as Other(null), so a network error is not
                    // told apart as it is in onBackgroundLocation.
                    it(JourneyException(JourneyException.Reason.Other(null)))
                }
            }
        }
    }
}
