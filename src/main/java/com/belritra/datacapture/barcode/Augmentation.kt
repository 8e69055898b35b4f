package com.belritra.datacapture.barcode

import android.view.View
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.PointWithUnit

/**
 * A view shown over a tracked barcode: the container that wraps the caller's view, placed at the
 * barcode's [anchor] shifted by [offset].
 */
internal class Augmentation(
    trackedBarcode: TrackedBarcode,
    container: FrameLayout?,
    var offset: PointWithUnit,
    var anchor: Anchor
) {
    var trackedBarcode: TrackedBarcode = trackedBarcode
        private set

    /** Null once released. */
    var container: FrameLayout? = container
        private set

    /** The view that is positioned and shown: the container. */
    val view: View? get() = container

    fun updateTrackedBarcode(trackedBarcode: TrackedBarcode) {
        this.trackedBarcode = trackedBarcode
    }

    fun release() {
        container = null
    }
}
