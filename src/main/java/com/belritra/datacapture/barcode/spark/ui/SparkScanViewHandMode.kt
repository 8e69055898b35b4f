package com.belritra.datacapture.barcode.spark.ui

/** Side of the screen the scan button sits on. */
enum class SparkScanViewHandMode {
    LEFT,
    RIGHT,
}
