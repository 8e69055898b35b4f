package com.belritra.datacapture.core.internal.sdk

import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor
import com.belritra.datacapture.core.internal.sdk.extensions.toInt
import com.belritra.datacapture.core.internal.sdk.extensions.toNativeColor

/**
 * Stand-in for the capture SDK's color conversion helper (the SDK is not available here):
 * [a] turns a native color into a packed ARGB int, [j] the other way round.
 */
object c_2 {
    @JvmStatic
    fun a(color: NativeColor): Int = color.toInt()

    @JvmStatic
    fun j(color: Int): NativeColor = color.toNativeColor()

    /** Converts a native brush to the SDK's [app.brush.Brush]. */
    object a {
        @JvmStatic
        fun q(brush: com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush): app.brush.Brush =
            app.brush.Brush(brush.fillColor.toInt(), brush.strokeColor.toInt(), brush.strokeWidth)
    }
}
