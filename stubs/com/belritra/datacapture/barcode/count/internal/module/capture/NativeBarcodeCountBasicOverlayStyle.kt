package com.belritra.datacapture.barcode.count.internal.module.capture

/**
 * Stand-in for the capture engine's native barcode count overlay style (the engine is a native
 * library that is not available here): counted barcodes are marked with a dot or with an icon.
 */
enum class NativeBarcodeCountBasicOverlayStyle {
    ICON,
    DOT,
}
