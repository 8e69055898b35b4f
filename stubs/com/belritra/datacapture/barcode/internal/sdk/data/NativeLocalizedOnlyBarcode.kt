package com.belritra.datacapture.barcode.internal.sdk.data

import com.belritra.datacapture.core.common.geometry.Quadrilateral
import org.json.JSONObject

/**
 * Stand-in for the capture engine's native located-but-not-decoded barcode (the engine is a native
 * library that is not available here): where it was seen and in which frame.
 */
class NativeLocalizedOnlyBarcode(val location: Quadrilateral, val frameId: Int) {
    fun toJson(): String = JSONObject().put("frameId", frameId).put("location", location.toString()).toString()
}
