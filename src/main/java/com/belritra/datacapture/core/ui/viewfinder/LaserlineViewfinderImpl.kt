package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.internal.sdk.ColorConverter
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeLaserlineViewfinder
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder

internal class LaserlineViewfinderImpl(
    private val _NativeLaserlineViewfinder: NativeLaserlineViewfinder
) : LaserlineViewfinder {

    private val viewfinderBase: NativeViewfinder = _NativeLaserlineViewfinder.asViewfinder()

    override fun impl(): NativeLaserlineViewfinder = _NativeLaserlineViewfinder

    override fun nativeViewfinder(): NativeViewfinder = viewfinderBase

    override var enabledColor: Int
        get() = ColorConverter.toColor(_NativeLaserlineViewfinder.enabledColor)
        set(value) {
            _NativeLaserlineViewfinder.enabledColor = ColorConverter.toNativeColor(value)
        }

    override val style: LaserlineViewfinderStyle
        get() = _NativeLaserlineViewfinder.style

    override var disabledColor: Int
        get() = ColorConverter.toColor(_NativeLaserlineViewfinder.disabledColor)
        set(value) {
            _NativeLaserlineViewfinder.disabledColor = ColorConverter.toNativeColor(value)
        }

    override var width: FloatWithUnit
        get() = _NativeLaserlineViewfinder.width
        set(value) {
            _NativeLaserlineViewfinder.width = value
        }
}
