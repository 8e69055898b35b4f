package com.belritra.datacapture.barcode.tracking.ui.overlay

import com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay.NativeBarcodeTrackingAdvancedOverlay
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import overlay.DataCaptureOverlay

/**
 * Overlay that shows a view beside each barcode a tracking mode follows; a
 * [BarcodeTrackingAdvancedOverlayListener] supplies each barcode's view, anchor and position.
 */
class BarcodeTrackingAdvancedOverlay internal constructor(impl: NativeBarcodeTrackingAdvancedOverlay) : DataCaptureOverlay {
    private val proxy = BarcodeTrackingAdvancedOverlayProxyAdapter(impl)

    override val nativeDataCaptureOverlay: NativeDataCaptureOverlay
        get() = proxy.nativeDataCaptureOverlay
}
