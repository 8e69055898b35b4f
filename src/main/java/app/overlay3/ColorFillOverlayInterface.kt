/*
 * Declares the color fill contract, tied to NativeColorFillOverlay, with a readable and writable
 * Int color and both native views.
 */
package app.overlay3

import com.belritra.datacapture.core.internal.module.ui.NativeColorFillOverlay
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import proxy.ComponentAnnotation
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(NativeColorFillOverlay::class)
interface ColorFillOverlayInterface : DataCaptureOverlayInterface {
    @ComponentAnnotation
    fun getColorFillOverlay(): NativeColorFillOverlay

    /**
     * Redeclared without a body, so each implementation must supply the generic overlay view
     * itself.
     */
    @ComponentAnnotation
    override fun getDataCaptureOverlay(): NativeDataCaptureOverlay

    @get:NativeName(property = "color")
    @set:NativeName(property = "color")
    var color: Int
}
