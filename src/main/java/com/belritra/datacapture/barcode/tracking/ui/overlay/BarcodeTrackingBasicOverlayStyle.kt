package com.belritra.datacapture.barcode.tracking.ui.overlay

/** How the basic tracking overlay marks a tracked barcode: a frame around it or a dot on it. */
enum class BarcodeTrackingBasicOverlayStyle {
    FRAME,
    DOT,
}
