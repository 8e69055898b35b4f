/*
 * Declares the base contract for overlays: each exposes the generic native overlay, which
 * implementations derive from their own native object.
 */
package app.overlay3

import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import proxy.ComponentAnnotation
import proxy.ComponentClassAnnotation

/**
 * Base for overlays backed by a [NativeDataCaptureOverlay].
 */
@ComponentClassAnnotation(NativeDataCaptureOverlay::class)
interface DataCaptureOverlayInterface {
    @ComponentAnnotation
    fun getDataCaptureOverlay(): NativeDataCaptureOverlay
}
