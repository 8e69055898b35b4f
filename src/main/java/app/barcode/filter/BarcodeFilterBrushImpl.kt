/*
 * Holds the native brush that BarcodeFilterBrush forwards to, along with a proxy cache that
 * defaults to ProxyCaches.getDefault().
 */
package app.barcode.filter

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettingsBrush

class BarcodeFilterBrushImpl(
    override val nativeBrush: NativeBarcodeFilterOverlaySettingsBrush,
    val proxyCache: proxy.ProxyCache = proxy.ProxyCaches.getDefault(),
) : BarcodeFilterBrushProxy
