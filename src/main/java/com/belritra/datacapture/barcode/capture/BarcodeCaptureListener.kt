package com.belritra.datacapture.barcode.capture

import com.belritra.datacapture.core.data.FrameData

/** Callbacks of a [BarcodeCapture]; each has an empty default. */
interface BarcodeCaptureListener {
    fun onBarcodeScanned(barcodeCapture: BarcodeCapture, session: BarcodeCaptureSession, data: FrameData) {}

    fun onObservationStarted(barcodeCapture: BarcodeCapture) {}

    fun onObservationStopped(barcodeCapture: BarcodeCapture) {}
}
