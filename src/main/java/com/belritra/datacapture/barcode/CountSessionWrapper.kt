/*
 * Wraps a native count session and exposes three calls that delegate straight to it: the frame
 * sequence id, the tracked barcodes and a reset.
 */
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountSession
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeTrackedBarcode
import com.belritra.datacapture.core.internal.sdk.NativeTypeConverter
import proxy.ProxyCache

class CountSessionWrapper {

    private val nativeSession: NativeBarcodeCountSession

    constructor(nativeSession: NativeBarcodeCountSession, proxyCache: ProxyCache) {
        this.nativeSession = nativeSession
    }

    fun getFrameSeqId(): Long {
        return nativeSession.getFrameSeqIdAndroid()
    }

    fun getTrackedBarcodes(): Map<Int, TrackedBarcode> {
        val trackingTrackedBarcodes: MutableMap<Int, NativeTrackedBarcode> =
            nativeSession.getTrackedBarcodes()
        // Converts the native map of tracked barcodes, keyed by integer id, into public
        // TrackedBarcode objects on every call.
        return NativeTypeConverter.convertTrackedBarcodes(trackingTrackedBarcodes)
    }

    fun reset() {
        nativeSession.reset()
    }
}
