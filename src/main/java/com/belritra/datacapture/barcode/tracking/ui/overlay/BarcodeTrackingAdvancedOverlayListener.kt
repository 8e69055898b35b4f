package com.belritra.datacapture.barcode.tracking.ui.overlay

import android.view.View
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.PointWithUnit

/**
 * Supplies the annotation view, its [Anchor] and its position for barcodes tracked by a
 * [BarcodeTrackingAdvancedOverlay].
 */
interface BarcodeTrackingAdvancedOverlayListener {

    /**
     * Returns the view annotating the given [TrackedBarcode], or null for none.
     */
    fun getAnnotationView(
        overlay: BarcodeTrackingAdvancedOverlay,
        trackedBarcode: TrackedBarcode
    ): View?

    /**
     * Returns the [Anchor] of the view annotating the given [TrackedBarcode].
     */
    fun getAnchor(
        overlay: BarcodeTrackingAdvancedOverlay,
        trackedBarcode: TrackedBarcode
    ): Anchor

    /**
     * Returns the position of [view], the annotation of the given [TrackedBarcode].
     */
    fun getAnnotationPosition(
        overlay: BarcodeTrackingAdvancedOverlay,
        trackedBarcode: TrackedBarcode,
        view: View
    ): PointWithUnit
}
