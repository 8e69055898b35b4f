package com.belritra.datacapture.barcode

/** Scan state of a tracked barcode as shown by the overlays. */
enum class ScanStatus {
    UNKNOWN,
    UNSCANNED,
    SCANNED,
    FILTERED,
    FILTERED_OUT,
}
