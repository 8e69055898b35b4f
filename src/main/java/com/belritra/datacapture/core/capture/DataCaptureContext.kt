package com.belritra.datacapture.core.capture

import com.belritra.datacapture.core.source.FrameSource3
import com.belritra.datacapture.core.source.FrameSourceState
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Ties a frame source to the capture modes, under a licence key. The key is checked by the
 * capture engine; until the engine has accepted it, [isLicenseValid] stays false and frames are
 * not handed to the modes.
 */
class DataCaptureContext private constructor(val licenseKey: String) {

    private val modes = CopyOnWriteArrayList<DataCaptureMode>()

    var frameSource: FrameSource3? = null
        private set

    val isLicenseValid: Boolean
        get() = LicenseCheck.isAccepted(licenseKey)

    /** Replaces the frame source; the old one is switched off. Null detaches the source. */
    fun setFrameSource(frameSource: FrameSource3?) {
        val old = this.frameSource
        if (old === frameSource) return
        this.frameSource = frameSource
        old?.switchToDesiredState(FrameSourceState.OFF, null)
    }

    fun addMode(mode: DataCaptureMode) {
        if (!modes.contains(mode)) {
            modes.add(mode)
            mode.dataCaptureContext = this
        }
    }

    fun removeMode(mode: DataCaptureMode) {
        if (modes.remove(mode)) {
            mode.dataCaptureContext = null
        }
    }


    companion object {
        @JvmStatic
        fun forLicenseKey(licenseKey: String): DataCaptureContext = DataCaptureContext(licenseKey)
    }
}
