/*
 * Adapts a native spark scan session to the SkOverlay contract by forwarding each member to the
 * wrapped session. Only newly recognized barcodes are converted, into wrapper objects through
 * NativeBarcodeMapper.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.data.BarcodeWrapper
import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkScanSession
import mapping.NativeBarcodeMapper
import proxy.ProxyCache
import proxy.ProxyCaches

class SparkScanSessionProxyAdapter(
    internal val _NativeSparkScanSession: NativeSparkScanSession,
    val proxyCache: ProxyCache = ProxyCaches.create()
) : SkOverlay {

    override val newlyRecognizedBarcodes: List<BarcodeWrapper>
        get() {
            // This is read from the native session on every access and nothing is kept here, so
            // each call shows the session's state at that moment.
            val nativeBarcodes = _NativeSparkScanSession.newlyRecognizedBarcodes
            return NativeBarcodeMapper.toBarcodeWrappers(nativeBarcodes)
        }

    override fun reset() {
        _NativeSparkScanSession.clear()
    }

    override fun getFrameSequenceId(): Long {
        return _NativeSparkScanSession.frameSeqIdAndroid
    }
}
