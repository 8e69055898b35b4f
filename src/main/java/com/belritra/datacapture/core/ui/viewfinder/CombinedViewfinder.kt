/*
 * Declares a viewfinder made of other viewfinders, backed by a native combined object marked as
 * provided. Callers add child viewfinders, optionally with a point of interest, and remove them
 * one at a time or all at once. Each operation maps to the native method of the same name.
 */
package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.common.geometry.PointWithUnit
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeCombinedViewfinder
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder
import proxy.ComponentAnnotation
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(value = NativeCombinedViewfinder::class, provided = true)
interface CombinedViewfinder : Viewfinder {

    @ComponentAnnotation
    fun impl(): NativeCombinedViewfinder

    @ComponentAnnotation
    override fun nativeViewfinder(): NativeViewfinder = impl().asViewfinder()

    @NativeName
    fun removeAll()

    @NativeName
    fun removeViewfinder(viewfinder: Viewfinder)

    @NativeName
    fun addViewfinder(viewfinder: Viewfinder)

    /**
     * pointOfInterest is nullable, and the shown single-argument overloads pass null for it.
     */
    @NativeName
    fun addViewfinder(viewfinder: Viewfinder, pointOfInterest: PointWithUnit?)
}
