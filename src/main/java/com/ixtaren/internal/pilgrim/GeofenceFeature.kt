/*
 * Turns location updates into geofence entrance, dwell and exit events, reports them, and keeps
 * the local geofence set in step with the server. start must run first: it stores the shared
 * services and registers a FetchGeofencesResponseHandler that can call back into
 * clearGeofenceState. For each location update, the stored geofences and the last event recorded
 * per geofence go through a small state machine. Each new event is written back to the events
 * table so the next update continues from it. The batch then goes to the app's notifier and to a
 * submission job, and the geofence set is refetched once the location moves far enough from the
 * stored area.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context

import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import api.Requests

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceRegion
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.jobs.GeofenceEventSubmissionJob
import com.ixtaren.internal.network.response.FetchGeofencesResponse
import com.ixtaren.movement.GeofenceEventNotification
import com.ixtaren.movement.LogLevel

import geofence.GeofenceEventsTable
import geofence.GeofencesTable

import util.Base64Utils
import util.BoundaryUtils
import util.DistanceUtils
import util.GzipUtils

import tracking.GeofenceEventDB

import work.applyJobDefaults
import work.putJobDefaults

import com.google.gson.reflect.TypeToken

import java.util.concurrent.TimeUnit

class GeofenceFeature : LifecycleModule {

    /**
     * Both tokens describe GeofenceRegion. This one is used when writing the fetched area, and the
     * other when reading the stored area back.
     */
    class GeofenceAreaTypeToken : TypeToken<GeofenceRegion>()
    class GeofenceRegionTypeToken : TypeToken<GeofenceRegion>()

    /**
     * Set only in start, so calling any method that touches services before start throws
     * UninitializedPropertyAccessException.
     */
    lateinit var services: PilgrimComponents

    override fun isEnabled(): Boolean {
        return true
    }

    override fun onReset(context: Context) {
        clearGeofenceState()
    }

    override fun start(context: Context, engine: PilgrimEngine, services: PilgrimComponents) {
        this.services = services
        var responseCallbacks = services.responseCallbacks
        responseCallbacks.add(FetchGeofencesResponseHandler(context, this))
    }

    override fun onStop() {

    }

    override fun onLocationUpdate(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.EngineRestartFlag
    ) {
        try {
            // Fixes with an accuracy value of 300 or more, for example exactly 300, are dropped
            // before any geofence work is done.
            if (newLocation.accuracy >= 300) {
                return
            }

            val geofenceEvents = buildGeofenceEvents(context, newLocation)
            notifyGeofenceEvents(context, geofenceEvents)

            // fetch updated geofences if location changed significantly
            fetchGeofencesIfNeeded(newLocation)
        } catch (ex: Exception) {
            // Catches failures from all three steps, including a null geofence boundary hit by the
            // !! checks. One such failure abandons the rest of the batch for this update.
            services.crashReporter.reportException(ex)
        }
    }

    /**
     * Each geofence moves through these states: no event or EXIT becomes ENTRANCE when inside,
     * ENTRANCE becomes DWELL when still inside after the dwell time, and ENTRANCE or DWELL becomes
     * EXIT when outside. DWELL while inside produces nothing. For example, with dwellTime 5 the
     * limit is 300000 ms, so an entrance stamped 1000 and a fix at 302000 differ by 301000 and
     * yield DWELL. A fix at 300500 yields no event.
     */
    fun buildGeofenceEvents(context: Context, foursquareLocation: FoursquareLocation): List<GeofenceEvent> {
        val geofences = services.database.table(GeofencesTable::class.java).getAllGeofences()
        if (geofences.isEmpty()) return listOf()

        val locationTime: Long = foursquareLocation.time

        return geofences.flatMap { geofence ->
            val prevGeofenceEventDB =
                services.database.table(GeofenceEventsTable::class.java).queryEvents(geofence.id, geofence.venueId)
                    .firstOrNull()
            val eventsGenerated = arrayListOf<GeofenceEvent>()

            if (prevGeofenceEventDB == null || prevGeofenceEventDB.geofenceEventType == GeofenceEventType.EXIT) {
                // Not currently inside the geofence
                if (BoundaryUtils.isInside(geofence.boundary!!, foursquareLocation)) {
                    // Just entered geofence
                    val geofenceEventType = GeofenceEventType.ENTRANCE
                    // The event is persisted before it is returned, so the next location update
                    // compares against it even if notification or submission later fails.
                    recordGeofenceEvent(geofenceEventType, geofence, foursquareLocation)
                    eventsGenerated.add(
                        GeofenceEvent.fromGeofenceAndLocation(
                            geofenceEventType,
                            geofence,
                            foursquareLocation
                        )
                    )

                    services.logger.log(LogLevel.DEBUG, "Geofence entrance event: ${geofence.type.name} - ${geofence.venue?.name}")
                }
            } else {
                if (prevGeofenceEventDB.geofenceEventType == GeofenceEventType.ENTRANCE &&
                    BoundaryUtils.isInside(geofence.boundary!!, foursquareLocation) &&
                    (locationTime - prevGeofenceEventDB.timestamp > TimeUnit.MINUTES.toMillis(geofence.dwellTime))) {
                    // Just finished dwelling
                    val geofenceEventType = GeofenceEventType.DWELL
                    recordGeofenceEvent(geofenceEventType, geofence, foursquareLocation)
                    eventsGenerated.add(
                        GeofenceEvent.fromGeofenceAndLocation(
                            geofenceEventType,
                            geofence,
                            foursquareLocation
                        )
                    )

                    services.logger.log(LogLevel.DEBUG, "Geofence dwell event: ${geofence.type.name} - ${geofence.venue?.name}")
                } else if (!BoundaryUtils.isInside(geofence.boundary!!, foursquareLocation) &&
                    (prevGeofenceEventDB.geofenceEventType == GeofenceEventType.DWELL ||
                     prevGeofenceEventDB.geofenceEventType == GeofenceEventType.ENTRANCE)) {
                    // Just exited
                    WorkManager.getInstance(context).cancelUniqueWork("EvernoteVenueConfirmationJob")
                    // Any pending unique venue confirmation work has just been cancelled before
                    // this exit is recorded.
                    val geofenceEventType = GeofenceEventType.EXIT
                    recordGeofenceEvent(geofenceEventType, geofence, foursquareLocation)
                    eventsGenerated.add(
                        GeofenceEvent.fromGeofenceAndLocation(
                            geofenceEventType,
                            geofence,
                            foursquareLocation
                        )
                    )

                    services.logger.log(LogLevel.DEBUG, "Geofence exit event: ${geofence.type.name} - ${geofence.venue?.name}")
                }
            }
            // flatMap joins the zero or one event made for each geofence into a single list.
            eventsGenerated
        }
    }

    fun notifyGeofenceEvents(context: Context, geofenceEventsToBeNotified: List<GeofenceEvent>) {
        if (geofenceEventsToBeNotified.isEmpty()) {
            return
        }

        // Moves EXIT events ahead of ENTRANCE and DWELL events, so [ENTRANCE A, EXIT B] becomes
        // [EXIT B, ENTRANCE A]. The notifier and the submission job both receive this order.
        val sortedGeofenceEvents = geofenceEventsToBeNotified.sortedWith { a, b -> compareByEventType(a, b) }
        try {
            services.settings.notifier.handleGeofenceEventNotification(
                context,
                GeofenceEventNotification(sortedGeofenceEvents)
            )
        } catch (ex: Exception) {
            // A failing notifier is reported and logged, but submission below still runs.
            services.crashReporter.reportException(ex)
            services.settings.exceptionLogger.logException(ex)
            services.logger.log(LogLevel.ERROR, "There was an exception while handling a notification", ex)
        }

        val geofenceEventListTypeToken = object : TypeToken<List<GeofenceEvent>>() {}
        // The events are serialized to JSON, gzip-compressed, then Base64-encoded into a string
        // that fits in WorkManager input data.
        val geofenceEventsBytes = GzipUtils.compress(Fson.toJson(sortedGeofenceEvents, geofenceEventListTypeToken))

        val base64EncodedGeofenceEvents = geofenceEventsBytes?.let {
            String(Base64Utils.encode(it))
        }

        // If compression returns null, no submission job is enqueued and the events are sent
        // nowhere else.
        base64EncodedGeofenceEvents?.let {
            val data = Data.Builder()
                .putString("geofence_events", base64EncodedGeofenceEvents)
                .putJobDefaults()
                .build()

            val request = OneTimeWorkRequestBuilder<GeofenceEventSubmissionJob>()
                .applyJobDefaults()
                .setInputData(data)
                .addTag("GeofenceEventSubmissionJob")
                .build()

            // Plain enqueue, not unique work, so every batch gets its own submission job.
            WorkManager.getInstance(context).enqueue(request)
        }
    }

    fun fetchGeofencesIfNeeded(locToUse: FoursquareLocation) {
        val prefs = services.stateStore.prefs
        // Without a stored area nothing is ever fetched here. The fetch then depends on the
        // checksum path in FetchGeofencesResponseHandler.
        val geofenceAreaJson = prefs.getString("geofence_area", null) ?: return
        val currentGeofenceArea = Fson.fromJson(geofenceAreaJson, GeofenceRegionTypeToken()) ?: return

        // For example, with a threshold of 1000 a computed distance of 1200 triggers a fetch and
        // 800 does not. Both values are in whatever unit DistanceUtils returns.
        if (DistanceUtils.distance(
                currentGeofenceArea.lat,
                currentGeofenceArea.lng,
                locToUse.lat,
                locToUse.lng
            ) >= currentGeofenceArea.threshold)
        {
            try {
                val requests = Requests.instance
                    ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")
                val fetchGeofencesRequest = requests.fetchGeofences(locToUse, prefs.getString("geofence_checksum", null))
                // get() blocks the calling thread until the request finishes, so this runs
                // synchronously inside onLocationUpdate.
                val response = services.requestExecutor.execute(fetchGeofencesRequest).get() as FetchGeofencesResponse?
                if (response != null) {
                    // The area is saved even when the response carries no geofence list. The next
                    // distance check then measures against the new area.
                    services.stateStore.geofenceArea = Fson.toJson(response.area, GeofenceAreaTypeToken())
                    if (response.geofences != null) {
                        replaceGeofences(response.geofences!!)
                    }
                }
            } catch (ex: Exception) {
                // Request failures, including a missing Requests instance, are only reported. The
                // old geofence set and area stay in place.
                services.crashReporter.reportException(ex)
                services.logger.log(LogLevel.ERROR, "There was an exception while fetching geofences", ex)
            }
        }
    }

    /**
     * Deleting before adding keeps at most one stored event per geofence id and venue id pair.
     * That is why buildGeofenceEvents can treat the first queried row as the current state.
     */
    fun recordGeofenceEvent(geofenceEventType: GeofenceEventType, geofence: Geofence, foursquareLocation: FoursquareLocation) {
        val geofenceEventsTable = services.database.table(GeofenceEventsTable::class.java)
        geofenceEventsTable.deleteEvents(geofence.id, geofence.venueId)

        geofenceEventsTable.addEvent(
            GeofenceEventDB(
                geofence.id,
                geofence.name,
                geofence.venueId,
                geofenceEventType,
                geofence.type,
                foursquareLocation.time,
                foursquareLocation
            )
        )
    }

    /**
     * The table is reset before insertion so geofences dropped by the server disappear. Orphan
     * cleanup runs last so it judges events against the new set, and events for geofences that
     * remain keep their state.
     */
    fun replaceGeofences(geofenceList: List<Geofence>) {
        val geofenceEventsTable = services.database.table(GeofenceEventsTable::class.java)
        val geofencesTable = services.database.table(GeofencesTable::class.java)

        // Clear and repopulate to ensure sync with geofences fetched.
        geofencesTable.reset2()
        geofencesTable.insertGeofences(geofenceList)

        // Kill out any visit events for geofences no longer in our set.
        geofenceEventsTable.deleteOrphanedEvents()
    }

    /**
     * Clears the area, the geofences and every recorded event. A later fix inside a geofence again
     * starts from the ENTRANCE state once geofences are reloaded.
     */
    fun clearGeofenceState() {
        val geofenceEventsTable = services.database.table(GeofenceEventsTable::class.java)
        val geofencesTable = services.database.table(GeofencesTable::class.java)

        services.stateStore.geofenceArea = null
        geofencesTable.reset2()
        geofenceEventsTable.clearEvents()
    }
}

/**
 * Orders any pair where one side is EXIT with that EXIT first. Pairs with no EXIT compare equal,
 * so the stable sort keeps their original order.
 */
private fun compareByEventType(a: GeofenceEvent, b: GeofenceEvent): Int {
    return when {
        a.geofenceEventType == GeofenceEventType.EXIT -> -1
        b.geofenceEventType == GeofenceEventType.EXIT -> 1
        else -> 0
    }
}
