/*
 * Holds the native color fill overlay and answers the overlay interface from it, deriving the
 * generic overlay view once at construction so each call returns the same object.
 */
package app.overlay3

import com.belritra.datacapture.core.internal.module.ui.NativeColorFillOverlay
import com.belritra.datacapture.core.internal.sdk.c_2
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import proxy.ProxyCache
import proxy.ProxyCaches

class ColorFillOverlayImpl(
    private val nativeOverlay: NativeColorFillOverlay,
    val proxyCache: ProxyCache = ProxyCaches.getDefault(),
) : ColorFillOverlayInterface {

    private val dataCaptureOverlay: NativeDataCaptureOverlay =
        nativeOverlay.asDataCaptureOverlay()

    override fun getColorFillOverlay(): NativeColorFillOverlay = nativeOverlay

    override fun getDataCaptureOverlay(): NativeDataCaptureOverlay = dataCaptureOverlay

    /**
     * No Int is stored; each get and set goes to nativeOverlay.color, passed through c_2 in both
     * directions.
     */
    override var color: Int
        get() = c_2.a(nativeOverlay.color)
        set(value) {
            nativeOverlay.color = c_2.j(value)
        }
}
