package com.belritra.datacapture.core.internal.sdk

import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor
import com.belritra.datacapture.core.internal.sdk.extensions.toInt
import com.belritra.datacapture.core.internal.sdk.extensions.toNativeColor as argbToNativeColor

/** Converts between Android ARGB color ints and the engine's native color values. */
object ColorConverter {
    @JvmStatic
    fun toColor(color: NativeColor): Int = color.toInt()

    @JvmStatic
    fun toNativeColor(color: Int): NativeColor = color.argbToNativeColor()
}
