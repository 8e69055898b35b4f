/*
 * Handles each new location fix and activity transition for place detection: it adjusts sampling
 * rates, runs a speed strategy to classify motion, and picks one of the actions "exit" or "stop",
 * or none. Each fix is written to the location record store, and some fixes are also added to a
 * mall-mode trail. Exits and stops go to the StopDetectionController built in initialize, which
 * must therefore run before any location arrives. A stopped user whose visit has no id gets a
 * search request, with exponential backoff stored in the state store's prefs. Every processed fix
 * then prunes stores older than a day and refreshes regions when they are stale.
 */
package com.ixtaren.internal.pilgrim

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.network.location.ComposedLocationBuilder
import com.ixtaren.internal.receivers.ReceiverPilgrimBootFire
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy
import com.ixtaren.internal.util.DateTimeUtils
import com.ixtaren.internal.util.FsLog
import com.ixtaren.movement.BackfillNotification
import com.ixtaren.movement.LocationType
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.Visit
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import geofence.HistoryStore
import geofence.LocalCacheManager
import geofence.LocationRecordStore
import geofence.MotionEventRecord
import geofence.RegionStore
import geofence.SessionStore
import sdk.core.api.errors.BackoffException
import sdk.core.api.regions.RegionUploadUtils
import support.PendingIntentFlags
import tracking.MotionTransition
import tracking.TrailPoint
import util.AuthorizationUtils
import util.GeoUtils
import util.TrailSubmitter
import java.util.concurrent.TimeUnit

class PlaceDetectionModule(val services: PilgrimComponents) : LifecycleModule, LocationEventListener {
    override val isActive: Boolean = true
    val moduleName = "placeDetection"
    lateinit var engine: PilgrimEngine
    lateinit var context: Context
    /**
     * Monitor for onLocationChanged, so only one fix at a time runs handleLocation and touches
     * mallModeTrail and visitId.
     */
    val lock = Object()
    val locationBuilder: ComposedLocationBuilder = services.locationBuilder
    val logEntryFactory = services.logEntryFactory
    lateinit var visitChangeHandler: VisitChangeHandler
    val settings = services.settings
    val stateStore = services.stateStore
    val apiClient = services.apiClient
    val eventBus = services.eventBus
    val backfillProvider = services.backFillProvider
    /**
     * Points collected while in background mode, capped at 360. The list is sent and emptied once
     * the app is no longer in background mode.
     */
    var mallModeTrail: MutableList<TrailPoint> = ArrayList()
    /**
     * Visit id taken when the first trail point is added, and sent with the trail.
     */
    var visitId: String? = null
    val errorReporter = services.errorReporter

    override fun onStart() {
        // nop
    }

