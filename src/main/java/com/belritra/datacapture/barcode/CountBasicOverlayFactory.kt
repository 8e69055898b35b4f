/*
 * Builds the overlay view for one tracked barcode and picks a dot view or a status icon view by
 * the style given at construction. Both branches hand the view the scan status, list membership,
 * barcode and click callback, then give it square layout params sized from the caller's dimension.
 * The dot branch also gets a brush lambda that binds the barcode into the three-argument provider,
 * so the view can ask for a brush from a status pair alone.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import app.brush.Brush
import kotlin.Function3 as TriFunction

/**
 * Creates the overlay view of a tracked barcode in the configured overlay style.
 */
class CountBasicOverlayFactory(
    private val style: NativeBarcodeCountBasicOverlayStyle,
    private val dotBrushProvider: TriFunction<TrackedBarcode, ScanStatus, ListMembership, Brush>,
) {

    fun createView(
        context: Context,
        scanStatus: ScanStatus,
        listStatus: ListMembership,
        barcode: TrackedBarcode,
        dimension: Int,
        onClickListener: TriFunction<TrackedBarcode, ScanStatus, ListMembership, Unit>,
    ): View {

        // The DOT branch returns its own view early, so this when only yields a scale factor for
        // the ICON path below.
        val dimensionAdjustedTo = when (style) {
            NativeBarcodeCountBasicOverlayStyle.DOT -> {
                val view = DotOverlayView(context, null, 0).apply {
                    // These lambda parameters shadow the outer scanStatus and listStatus, so the
                    // brush follows whatever statuses the view passes in, not the values captured
                    // at creation.
                    brushProvider = { scanStatus, listStatus ->
                        dotBrushProvider.invoke(barcode, scanStatus, listStatus)
                    }
                }
                view.setScanStatus(scanStatus)
                view.setListMembership(listStatus)
                view.onTrackedBarcodeSelected(barcode)
                view.setBarcodeChangeCallback(onClickListener)
                // A factor of 1 keeps the dot at exactly the given dimension, so 40 gives a 40 by
                // 40 square.
                val sideAdjusted = (dimension * 1f).toInt()
                view.layoutParams = ViewGroup.LayoutParams(sideAdjusted, sideAdjusted)
                return view
            }

            NativeBarcodeCountBasicOverlayStyle.ICON -> 1.5f
        }

        val view = ScanStatusView(context, null, 0)
        view.setScanStatus(scanStatus)
        view.setListMembership(listStatus)
        view.onTrackedBarcodeSelected(barcode)
        view.setBarcodeChangeCallback(onClickListener)
        // Icons are 1.5 times the dimension, truncated toward zero: 25 gives 37.5, which becomes a
        // 37 by 37 square.
        val sideAdjusted = (dimension * dimensionAdjustedTo).toInt()
        view.layoutParams = ViewGroup.LayoutParams(sideAdjusted, sideAdjusted)
        return view
    }
}
