/*
 * Describes the internal surface of the advanced tracking overlay: its native overlay, the same
 * overlay seen as a generic data capture overlay, and the scan-area-guides flag. The getter and
 * setter share one property name in NativeName, so both map to shouldShowScanAreaGuides.
 */
package com.belritra.datacapture.barcode.tracking.ui.overlay

import com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay.NativeBarcodeTrackingAdvancedOverlay
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import overlay.DataCaptureOverlay
import proxy.NativeBacked
import proxy.NativeImpl
import proxy.NativeName

@NativeImpl(NativeBarcodeTrackingAdvancedOverlay::class)
internal interface BarcodeTrackingAdvancedOverlayProxy : DataCaptureOverlay {

    @get:NativeBacked
    val nativeOverlay: NativeBarcodeTrackingAdvancedOverlay

    @get:NativeBacked
    override val nativeDataCaptureOverlay: NativeDataCaptureOverlay

    @NativeName(property = "shouldShowScanAreaGuides")
    fun getShouldShowScanAreaGuides(): Boolean

    @NativeName(property = "shouldShowScanAreaGuides")
    fun setShouldShowScanAreaGuides(show: Boolean)
}
