package com.belritra.datacapture.barcode.capture

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.capture.DataCaptureMode
import com.belritra.datacapture.core.source.CameraSettings
import com.belritra.datacapture.core.source.VideoResolution
import java.util.concurrent.CopyOnWriteArraySet

/** Capture mode that reads barcodes of the enabled symbologies and tells its listeners. */
class BarcodeCapture private constructor(settings: BarcodeCaptureSettings) : DataCaptureMode {

    var settings: BarcodeCaptureSettings = settings
        private set

    override var isEnabled: Boolean = true

    override var dataCaptureContext: DataCaptureContext? = null

    private val listeners = CopyOnWriteArraySet<BarcodeCaptureListener>()

    fun applySettings(settings: BarcodeCaptureSettings) {
        this.settings = settings
    }

    /** A listener added twice is told once; it learns that observation started. */
    fun addListener(listener: BarcodeCaptureListener) {
        if (listeners.add(listener)) listener.onObservationStarted(this)
    }

    fun removeListener(listener: BarcodeCaptureListener) {
        if (listeners.remove(listener)) listener.onObservationStopped(this)
    }

    companion object {
        /** Creates the mode and adds it to [dataCaptureContext] when one is given. */
        @JvmStatic
        fun forDataCaptureContext(
            dataCaptureContext: DataCaptureContext?,
            settings: BarcodeCaptureSettings,
        ): BarcodeCapture = BarcodeCapture(settings).also { dataCaptureContext?.addMode(it) }

        /** Camera settings suited to barcode reading. */
        @JvmStatic
        fun createRecommendedCameraSettings(): CameraSettings = CameraSettings().apply {
            preferredResolution = VideoResolution.FULL_HD
        }
    }
}
