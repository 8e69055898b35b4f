/*
 * Keeps the capture context's current camera frame source and sends on/off and torch requests to
 * it. The constructor reads the context's frame source and registers as a listener, so
 * onFrameSourceChanged replaces the reference whenever the context switches sources, until
 * removeListener ends that registration. A source that is not a CameraFrameSource leaves the
 * reference null, and then the on/off and torch calls do nothing.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import callback.Callback
import com.belritra.datacapture.core.capture.CaptureContext
import com.belritra.datacapture.core.capture.CaptureContextListener
import com.belritra.datacapture.core.source.CameraFrameSource
import com.belritra.datacapture.core.source.FrameSource3
import com.belritra.datacapture.core.source.FrameSourceState
import com.belritra.datacapture.core.source.TorchState

internal class SparkScanFrameSourceController(
    private val dataCaptureContext: CaptureContext
) : CaptureContextListener {

    var frameSource: CameraFrameSource? = null
        private set

    init {
        // Reads the source already set on the context; later sources arrive only through
        // onFrameSourceChanged.
        frameSource = dataCaptureContext.frameSource as? CameraFrameSource
        dataCaptureContext.addListener(this)
    }

    override fun onFrameSourceChanged(dataCaptureContext: CaptureContext, frameSource: FrameSource3?) {
        // A null or non-camera source clears the reference, so no earlier source is kept after a
        // switch.
        this.frameSource = frameSource as? CameraFrameSource
    }

    fun turnOnFrameSource(whenDone: Callback<in Boolean>?) {
        // With no camera source, whenDone is never called.
        frameSource?.applyDesiredState(FrameSourceState.ON, whenDone)
    }

    fun turnOffFrameSource() {
        frameSource?.setDesiredState(FrameSourceState.OFF)
    }

    fun isTorchOn(): Boolean = frameSource?.isTorchAvailable() == true

    fun removeListener() {
        dataCaptureContext.removeListener(this)
    }

    fun turnTorchOff(whenDone: () -> Unit = {}) {
        setTorchState(TorchState.OFF, StandbyThenCallback(this, whenDone))
    }

    fun setTorchState(torchState: TorchState, whenDone: () -> Unit = {}) {
        frameSource?.setTorchStateAsync(torchState, whenDone)
    }
}
