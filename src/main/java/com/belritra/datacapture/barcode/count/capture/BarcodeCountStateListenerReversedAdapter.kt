/*
 * Receives native barcode count state callbacks and forwards them to a public
 * BarcodeCountStateListener. Each callback resolves the native mode to the BarcodeCount through
 * the proxy cache, registering the held instance as its value. onStateChanged also converts the
 * native frame data, caching the result per native frame. Old and new states pass through
 * unchanged.
 */
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCount
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountStateListener
import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData
import proxy.ProxyCache
import proxy.ProxyCaches
import java.lang.ref.WeakReference

internal class BarcodeCountStateListenerReversedAdapter(
    private val listener: BarcodeCountStateListener,
    barcodeCount: BarcodeCount,
    val proxyCache: ProxyCache = ProxyCaches.getDefault(),
) : NativeBarcodeCountStateListener() {

    /**
     * Held weakly so this adapter does not keep the BarcodeCount alive; once it is collected,
     * every callback returns early and the listener hears nothing.
     */
    private val barcodeCountRef: WeakReference<BarcodeCount> = WeakReference(barcodeCount)

    override fun onObservationStarted(mode: NativeBarcodeCount) {
        val barcodeCount = barcodeCountRef.get() ?: return
        val nativeBarcodeCount = proxyCache.getOrPut(NativeBarcodeCount::class, null, mode) {
            barcodeCount
        }
        listener.onObservationStarted(nativeBarcodeCount)
    }

    override fun onObservationStopped(mode: NativeBarcodeCount) {
        val barcodeCount = barcodeCountRef.get() ?: return
        val nativeBarcodeCount = proxyCache.getOrPut(NativeBarcodeCount::class, null, mode) {
            barcodeCount
        }
        listener.onObservationStopped(nativeBarcodeCount)
    }

    override fun onStateChanged(
        oldState: BarcodeCountState,
        newState: BarcodeCountState,
        frameData: NativeFrameData,
        mode: NativeBarcodeCount
    ) {
        val barcodeCount = barcodeCountRef.get() ?: return
        val frame = proxyCache.getOrPut(NativeFrameData::class, null, frameData) {
            CoreNativeTypeFactory.convert(frameData)
        }
        val nativeBarcodeCount = proxyCache.getOrPut(NativeBarcodeCount::class, null, mode) {
            barcodeCount
        }
        listener.onStateChanged(oldState, newState, frame, nativeBarcodeCount)
    }
}
