/*
 * Wraps a native color fill overlay in a public class whose native views and color all forward to
 * a ColorFillOverlayImpl over the same object. Callers either give a color as an Int or fall back
 * to defaultColor; in both cases the native overlay is created first and then wrapped.
 */
package app.overlay3

import com.belritra.datacapture.core.internal.module.ui.NativeColorFillOverlay
import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor
import com.belritra.datacapture.core.internal.sdk.extensions.toNativeColor
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import proxy.ComponentAnnotation
import proxy.NativeName

/**
 * An overlay that fills with a given color. Without a color it uses a fully transparent
 * default.
 */
class ColorFillOverlay(impl: NativeColorFillOverlay) :
    DataCaptureOverlayInterface,
    ColorFillOverlayInterface {

    constructor() : this(NativeColorFillOverlay.create(defaultColor))

    /**
     * The Int goes through toNativeColor before the native overlay is created.
     */
    constructor(color: Int) :
            this(NativeColorFillOverlay.create(color.toNativeColor()))

    companion object {
        // Created once with the companion and shared by every instance made through the
        // no-argument constructor.
        @JvmField
        val defaultColor: NativeColor = 0.toNativeColor()
    }

    private val delegate = ColorFillOverlayImpl(impl)

    @ComponentAnnotation
    override fun getColorFillOverlay(): NativeColorFillOverlay =
        delegate.getColorFillOverlay()

    @ComponentAnnotation
    override fun getDataCaptureOverlay(): NativeDataCaptureOverlay =
        delegate.getDataCaptureOverlay()

    /**
     * Reads and writes go through the delegate to the native overlay, so this class holds no color
     * field.
     */
    @get:NativeName(property = "color")
    @set:NativeName(property = "color")
    override var color: Int
        get() = delegate.color
        set(value) {
            delegate.color = value
        }
}
