package com.belritra.datacapture.barcode.tracking.data

import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeTrackedBarcode
import com.belritra.datacapture.core.common.geometry.Quadrilateral

/** A barcode followed across frames: its tracking id and where it is in the current frame. */
interface TrackedBarcode {
    val identifier: Int
    val location: Quadrilateral

    /** The engine's barcode behind this one. */
    fun impl(): NativeTrackedBarcode
}
