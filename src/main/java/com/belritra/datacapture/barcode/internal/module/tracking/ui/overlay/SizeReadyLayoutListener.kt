package com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay

import android.view.View
import com.belritra.datacapture.core.internal.sdk.common.geometry.GeometryConverter

/**
 * someone in the upstream needs to wait until a view has a size set
 * before executing something,
 * so here we just relay this notification upstream
 * and sort of ignore the later ones, were the view changes size
 */
internal class SizeReadyLayoutListener(
    private val host: DelayedTrackingOverlay,
    private val callback: (View) -> Unit
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Waits for a layout pass that gives the view a non-empty size, then fires once and
        // unregisters, so later size changes are not reported.
        if (host.getViewSize(view) != GeometryConverter.empty()) {
            callback(view)

            view.removeOnLayoutChangeListener(this)
        }
    }
}
