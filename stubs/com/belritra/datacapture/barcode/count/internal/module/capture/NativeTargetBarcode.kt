package com.belritra.datacapture.barcode.count.internal.module.capture

/**
 * Stand-in for the capture engine's native target barcode (the engine is a native library that is
 * not available here): barcode data to count and how many of it are expected.
 */
class NativeTargetBarcode(val data: String, val quantity: Int)
