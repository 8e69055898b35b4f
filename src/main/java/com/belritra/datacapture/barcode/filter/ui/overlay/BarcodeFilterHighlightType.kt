package com.belritra.datacapture.barcode.filter.ui.overlay

/** How barcodes left out by the filter are highlighted: drawn with a brush. */
enum class BarcodeFilterHighlightType {
    BRUSH,
}
