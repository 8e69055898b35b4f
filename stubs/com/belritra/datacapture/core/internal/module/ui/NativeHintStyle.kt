package com.belritra.datacapture.core.internal.module.ui

import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor

/**
 * Stand-in for the capture engine's native hint style (the engine is a native library that is not
 * available here): where a hint stands, its font and colours, and whether it animates into view.
 */
data class NativeHintStyle(
    val anchor: Anchor,
    val verticalOffset: Float,
    val font: NativeHintFont?,
    val textColor: NativeColor,
    val backgroundColor: NativeColor,
    val isAnimatedIntoView: Boolean,
)

/** Stand-in for the capture engine's native hint fonts. */
enum class NativeHintFont {
    BODY,
    FOOTNOTE,
}
