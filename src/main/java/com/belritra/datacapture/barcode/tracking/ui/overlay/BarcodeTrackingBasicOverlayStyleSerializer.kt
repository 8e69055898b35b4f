/*
 * Gives JVM callers a static, kept toJson that forwards to the style's toJson extension.
 */
package com.belritra.datacapture.barcode.tracking.ui.overlay

import androidx.annotation.Keep

object BarcodeTrackingBasicOverlayStyleSerializer {

    @Keep
    @JvmStatic
    fun toJson(style: BarcodeTrackingBasicOverlayStyle): String {
        return style.toJson()
    }
}
