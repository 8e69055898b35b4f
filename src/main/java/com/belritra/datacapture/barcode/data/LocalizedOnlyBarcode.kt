/*
 * Declares a native-backed barcode contract limited to JSON output, frame id and location, with no
 * data or symbology accessors. Each accessor is mapped to the native object by its NativeName
 * annotation.
 */
package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.sdk.data.NativeLocalizedOnlyBarcode
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import proxy.ComponentGetter
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(NativeLocalizedOnlyBarcode::class)
interface LocalizedOnlyBarcode {

    @ComponentGetter
    fun getNativeBarcode(): NativeLocalizedOnlyBarcode

    @NativeName(nativeName = "toJson")
    fun toJson(): String

    @NativeName(property = "frameId")
    fun getFrameId(): Int

    @NativeName(property = "location")
    fun getLocation(): Quadrilateral
}
