/*
 * Builds one application-wide IMA ads loader for ExoPlayer and republishes its ad error and ad
 * event callbacks as two shared flows. The loader is created once in init with an 8000 ms VAST
 * timeout. Each IMA callback launches a coroutine in the injected application scope that emits
 * into the matching private flow, and collectors see only the read-only views.
 */
package com.melmetro.video

import android.content.Context
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import javax.inject.Singleton
import javax.inject.Inject

@Singleton
class AdLoader @Inject constructor(
    @dagger.hilt.android.qualifiers.ApplicationContext context: Context,
    applicationCoroutineScope: CoroutineScope
) {
    /**
     * With no replay, a collector only sees events emitted after it subscribes, and an event
     * emitted while nobody collects is dropped.
     */
    private val mutableAdErrorEvents = MutableSharedFlow<AdErrorEvent>()
    val adErrorEvents: SharedFlow<AdErrorEvent> = mutableAdErrorEvents

    private val mutableAdEvents = MutableSharedFlow<AdEvent>()
    val adEvents: SharedFlow<AdEvent> = mutableAdEvents

    val vastLoadTimeoutMs = VAST_LOAD_TIMEOUT_MS

    var imaAdsLoader: ImaAdsLoader

    // Forwards the IMA error and event callbacks into the shared flows.
    init {
        imaAdsLoader = ImaAdsLoader.Builder(context)
            .setVastLoadTimeoutMs(vastLoadTimeoutMs)
            .setAdErrorListener {
                applicationCoroutineScope.launch {
                    mutableAdErrorEvents.emit(it)
                }
            }
            .setAdEventListener {
                applicationCoroutineScope.launch {
                    mutableAdEvents.emit(it)
                }
            }
            .build()
    }


    companion object {
        // The time in milliseconds to wait before giving up on a VAST stream.
        private const val VAST_LOAD_TIMEOUT_MS = 8000
    }
}
