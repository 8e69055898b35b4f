package com.belritra.datacapture.core.internal.sdk

import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeTrackedBarcode
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import proxy.ProxyCaches

/** Turns the engine's native values into the SDK's public types. */
object NativeTypeConverter {
    /** The public tracked barcodes for the native ones, keyed by the same ids; one wrapper per native barcode. */
    @JvmStatic
    fun convertTrackedBarcodes(barcodes: Map<Int, NativeTrackedBarcode>): Map<Int, TrackedBarcode> =
        barcodes.mapValues { (_, native) ->
            ProxyCaches.getDefault().getOrPut(NativeTrackedBarcode::class, null, native) { NativeBackedTrackedBarcode(native) }
        }

    private class NativeBackedTrackedBarcode(private val native: NativeTrackedBarcode) : TrackedBarcode {
        override val identifier: Int get() = native.identifier
        override val location: Quadrilateral get() = native.location
        override fun impl(): NativeTrackedBarcode = native
    }
}
