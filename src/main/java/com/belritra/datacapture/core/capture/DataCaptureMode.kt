package com.belritra.datacapture.core.capture

/** A capture mode (barcode capture, spark scan, ...) that a [DataCaptureContext] feeds with frames. */
interface DataCaptureMode {
    var isEnabled: Boolean
    var dataCaptureContext: DataCaptureContext?
}