    override fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimComponents) {
        this.context = context
        this.engine = engine
        visitChangeHandler = StopDetectionController(context, services, services.lifecycleSettings)
    }

    override fun onLocationChanged(context: Context, newLocation: FoursquareLocation,
                                   wakeupSource: BackgroundWakeupSource,
                                   needsEngineRestart: PilgrimEngine.EngineRestartFlag) {
        val entry = logEntryFactory.createEntry(context)
        // When disabled, no location is processed. The boot receiver gets a broadcast with
        // EXTRA_REGISTER set to false.
        if (stateStore.isEnabled()) {
            try {
                // Exceptions from handleLocation are reported rather than rethrown, so the log
                // entry below is still submitted.
                synchronized(lock) {
                    handleLocation(context, newLocation, entry, wakeupSource, needsEngineRestart)
                }
            } catch (e: Exception) {
                errorReporter.reportException(e)
            }
        } else {
            // Ask the boot receiver to unregister the engine
            val intent = Intent(context, ReceiverPilgrimBootFire::class.java)
            intent.putExtra("PilgrimBootService.EXTRA_REGISTER", false)
            try {
                PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntentFlags.compat(PendingIntent.FLAG_UPDATE_CURRENT)).send()
            } catch (e: PendingIntent.CanceledException) {
                FsLog.e("PilgrimEngine", "Error sending pilgrimbootservice broadcast " + e.message)
            }
        }
        // Runs in both the enabled and disabled paths.
        logEntryFactory.submit(entry)
    }

    @Throws(Exception::class)
    fun handleLocation(context: Context, location: FoursquareLocation, entry: PilgrimLogEntry,
                       backgroundWakeupSource: BackgroundWakeupSource,
                       needsEngineRestart: PilgrimEngine.EngineRestartFlag) {
        val authorization = services.authorizationUtils.fetch(context)

        // Fixes at 500 m accuracy or worse are stored only as raw locations. The early return also
        // skips settings.save, the one-day pruning and the region refresh at the end.
        if (location.accuracy >= 500) {
            logEntryFactory.log(LogLevel.DEBUG,
                    "Processing location with very low accuracy, not very useful. " + location.accuracy)

            reportRawLocation(location, null, backgroundWakeupSource, authorization)
            return
        }

        // An accepted fix restores normal sampling. A rejected fix throttles sampling to 600 s
        // with reason "lowbattery" and sets the fastest interval to 600 s. For example, a 60 s
        // stop-detect rate drops to 600 on a rejected fix, and the next accepted fix sees 600 !=
        // 60 with reason "lowbattery", so it sets the rate back to 60.
        val isLocationAccepted = LocationGate(context, settings, location).check()

        var engineRestartRequired = false
        if (isLocationAccepted) {
            val stopDetect = settings.stopDetect
            if (stopDetect != null) {
                if (settings.sampleRate == stopDetect.sampleRateInSeconds) {
                    if (stopDetect.fastestIntervalInSeconds != 60L) {
                        // Reset fastest interval
                        stopDetect.setFastestIntervalInSeconds(60)
                        engineRestartRequired = true
                    }
                } else {
                    val lastReason = settings.lastReason
                    if ("lowbattery" == lastReason) {
                        // Good location again: restore the normal sample rate and reset the fastest interval
                        settings.setSampleRate(stopDetect.sampleRateInSeconds, "normal")
                        stopDetect.setFastestIntervalInSeconds(60)
                        engineRestartRequired = true
                    } else if ("serversleeprequest" == lastReason) {
                        // Nothing to change for a server sleep request
                    }
                }
            }
        } else {
            if (settings.sampleRate != 600L) {
                settings.setSampleRate(600L, "lowbattery")
                val stopDetect = settings.stopDetect
                stopDetect?.setFastestIntervalInSeconds(600)
                engineRestartRequired = true
            }
        }

        // Overwritten on every call, so a restart request reflects only this fix's rate changes.
        needsEngineRestart.needed = engineRestartRequired
        val speedStrategyFactory = services.speedStrategyFactory
        settings.stopDetectionAlgorithm
        val strategy = speedStrategyFactory.create(context)
        val isValid = strategy.validate(location, services).isValid
        // Read before update so that a change of motion state caused by this fix can be detected.
        val motionStateBeforeUpdate = strategy.motionState
        var action: String? = null

        // Invalid fixes, or a missing location permission, fall to the raw-location path, and no
        // action is chosen.
        if (isValid && AuthorizationUtils.hasAccess(context)) {
            strategy.update(location, null, locationBuilder.venueSnapshot, services)
            strategy.record(context, logEntryFactory)

            val bestLocation = strategy.location()!!

            val stateAfterUpdate = strategy.motionState

            // In background mode, a change from STOPPED to MOVING is treated as an exit at once,
            // and the region and timer checks are skipped.
            if (settings.isBackgroundMode && motionStateBeforeUpdate == BaseSpeedStrategy.MotionState.STOPPED && stateAfterUpdate == BaseSpeedStrategy.MotionState.MOVING) {
                action = "exit"
            } else {
                val currentRegion = settings.currentRegion()

                // A departure is possible if we were or are moving
                val newDepartureUpdate = stateAfterUpdate.isMoving || motionStateBeforeUpdate.isMoving

                // Region check with a factor of 1.0
                val isNearRegion = GeoUtils.isNear(bestLocation, 1.0, currentRegion, settings)
                // An exit from the 1.0 check needs movement before or after the update. The 2.0
                // check on the next line forces an exit on its own, whatever the motion state.
                val exitUpdate = newDepartureUpdate && isNearRegion

                // Region check with a factor of 2.0
                val actualConfidenceRadiusExitUpdate = GeoUtils.isNear(bestLocation, 2.0, currentRegion, settings)

                // Check whether we have remained stopped for 10 minutes since the exit timer started
                val currentTimeInMillis = bestLocation.time
                // Moving clears the exit timer. Staying STOPPED near the region starts it at the
                // fix time.
                val exitFromFirstOfLastStopEventsUpdate = if (stateAfterUpdate.isMoving) {
                    stateStore.setStoppedExitTime(-1L)
                    false
                } else {
                    val initialExitTime = stateStore.prefs().getLong("pilgrimsdk_stopped_exit_time", -1L)

                    val hasExitTimerStarted = initialExitTime != -1L

                    if (isNearRegion && stateAfterUpdate == BaseSpeedStrategy.MotionState.STOPPED && !hasExitTimerStarted) {
                        stateStore.prefs().edit().putLong("pilgrimsdk_stopped_exit_time", currentTimeInMillis).apply()
                    }

                    // Example: a timer started at t=1,000,000 ms fires at any STOPPED fix with
                    // time >= 1,600,000 ms. Firing clears the timer and yields a "stop".
                    if (hasExitTimerStarted && currentTimeInMillis >= initialExitTime + TimeUnit.MINUTES.toMillis(10) && stateAfterUpdate == BaseSpeedStrategy.MotionState.STOPPED) {
                        stateStore.setStoppedExitTime(-1L)
                        true
                    } else {
                        false
                    }
                }


                val isExitEvent = exitUpdate
                        || actualConfidenceRadiusExitUpdate

                // Priority is a timer-driven stop, then an exit, then the no-region case.
                if (exitFromFirstOfLastStopEventsUpdate) {
                    action = "stop"
                } else if (isExitEvent) {
                    action = "exit"
                } else if (settings.currentRegion() == null) {
                    if (stateAfterUpdate == BaseSpeedStrategy.MotionState.MOVING) {
                        entry.addNote("We are moving, won't ping server until we stop moving.")
                    } else if (stateAfterUpdate == BaseSpeedStrategy.MotionState.STOPPED && stateAfterUpdate != motionStateBeforeUpdate) {
                        action = "stop"
                    }
                }
            }
            // A location bundle is built only for a stop, or when a stop is already detected. This
            // insert passes true where reportRawLocation passes false.
            eventBus.get(LocationRecordStore::class.java).insert(
                    location,
                    if ("stop" == action || settings.isStopDetected) locationBuilder.buildAt(location.time) else null,
                    action, null, true, backgroundWakeupSource, authorization
            )

            val regionStore = eventBus.get(RegionStore::class.java)
            val lastUpdateTime = regionStore.lastUpdateTime
            // Example: a last update 20 minutes ago gives 20, which is >= 15, so this location is
            // stored. At 14 minutes nothing is stored.
            val lastUpdateTimeInMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastUpdateTime)

            if (lastUpdateTimeInMinutes >= 15) {
                regionStore.store(location)
            }

            if (settings.isEnabled("collectMallModeTrails")) {
                // Once 360 points are held, further background fixes are not added until the trail
                // is sent.
                if (settings.isBackgroundMode && mallModeTrail.size < 360) {
                    if (mallModeTrail.isEmpty()) {
                        val currentVisit = Visit.getCurrentVisit(context)
                        if (currentVisit != null) {
                            visitId = currentVisit.visitId
                        }
                    }
                    val locationBundle = locationBuilder.buildAt(location.time)
                    mallModeTrail.add(TrailPoint(location, action, locationBundle, null, true, backgroundWakeupSource, authorization))
                    logEntryFactory.logNote(LogLevel.DEBUG,
                            "Adding point to mall location trail list: " + mallModeTrail.size + " points")
                } else if (!settings.isBackgroundMode && mallModeTrail.isNotEmpty()) {
                    logEntryFactory.logNote(LogLevel.DEBUG, "Sending complete mall location trail to server.")
                    try {
                        // The first point's trailVisitId and the captured visitId identify the
                        // trail.
                        val trailPoints = TrailSubmitter.buildPoints(settings, mallModeTrail)
                        apiClient.submitTrail(mallModeTrail[0].trailVisitId(), visitId, trailPoints)
                    } catch (e: Exception) {
                        errorReporter.reportException(e)
                        logEntryFactory.logNote(LogLevel.DEBUG, "Multi-stop endpoint request FAILED.")
                    } finally {
                        // The trail is cleared even when submission fails, so failed points are
                        // not resent.
                        mallModeTrail.clear()
                        visitId = null
                    }
                }
            }
        } else {
            reportRawLocation(location, null, backgroundWakeupSource, authorization)
        }

        if ("exit" == action) {
            val currentVisit = Visit.getCurrentVisit(context)
            if (currentVisit != null) {
                // An exit needs a stored current visit. If there is none, the stored visit is
                // cleared instead.
                visitChangeHandler.handleExit(currentVisit, location, moduleName, entry)
            } else {
                // No usable current visit: clear the stored one
                logEntryFactory.log(LogLevel.DEBUG, "User exited but their current visit was corrupted.")
                settings.clearVisit(null)
            }
        } else if ("stop" == action) {
            // Stops from this module are always passed on with the EMA algorithm.
            visitChangeHandler.handleStop(location, entry, needsEngineRestart, StopDetectionAlgorithm.EMA)
        } else if (strategy.motionState == BaseSpeedStrategy.MotionState.STOPPED) {
            val currentVisit = Visit.getCurrentVisit(context)
            // Fill in a current visit that has no visit id yet
            if (currentVisit != null && currentVisit.visitId.isNullOrEmpty()) {
                // Attempt to build a new search request
                val visitLocation = currentVisit.location
                var failedRetries = stateStore.prefs().getInt("pilgrimsdk_failed_request_retries", 0)
                val failedSubmitTime = stateStore.prefs().getLong("pilgrimsdk_failed_request_submit_time", 0)

                run search@{
                    try {
                        // Respect the exponential backoff after failed requests
                        if (failedRetries > 0 && !DateTimeUtils.hasNowPassedExponentialBackoff(System.currentTimeMillis(), failedSubmitTime, failedRetries)) {
                            return@search
                        }

                        // A NONE location type is sent to the search as UNKNOWN.
                        val locationType = currentVisit.type.let { if (it == LocationType.NONE) LocationType.UNKNOWN else it }
                        val stopDetectionAlgorithm = settings.stopDetectionAlgorithm
                        val resultSearch = apiClient.search(visitLocation, isLocationAccepted, entry, locationType, false)
                        val visitId = resultSearch.result?.pilgrimVisitId

                        // An empty or missing visit id counts as a failed request, as does any
                        // non-backoff exception.
                        if (!visitId.isNullOrEmpty()) {
                            logEntryFactory.log(LogLevel.DEBUG, "Filled in info at your current stop")

                            resultSearch.result?.let { searchDataResult ->
                                if (searchDataResult.userState != null) {
                                    // A missing engine throws here. The catch below then counts it
                                    // as a failed request.
                                    val engine = PilgrimEngine.getInstance()
                                            ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! " +
                                                    "Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
                                    engine.findComponent(PilgrimListener::class.java)?.onUserState(context, searchDataResult.userState, visitLocation)
                                }

                                // Venue, type, confidence, alternatives and segments come from the
                                // search. Arrival, location, wifi and stateProvider are kept from
                                // the current visit.
                                val visit = Visit(
                                        searchDataResult.pilgrimVisitId!!,
                                        searchDataResult.topVenue,
                                        searchDataResult.locationType(),
                                        currentVisit.arrival,
                                        searchDataResult.confidence(),
                                        currentVisit.location,
                                        currentVisit.wifi,
                                        searchDataResult.otherPossibleVenues,
                                        stopDetectionAlgorithm,
                                        searchDataResult.segments,
                                        currentVisit.stateProvider
                                )
                                Visit.saveCurrentVisit(context, visit)

                                // The filled-in visit is also passed to the backfill handler as a
                                // notification.
                                backfillProvider.backfillHandler().handleBackfillVisit(context, BackfillNotification(visit))

                                // Reset failed search request
                                stateStore.setFailedRetries(0)
                                stateStore.setFailedSubmitTime(0)
                            }
                        } else {
                            // Increase failed requests storage
                            if (failedRetries == 0) {
                                stateStore.setFailedSubmitTime(System.currentTimeMillis())
                            }
                            stateStore.setFailedRetries(++failedRetries)
                        }
                    } catch (e: Exception) {
                        // BackoffException does not increase the retry count or change the submit
                        // time.
                        if (e !is BackoffException) {
                            // Increase failed requests storage
                            if (failedRetries == 0) {
                                stateStore.setFailedSubmitTime(System.currentTimeMillis())
                            }
                            stateStore.setFailedRetries(++failedRetries) //update for next search
                        }
                    }
                }
            }
        }

        settings.save(context)

        // Records from the three stores older than 24 hours before now are deleted on every
        // processed fix.
        val previousDayTimeStamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)

        eventBus.get(LocationRecordStore::class.java).deleteOlderThan(previousDayTimeStamp)
        eventBus.get(HistoryStore::class.java).deleteOlderThan(previousDayTimeStamp)
        eventBus.get(SessionStore::class.java).deleteOlderThan(previousDayTimeStamp)

        val localCacheManager = eventBus.get(LocalCacheManager::class.java)
        localCacheManager.clean(this.context, stateStore)

        // Refresh regions periodically
        val regionStore = eventBus.get(RegionStore::class.java)
        val diff = System.currentTimeMillis() - stateStore.prefs().getLong("last_regions_update", 0)
        // toDays truncates, so this needs at least two whole days. For example, 47 hours gives 1
        // and skips the refresh, while 48 hours gives 2 and runs it. A missing timestamp reads as
        // 0, so the first call always refreshes.
        if (TimeUnit.MILLISECONDS.toDays(diff) > 1) {
            val regionList = RegionUploadUtils.buildList(regionStore.regions(), null, 2)
            RegionUploadUtils.upload(this.context, regionList)

            val time = System.currentTimeMillis()
            stateStore.prefs().edit().putLong("last_regions_update", time).apply()
            regionStore.refresh()
        }
    }

    /**
     * Stores a fix without a motion action. A location bundle is attached only while a stop is
     * detected.
     */
    fun reportRawLocation(location: FoursquareLocation,
                          reading: GoogleMotionReading?,
                          backgroundWakeupSource: BackgroundWakeupSource,
                          locationAuthorization: LocationAuthorization) {
        // Store the location
        eventBus.get(LocationRecordStore::class.java).insert(location, if (settings.isStopDetected)
            locationBuilder.buildAt(location.time) else null,
                null, null, false, backgroundWakeupSource, locationAuthorization)
    }

    override fun onActivityTransition(context: Context,
                                      result: ActivityRecognitionResult?,
                                      activityTransitionResult: ActivityTransitionResult,
                                      backgroundWakeupSource: BackgroundWakeupSource,
                                      engineRestartFlag: PilgrimEngine.EngineRestartFlag) {

        // Only ENTER transitions are kept; EXIT events are dropped by mapNotNull.
        val motionTransitions = activityTransitionResult.transitionEvents.mapNotNull { event ->
            if (event.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                // Converts the event's boot-relative time to wall-clock time. For example, a
                // current elapsed time of 100,000 ms and an event at 95,000 ms give the current
                // time minus 5,000 ms.
                val timeDifference = System.currentTimeMillis() - (SystemClock.elapsedRealtime() -
                        TimeUnit.NANOSECONDS.toMillis(event.elapsedRealTimeNanos))

                MotionTransition(timeDifference, GoogleMotionReading.MotionType.fromDetectedActivityType(event.activityType)!!.name)
            } else {
                null
            }
        }

        services.eventBus.get(MotionEventRecord::class.java).store(motionTransitions)
    }

    override fun onStop(context: Context) {}
}
