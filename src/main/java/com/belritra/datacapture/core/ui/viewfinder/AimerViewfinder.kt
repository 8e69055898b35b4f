/*
 * Declares the aimer viewfinder contract, backed by a native aimer object. Its dot and frame
 * colors are properties mapped to native properties of the same names. Implementers only have to
 * supply impl(), because the default nativeViewfinder() derives the base native view from impl()
 * on every call.
 */
package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeAimerViewfinder
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder
import proxy.ComponentAnnotation
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(value = NativeAimerViewfinder::class)
interface AimerViewfinder : Viewfinder {

    @ComponentAnnotation
    fun impl(): NativeAimerViewfinder

    /**
     * Implementations may override this to return a view they cached once.
     */
    @ComponentAnnotation
    override fun nativeViewfinder(): NativeViewfinder = impl().asViewfinder()

    @get:NativeName(property = "dotColor")
    @set:NativeName(property = "dotColor")
    var dotColor: Int

    @get:NativeName(property = "frameColor")
    @set:NativeName(property = "frameColor")
    var frameColor: Int
}
