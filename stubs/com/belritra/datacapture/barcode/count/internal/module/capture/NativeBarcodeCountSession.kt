package com.belritra.datacapture.barcode.count.internal.module.capture

import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeTrackedBarcode

/**
 * Stand-in for the capture engine's native barcode count session (the engine is a native library
 * that is not available here): the barcodes tracked in the frame last processed, by tracking id.
 * No engine processes frames here, so nothing is tracked.
 */
class NativeBarcodeCountSession {
    private val trackedBarcodes = LinkedHashMap<Int, NativeTrackedBarcode>()
    private var frameSeqId = 0L

    @Synchronized
    fun getFrameSeqIdAndroid(): Long = frameSeqId

    @Synchronized
    fun getTrackedBarcodes(): MutableMap<Int, NativeTrackedBarcode> = LinkedHashMap(trackedBarcodes)

    @Synchronized
    fun reset() {
        trackedBarcodes.clear()
        frameSeqId = 0L
    }
}
