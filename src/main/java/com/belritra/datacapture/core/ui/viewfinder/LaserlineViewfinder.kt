/*
 * Declares the laserline viewfinder contract, backed by a native laserline object. It exposes
 * enabled and disabled colors, a width that carries a unit, and a read-only style, each mapped to
 * the native property of the same name.
 */
package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeLaserlineViewfinder
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder
import proxy.ComponentAnnotation
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(value = NativeLaserlineViewfinder::class)
interface LaserlineViewfinder : Viewfinder {

    @ComponentAnnotation
    fun impl(): NativeLaserlineViewfinder

    /**
     * The default derives the base view from impl() on every call, and DefaultLaserlineViewfinder
     * overrides it to return its delegate's result.
     */
    @ComponentAnnotation
    override fun nativeViewfinder(): NativeViewfinder = impl().asViewfinder()

    @get:NativeName(property = "enabledColor")
    @set:NativeName(property = "enabledColor")
    var enabledColor: Int

    /**
     * Only a getter is mapped, so this interface offers no way to change the style after creation.
     */
    @get:NativeName(property = "style")
    val style: LaserlineViewfinderStyle

    @get:NativeName(property = "disabledColor")
    @set:NativeName(property = "disabledColor")
    var disabledColor: Int

    @get:NativeName(property = "width")
    @set:NativeName(property = "width")
    var width: FloatWithUnit
}
