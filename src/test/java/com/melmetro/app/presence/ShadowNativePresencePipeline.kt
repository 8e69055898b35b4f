package com.melmetro.app.presence

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.atomic.AtomicLong

/**
 * Plays the presence detector's native engine (the library native-lib-audio, which is not on this host) for every
 * test (robolectric.properties names it): the library is not loaded, and the audio handed to the engine takes the
 * time it was recorded in (44.1 kHz). It decodes nothing: a test puts a transmitter's code on the air ([onAir],
 * "<transmitter id in hex>-<department>"); once the engine has heard audio it reports that code, found and present
 * (status 2), with the transmitter's id as its one prefix candidate under a full mask. With nothing on the air no
 * step has a result. Every other native call gives Robolectric's default (0, false or null).
 */
@Implements(NativePresencePipeline::class)
class ShadowNativePresencePipeline {
    private var pending: String? = null
    private var reported: String? = null

    @Implementation
    fun consumeAudio(pipelinePtr: Long, buf: ShortArray, len: Int, isAmplitudeStream: Boolean) {
        samplesHeard.addAndGet(len.toLong())
        Thread.sleep(len * 1000L / PresenceRecorder.sampleRate)
        val code = onAir
        if (code != null && code != reported) pending = code
    }

    @Implementation
    fun stepPipeline(pipelinePtr: Long): MainPipelineResult {
        val code = pending ?: return MainPipelineResult(false, false, false, false, false, false, false, 0, null, 0, 0, null, null)
        pending = null
        reported = code
        return MainPipelineResult(true, true, true, false, false, false, false, 1, code, 0, 0, null, null)
    }

    @Implementation
    fun getPresenceStatus(pipelinePtr: Long): Int = if (reported != null) 2 else 0

    @Implementation
    fun getLastPrefixCandidates(pipelinePtr: Long): IntArray? = reported?.let { intArrayOf(it.substringBefore('-').toInt(16)) }

    @Implementation
    fun getPrefixMask(pipelinePtr: Long): Int = -1

    companion object {
        /** The code the store's transmitter sends, null when none is in reach. */
        @Volatile
        @JvmStatic
        var onAir: String? = null

        /** The samples the engine has been handed. */
        @JvmStatic
        val samplesHeard = AtomicLong()

        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }
    }
}
