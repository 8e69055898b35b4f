package com.belritra.datacapture.barcode.spark.internal.module.capture

import com.belritra.datacapture.core.internal.sdk.area.NativeLocationSelection

/**
 * Stand-in for the capture engine's native spark scan settings (the engine is a native library
 * that is not available here): the scan area, the duplicate filter time and named integer
 * properties, kept as given.
 */
class NativeSparkScanSettings private constructor() {
    var locationSelection: NativeLocationSelection? = null
    var codeDuplicateFilterMilliseconds: Int = 0
    private val properties = HashMap<String, Int>()

    @Synchronized
    fun getProperty(key: String): Any = properties[key] ?: throw NoSuchElementException("No property $key")

    @Synchronized
    fun setProperty(key: String, value: Int) {
        properties[key] = value
    }

    companion object {
        @JvmStatic
        fun create() = NativeSparkScanSettings()
    }
}
