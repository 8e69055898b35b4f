package com.belritra.datacapture.barcode.count.ui.view

/** How a barcode count view marks the barcodes it has counted: with an icon or with a dot. */
enum class BarcodeCountViewStyle {
    ICON,
    DOT,
}
