package com.belritra.datacapture.core.internal.sdk.extensions

import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor

/** Converts a packed ARGB color int to the native color value. */
fun Int.toNativeColor(): NativeColor =
    NativeColor(
        ((this shr 16) and 0xFF) / 255f,
        ((this shr 8) and 0xFF) / 255f,
        (this and 0xFF) / 255f,
        ((this ushr 24) and 0xFF) / 255f,
    )

/** Converts a native color value back to a packed ARGB color int. */
fun NativeColor.toInt(): Int {
    fun channel(v: Float) = Math.round(v.coerceIn(0f, 1f) * 255f)
    return (channel(a) shl 24) or (channel(r) shl 16) or (channel(g) shl 8) or channel(b)
}
