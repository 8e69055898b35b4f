/*
 * Declares the single native-brush property that the wrapper and its Impl share, and ties the
 * interface to the native brush class through NativeBacked.
 */
package app.barcode.filter

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettingsBrush

@proxy.NativeBacked(value = NativeBarcodeFilterOverlaySettingsBrush::class)
interface BarcodeFilterBrushProxy {
    @get:proxy.ComponentAnnotation
    val nativeBrush: NativeBarcodeFilterOverlaySettingsBrush
}
