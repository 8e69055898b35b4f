package com.belritra.datacapture.barcode.data

/** Barcode symbologies that a capture mode can be set to read. */
enum class Symbology {
    EAN13_UPCA,
    UPCE,
    EAN8,
    CODE39,
    CODE128,
    INTERLEAVED_TWO_OF_FIVE,
    QR,
    DATA_MATRIX,
    PDF417,
}
