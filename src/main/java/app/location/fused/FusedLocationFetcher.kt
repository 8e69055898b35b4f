/*
 * Fetches one low-power location from the fused provider and blocks the calling thread until that
 * location arrives or the request fails. The steps run in a fixed order: check the thread and the
 * permission, start a private HandlerThread, register a LocationCallbackListener, wait for the
 * registration task, then wait on the future. The finally block always unregisters the listener
 * and stops the thread, even when an exception is thrown.
 */
package app.location.fused

import android.content.Context
import android.os.HandlerThread
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.LocationPriority
import com.ixtaren.internal.pilgrim.h0_2
import com.ixtaren.movement.LogLevel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import logging.ClientLogger
import tasks.awaitTask
import util.LocationFuture
import util.hasPermission
import util.isMainThread

internal class FusedLocationFetcher(
    applicationContext: Context,
    locationTracker: h0_2?,
    val logger: ClientLogger
): BaseLocationProvider() {
    private val fusedClient: FusedLocationProviderClient

    init {
        fusedClient = LocationServices.getFusedLocationProviderClient(applicationContext)
    }

    /**
     * Returns null when the future's result is not ok, or when it holds a failed Result.
     */
    override fun fetchSingleLocation(context: Context): FoursquareLocation? {
        val priority = LocationPriority.LOW_POWER

        // Both awaitTask and awaitResult block, so calling this from the main thread would freeze
        // the UI.
        check(!isMainThread()) { "Cannot request location on the main thread" }

        // With one update requested, the provider stops after the first fix.
        val locationRequest = LocationRequest.create()
            .setNumUpdates(1)
            .setPriority(priority.systemValue)

        if (!hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            throw IllegalStateException("The app does not have location permission")
        }

        // Callbacks run on this thread's looper, so they can complete the future while the caller
        // stays blocked.
        val handlerThread = HandlerThread("FusedLocationProvider - location handler thread")
        handlerThread.start()
        var callbackListener: LocationCallbackListener? = null

        try {
            val future = LocationFuture<kotlin.Result<FoursquareLocation>>()

            callbackListener = LocationCallbackListener(future)
            fusedClient.requestLocationUpdates(locationRequest, callbackListener, handlerThread.looper)
                .addOnCanceledListener {
                    logger.log(LogLevel.DEBUG, "Cancelled fetching single location")
                    // Cancelling the future releases the awaitResult call below, so it does not
                    // wait forever.
                    future.cancel(true)
                }
                .addOnFailureListener { e: Exception ->
                    logger.log(LogLevel.ERROR, "Exception fetching single location", e)
                    future.cancel(true)
                }
                .awaitTask()
            val result = future.awaitResult()
            if (result.isOk && result.getResult() != null) {
                // getOrNull turns a failure Result, such as a disabled provider, into null.
                return result.getResult().getOrNull()
            } else {
                return null
            }
        } finally {
            // Runs only if the listener was created, and the removal finishes before the handler
            // thread quits.
            callbackListener?.let { fusedClient.removeLocationUpdates(it).awaitTask() }
            handlerThread.quit()
        }
    }

}
