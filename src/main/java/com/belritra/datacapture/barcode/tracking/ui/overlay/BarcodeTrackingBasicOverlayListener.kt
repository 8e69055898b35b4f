package com.belritra.datacapture.barcode.tracking.ui.overlay

import app.brush.Brush
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay.NativeBarcodeTrackingBasicOverlayListener
import proxy.NativeListener
import proxy.NativeName

/**
 * Interface to be notified about events of a [BarcodeTrackingBasicOverlay].
 */
@NativeListener(
    owner = BarcodeTrackingBasicOverlay::class,
    value = NativeBarcodeTrackingBasicOverlayListener::class
)
/**
 * onTrackedBarcodeTapped has a default no-op, so implementers need to supply only
 * getBrushForTrackedBarcode.
 */
interface BarcodeTrackingBasicOverlayListener {

    /**
     * Called when a tracked barcode is tapped. Does nothing by default.
     *
     * @param overlay The overlay broadcasting the tap.
     * @param trackedBarcode The [TrackedBarcode] tapped by the user.
     */
    @NativeName
    fun onTrackedBarcodeTapped(
        overlay: BarcodeTrackingBasicOverlay,
        trackedBarcode: TrackedBarcode,
    ) = Unit

    /**
     * Asks for the [Brush] of the given [TrackedBarcode].
     *
     * @return The [Brush] to be used by given [TrackedBarcode], or null.
     */
    @NativeName
    fun getBrushForTrackedBarcode(
        overlay: BarcodeTrackingBasicOverlay,
        trackedBarcode: TrackedBarcode,
    ): Brush?
}
