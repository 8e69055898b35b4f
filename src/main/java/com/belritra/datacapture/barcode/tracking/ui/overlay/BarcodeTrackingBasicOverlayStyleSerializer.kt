package com.belritra.datacapture.barcode.tracking.ui.overlay

import api.Exposed

/**
 * Uses the same serialization as the toJson extension, so the two always agree.
 */
object BarcodeTrackingBasicOverlayStyleSerializer {

    @Exposed
    @JvmStatic
    fun toJson(style: BarcodeTrackingBasicOverlayStyle): String {
        return style.toJson()
    }
}
