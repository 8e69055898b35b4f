package com.belritra.datacapture.core.internal.sdk.ui.viewfinder

import com.belritra.datacapture.core.common.geometry.PointWithUnit

/**
 * Stand-in for the capture engine's native combined viewfinder (the engine is a native library that
 * is not available here): it keeps the viewfinders added to it, each with its point of interest.
 */
class NativeCombinedViewfinder private constructor() : NativeViewfinder("combined") {
    private val viewfinders = LinkedHashMap<NativeViewfinder, PointWithUnit?>()

    fun asViewfinder(): NativeViewfinder = this

    fun addViewfinder(viewfinder: NativeViewfinder, pointOfInterest: PointWithUnit?) {
        viewfinders[viewfinder] = pointOfInterest
    }

    fun removeViewfinder(viewfinder: NativeViewfinder) {
        viewfinders.remove(viewfinder)
    }

    fun removeAll() {
        viewfinders.clear()
    }

    companion object {
        @JvmStatic
        fun create(): NativeCombinedViewfinder = NativeCombinedViewfinder()
    }
}
