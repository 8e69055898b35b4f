package com.belritra.datacapture.core.internal.module.ui

import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay

/**
 * Stand-in for the capture engine's native color fill overlay: an overlay that fills the capture
 * view with [color].
 */
class NativeColorFillOverlay private constructor(var color: NativeColor) {
    private val base = NativeDataCaptureOverlay("colorFill")

    fun asDataCaptureOverlay(): NativeDataCaptureOverlay = base

    companion object {
        @JvmStatic
        fun create(color: NativeColor): NativeColorFillOverlay = NativeColorFillOverlay(color)
    }
}
