package com.belritra.datacapture.core.internal.sdk.ui.style

import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor

/**
 * Stand-in for the capture engine's native brush (the engine is a native library that is not
 * available here): fill and stroke color and the stroke width.
 */
data class NativeBrush(val fillColor: NativeColor, val strokeColor: NativeColor, val strokeWidth: Float)
