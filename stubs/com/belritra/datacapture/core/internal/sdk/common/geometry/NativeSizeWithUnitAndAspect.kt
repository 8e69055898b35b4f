package com.belritra.datacapture.core.internal.sdk.common.geometry

import com.belritra.datacapture.core.common.geometry.FloatWithUnit

/**
 * Stand-in for the capture engine's native size value: either both sides ([width] and [height]),
 * or one side with the aspect ratio that gives the other ([aspect]; the missing side is null).
 */
class NativeSizeWithUnitAndAspect private constructor(
    val width: FloatWithUnit?,
    val height: FloatWithUnit?,
    val aspect: Float?,
) {
    companion object {
        @JvmStatic
        fun widthAndHeight(width: FloatWithUnit, height: FloatWithUnit) =
            NativeSizeWithUnitAndAspect(width, height, null)

        @JvmStatic
        fun widthAndAspect(width: FloatWithUnit, heightToWidthAspectRatio: Float) =
            NativeSizeWithUnitAndAspect(width, null, heightToWidthAspectRatio)

        @JvmStatic
        fun heightAndAspect(height: FloatWithUnit, widthToHeightAspectRatio: Float) =
            NativeSizeWithUnitAndAspect(null, height, widthToHeightAspectRatio)
    }
}
