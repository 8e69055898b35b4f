/*
 * Forwards exit and list button taps from the native count overlay to a
 * BarcodeCountOverlayUiListener. The public overlay is held only weakly, and each tap is forwarded
 * only while that overlay is still reachable. Before forwarding, the native overlay goes through
 * the proxy cache via getOrPut, and whatever the cache returns is handed to the listener. The
 * secondary constructor uses the default proxy cache.
 */
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayUiListener
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay
import proxy.ProxyCache
import proxy.ProxyCaches
import java.lang.ref.WeakReference

internal class BarcodeCountOverlayListener internal constructor(
    private val listener: BarcodeCountOverlayUiListener,
    overlay: BarcodeCountBasicOverlay,
    private val proxyCache: ProxyCache
) : NativeBarcodeCountBasicOverlayUiListener() {

    /**
     * Held weakly so this listener does not keep the overlay alive; once it is collected, taps are
     * silently dropped.
     */
    private val overlayRef: WeakReference<BarcodeCountBasicOverlay>

    constructor(listener: BarcodeCountOverlayUiListener, overlay: BarcodeCountBasicOverlay) : this(
        listener, overlay, ProxyCaches.getDefault()
    )

    init {
        this.overlayRef = WeakReference(overlay)
    }

    override fun onExitButtonTapped(overlay: NativeBarcodeCountBasicOverlay) {
        overlayRef.get()?.let {
            // The lookup is keyed by the native overlay class and instance, with a null second
            // argument.
            val target = proxyCache.getOrPut(
                NativeBarcodeCountBasicOverlay::class,
                null,
                overlay
            ) { it }
            listener.onExitButtonTapped(target)
        }
    }

    override fun onListButtonTapped(overlay: NativeBarcodeCountBasicOverlay) {
        overlayRef.get()?.let {
            val target = proxyCache.getOrPut(
                NativeBarcodeCountBasicOverlay::class,
                null,
                overlay
            ) { it }
            listener.onListButtonTapped(target)
        }
    }
}
