package com.belritra.datacapture.barcode.tracking.internal.module.data

import com.belritra.datacapture.core.common.geometry.Quadrilateral

/**
 * Stand-in for the capture engine's native tracked barcode (the engine is a native library that is
 * not available here): the tracking id of a barcode and where it stands in the frame.
 */
class NativeTrackedBarcode(val identifier: Int, var location: Quadrilateral)
