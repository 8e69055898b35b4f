/*
 * Declares the symbology and native-settings surface that SparkScanSettings implements by
 * delegation, and @NativeImpl ties it to NativeSparkScanSettings. Each NativeName annotation names
 * the native counterpart of a method. Accessors give a property name, and methods whose native
 * name differs give it explicitly.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.capture.SymbologySettings
import com.belritra.datacapture.barcode.data.Symbology
import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkScanSettings
import proxy.NativeBacked
import proxy.NativeImpl
import proxy.NativeName

@NativeImpl(NativeSparkScanSettings::class)
interface SparkScanSettingsProxy {

    @get:NativeBacked
    val nativeSettings: NativeSparkScanSettings

    @NativeName
    fun setEnabledSymbologies(symbologies: Set<Symbology>)

    @NativeName
    fun getSymbologySettings(symbology: Symbology): SymbologySettings

    @NativeName(property = "enabledSymbologies")
    fun getEnabledSymbologies(): Set<Symbology>

    @NativeName(nativeName = "setSymbologyEnabled")
    fun setSymbologyEnabled(symbology: Symbology, enabled: Boolean)
}
