package com.belritra.datacapture.core.internal.sdk.ui.viewfinder

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor
import com.belritra.datacapture.core.ui.viewfinder.LaserlineViewfinderStyle

/**
 * Stand-in for the capture engine's native laserline viewfinder (the engine is a native library that
 * is not available here): it keeps its style, colors and line width.
 */
class NativeLaserlineViewfinder private constructor(val style: LaserlineViewfinderStyle) :
    NativeViewfinder("laserline") {
    var enabledColor: NativeColor = NativeColor(1f, 0f, 0f, 1f)
    var disabledColor: NativeColor = NativeColor(1f, 1f, 1f, 1f)
    var width: FloatWithUnit = FloatWithUnit(0.8f, MeasureUnit.FRACTION)

    fun asViewfinder(): NativeViewfinder = this

    companion object {
        @JvmStatic
        fun create(): NativeLaserlineViewfinder = NativeLaserlineViewfinder(LaserlineViewfinderStyle.LEGACY)

        @JvmStatic
        fun createForStyle(style: LaserlineViewfinderStyle): NativeLaserlineViewfinder =
            NativeLaserlineViewfinder(style)
    }
}
