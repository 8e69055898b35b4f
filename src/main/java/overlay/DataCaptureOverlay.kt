package overlay

import app.overlay3.DataCaptureOverlayInterface
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay

/** An overlay whose native handle is a property; the same base handle as [DataCaptureOverlayInterface]. */
interface DataCaptureOverlay : DataCaptureOverlayInterface {
    val nativeDataCaptureOverlay: NativeDataCaptureOverlay

    override fun getDataCaptureOverlay(): NativeDataCaptureOverlay = nativeDataCaptureOverlay
}
