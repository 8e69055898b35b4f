package com.belritra.datacapture.core.internal.sdk

import app.brush.Brush
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush

/** Converts brushes between the SDK's [Brush] and the engine's [NativeBrush]. */
object BrushConverter {
    @JvmStatic
    fun fromNative(brush: NativeBrush): Brush =
        Brush(ColorConverter.toColor(brush.fillColor), ColorConverter.toColor(brush.strokeColor), brush.strokeWidth)

    @JvmStatic
    fun toNative(brush: Brush): NativeBrush =
        NativeBrush(ColorConverter.toNativeColor(brush.fillColor), ColorConverter.toNativeColor(brush.strokeColor), brush.strokeWidth)
}
