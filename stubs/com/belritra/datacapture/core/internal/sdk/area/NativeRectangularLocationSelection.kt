package com.belritra.datacapture.core.internal.sdk.area

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.internal.sdk.common.geometry.NativeSizeWithUnitAndAspect

/**
 * Stand-in for the capture engine's native rectangular location selection. It keeps the size
 * it was last given, either both sides or one side with an aspect ratio.
 */
class NativeRectangularLocationSelection private constructor() {
    private val base = NativeLocationSelection("rectangular")

    var sizeWithUnitAndAspect: NativeSizeWithUnitAndAspect =
        NativeSizeWithUnitAndAspect.widthAndHeight(FloatWithUnit(0f, MeasureUnit.FRACTION), FloatWithUnit(0f, MeasureUnit.FRACTION))
        private set

    fun asLocationSelection(): NativeLocationSelection = base

    fun setWidthAndAspectRatio(width: FloatWithUnit, heightToWidthAspectRatio: Float) {
        sizeWithUnitAndAspect = NativeSizeWithUnitAndAspect.widthAndAspect(width, heightToWidthAspectRatio)
    }

    fun setHeightAndAspectRatio(height: FloatWithUnit, widthToHeightAspectRatio: Float) {
        sizeWithUnitAndAspect = NativeSizeWithUnitAndAspect.heightAndAspect(height, widthToHeightAspectRatio)
    }

    fun setWidthAndHeight(width: FloatWithUnit, height: FloatWithUnit) {
        sizeWithUnitAndAspect = NativeSizeWithUnitAndAspect.widthAndHeight(width, height)
    }

    companion object {
        @JvmStatic
        fun create(): NativeRectangularLocationSelection = NativeRectangularLocationSelection()
    }
}
