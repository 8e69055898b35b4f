package com.belritra.datacapture.core.internal.sdk.area

import com.belritra.datacapture.core.common.geometry.FloatWithUnit

/**
 * Stand-in for the capture engine's native radius location selection: a circle of [radius]
 * around the point of interest.
 */
class NativeRadiusLocationSelection private constructor(val radius: FloatWithUnit) {
    private val base = NativeLocationSelection("radius")

    fun asLocationSelection(): NativeLocationSelection = base

    companion object {
        @JvmStatic
        fun create(radius: FloatWithUnit): NativeRadiusLocationSelection =
            NativeRadiusLocationSelection(radius)
    }
}
