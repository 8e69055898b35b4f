/*
 * Lists the internal operations of the basic tracking overlay over its native form: style, a
 * default brush, the scan-area-guides flag, per-barcode brushes and clearing them. Getter and
 * setter pairs share one property name in NativeName. Where a Kotlin name differs from the native
 * one, the native name is given explicitly, as with getBrush for getDefaultBrush or
 * setBrushForTrackedBarcode for setTrackedBarcodeBrush.
 */
package com.belritra.datacapture.barcode.tracking.ui.overlay

import app.brush.Brush
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay.NativeBarcodeTrackingBasicOverlay
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import overlay.DataCaptureOverlay
import proxy.NativeBacked
import proxy.NativeImpl
import proxy.NativeName

@NativeImpl(NativeBarcodeTrackingBasicOverlay::class)
internal interface BarcodeTrackingBasicOverlayProxy : DataCaptureOverlay {

    @get:NativeBacked
    val nativeOverlay: NativeBarcodeTrackingBasicOverlay

    @get:NativeBacked
    override val nativeDataCaptureOverlay: NativeDataCaptureOverlay

    @NativeName(property = "style")
    fun getStyle(): BarcodeTrackingBasicOverlayStyle

    /**
     * A null result means no default brush is set. The adapter converts between Kotlin and native
     * brushes in both directions.
     */
    @NativeName(nativeName = "getDefaultBrush", property = "brush")
    fun getBrush(): Brush?

    @NativeName(nativeName = "setDefaultBrush", property = "brush")
    fun setBrush(brush: Brush?)

    @NativeName(property = "shouldShowScanAreaGuides")
    fun getShouldShowScanAreaGuides(): Boolean

    @NativeName(property = "shouldShowScanAreaGuides")
    fun setShouldShowScanAreaGuides(show: Boolean)

    @NativeName(nativeName = "setTrackedBarcodeBrush")
    fun setBrushForTrackedBarcode(trackedBarcode: TrackedBarcode, brush: Brush?)

    @NativeName
    fun clearTrackedBarcodeBrushes()
}
