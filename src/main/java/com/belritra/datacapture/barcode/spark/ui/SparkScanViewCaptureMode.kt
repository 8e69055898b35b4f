package com.belritra.datacapture.barcode.spark.ui

/**
 * Capture modes supported by the SparkScanView.
 *
 * * [SINGLE] configures the view for capturing a single barcode.
 * * [CONTINUOUS] configures the view for capturing multiple barcodes.
 */
enum class SparkScanViewCaptureMode {
    /**
     * Configures the view for capturing a single barcode.
     */
    SINGLE,

    /**
     * Configures the view for capturing multiple barcodes.
     */
    CONTINUOUS
}
