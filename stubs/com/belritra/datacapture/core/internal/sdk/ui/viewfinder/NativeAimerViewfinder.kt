package com.belritra.datacapture.core.internal.sdk.ui.viewfinder

import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor

/**
 * Stand-in for the capture engine's native aimer viewfinder (the engine is a native library that is
 * not available here): it keeps the frame and dot colors it is given.
 */
class NativeAimerViewfinder private constructor() : NativeViewfinder("aimer") {
    var frameColor: NativeColor = NativeColor(1f, 1f, 1f, 1f)
    var dotColor: NativeColor = NativeColor(1f, 1f, 1f, 1f)

    fun asViewfinder(): NativeViewfinder = this

    companion object {
        @JvmStatic
        fun create(): NativeAimerViewfinder = NativeAimerViewfinder()
    }
}
