/*
 * Buffers analytics events for one retailer session and hands them off in batches. Each public
 * call checks the analytics key with KeyCodec and then emits a TrackResult into a shared flow. A
 * collector launched in init consumes that flow: each Track is stored in TrackStore under this
 * instance's trackingId. A flush loads all stored tracks for that id and passes them as a
 * TrackInfo to the worker service. Start and stop emit Idle and Stopped, which the collector only
 * logs.
 */
package com.microblink.linking.order

import android.content.Context
import com.google.gson.JsonObject
import com.microblink.core.Timberland
import com.microblink.core.internal.DateUtils
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.retailer.RetailerType
import com.microblink.linking.internal.Sdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class TrackServiceImpl(
    private val scope: CoroutineScope,
    context: Context,
    sdk: Sdk,
    type: RetailerType,
    uuid: String,
    private val analyticsKey: String,
    private val trackStore: TrackStore = TrackStore(context.applicationContext, sdk, scope)
) : EventBuffer {

    /**
     * No replay or buffer is configured, so each emit suspends until the collector has taken the
     * value, and the collector handles values one at a time.
     */
    private val events = MutableSharedFlow<TrackResult<JsonObject>>()
    /**
     * Fixed for the instance's lifetime, so every stored track shares one key; for example,
     * retailer id 7 gives "7-" followed by the creation time in milliseconds.
     */
    private val trackingId = "${type.retailerId}-${DateUtils.nowInMilliseconds()}"
    private val storage = WorkerServiceImpl2(context.applicationContext, sdk)

    init {
        // Runs while the scope is active, since collecting a shared flow never completes on its
        // own.
        scope.launch(Dispatchers.IO) {
            events.collect(TrackResultCollector(this@TrackServiceImpl, type, uuid))
        }
    }

    override fun add(data: Track) {
        // UNDISPATCHED runs the key check and emit on the caller's thread up to the first
        // suspension, so calls begin in the order they were made.
        scope.launch(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) {
            try {
                // An invalid key makes check throw IllegalStateException, which is caught and
                // logged, so the event is dropped and the caller sees no error.
                check(KeyCodec.isValidKey(analyticsKey)) { "key provided is not valid(track event)" }
                // asJsonObject throws if data does not serialize to a JSON object, and that
                // failure is logged the same way.
                events.emit(TrackResult.Track(SerializationUtils.gson.toJsonTree(data).asJsonObject))
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }
    }

    override fun add(data: JsonObject) {
        scope.launch(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) {
            try {
                check(KeyCodec.isValidKey(analyticsKey)) { "key provided is not valid(track event)" }
                events.emit(TrackResult.Track(data))
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }
    }

    override fun start() {
        scope.launch(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) {
            try {
                check(KeyCodec.isValidKey(analyticsKey)) { "key provided is not valid(start)" }
                events.emit(TrackResult.Idle)
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }
    }

    override fun stop() {
        scope.launch(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) {
            try {
                check(KeyCodec.isValidKey(analyticsKey)) { "key provided is not valid(stop)" }
                events.emit(TrackResult.Stopped)
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }
    }

    override fun flush() {
        scope.launch(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) {
            try {
                check(KeyCodec.isValidKey(analyticsKey)) { "key provided is not valid(complete)" }
                // The collector treats Loading as the signal to gather and hand off the stored
                // tracks.
                events.emit(TrackResult.Loading)
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }
    }

    // Stores each tracked event; on flush, loads the stored tracks and hands them to the worker service.
    class TrackResultCollector(
        private val trackService: TrackServiceImpl,
        private val type: RetailerType,
        private val uuid: String
    ) : FlowCollector<TrackResult<JsonObject>> {
        override suspend fun emit(value: TrackResult<JsonObject>) {
            when (value) {
                is TrackResult.Track -> {
                    trackService.trackStore.storeTrack(trackService.trackingId, value.data)
                }
                TrackResult.Loading -> {
                    // Loads the tracks stored under this instance's trackingId.
                    val tracks = trackService.trackStore.loadTracks(trackService.trackingId)
                    // An empty result skips the hand-off, so no TrackInfo is sent without tracks.
                    if (tracks.size() > 0) {
                        Timberland.d("track complete ${type.retailerId}")
                        val trackInfo = TrackInfo(
                            type,
                            trackService.trackingId,
                            uuid,
                            tracks
                        )
                        trackService.storage.onInfo(trackInfo)
                    } else {
                        Timberland.d("track results completed but no tracks to store")
                    }
                }
                else -> Timberland.d("tracking status $value")
            }
        }
    }
}
