/*
 * Holds spark scan configuration as a thin layer over a native settings object. Symbology calls
 * are delegated to a SparkScanSettingsProxyAdapter built around the impl passed in. Location
 * selection, the duplicate filter and generic properties are written to nativeSettings directly.
 * The public no-argument constructor creates a fresh native object, while the internal one wraps
 * an existing one. Location selection keeps a Kotlin-side copy in its backing field. The duplicate
 * filter holds no state of its own and is rebuilt from milliseconds on every read.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.capture.SymbologySettings
import com.belritra.datacapture.barcode.data.Symbology
import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkScanSettings
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.common.geometry.SizeWithUnitFactory
import conversion.NumberConverter
import filter.CodeDuplicateFilter
import app.location.LocationSelectionInterface
import app.location.RectangularLocationSelection
import proxy.NativeBacked
import proxy.NativeName

class SparkScanSettings internal constructor(
    impl: NativeSparkScanSettings,
) : SparkScanSettingsProxy {

    constructor() : this(NativeSparkScanSettings.create())

    private val proxy = SparkScanSettingsProxyAdapter(impl)

    /**
     * The initializer sets only the backing field, and the native object receives a selection only
     * when this setter runs. Assigning null passes null to the native side.
     */
    var locationSelection: LocationSelectionInterface? = DEFAULT_LOCATION_SELECTION
        set(value) {
            field = value
            nativeSettings.locationSelection = value?.locationSelection
        }

    var codeDuplicateFilter: CodeDuplicateFilter
        get() = CodeDuplicateFilter.fromMilliseconds(
            nativeSettings.codeDuplicateFilterMilliseconds
        )
        set(value) {
            // The value is narrowed with toInt before storing, and the getter rebuilds a new
            // filter from it. For example, a 500 ms filter is stored as 500 and read back as
            // fromMilliseconds(500).
            nativeSettings.codeDuplicateFilterMilliseconds = value.milliseconds.toInt()
        }

    fun getProperty(key: String): Any {
        return nativeSettings.getProperty(key)
    }

    // Only values convertible to a number are forwarded, as integers.
    fun setProperty(name: String, value: Any) {
        // If NumberConverter returns null, nothing is sent. A fractional number is truncated by
        // toInt, so 2.9 arrives as 2.
        NumberConverter.toNumber(value)?.toInt()?.let {
            nativeSettings.setProperty(name, it)
        }
    }

    @get:NativeBacked
    override val nativeSettings: NativeSparkScanSettings
        get() = proxy.nativeSettings

    @NativeName
    override fun setEnabledSymbologies(symbologies: Set<Symbology>) {
        proxy.setEnabledSymbologies(symbologies)
    }

    @NativeName
    override fun getSymbologySettings(symbology: Symbology): SymbologySettings {
        return proxy.getSymbologySettings(symbology)
    }

    @NativeName(property = "enabledSymbologies")
    override fun getEnabledSymbologies(): Set<Symbology> {
        return proxy.getEnabledSymbologies()
    }

    @NativeName(nativeName = "setSymbologyEnabled")
    override fun setSymbologyEnabled(symbology: Symbology, enabled: Boolean) {
        proxy.setSymbologyEnabled(symbology, enabled)
    }

    companion object {
        @JvmField
        val DEFAULT_LOCATION_SELECTION: RectangularLocationSelection =
            RectangularLocationSelection.createWithSize(
                SizeWithUnitFactory.create(1f, 0.4f, MeasureUnit.FRACTION)
            )
    }
}
