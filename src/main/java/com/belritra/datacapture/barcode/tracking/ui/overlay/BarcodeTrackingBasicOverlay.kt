package com.belritra.datacapture.barcode.tracking.ui.overlay

import com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay.NativeBarcodeTrackingBasicOverlay
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import overlay.DataCaptureOverlay

/**
 * Overlay that marks the barcodes a tracking mode follows with brushes; a
 * [BarcodeTrackingBasicOverlayListener] picks each barcode's brush and hears taps on it.
 */
class BarcodeTrackingBasicOverlay internal constructor(impl: NativeBarcodeTrackingBasicOverlay) : DataCaptureOverlay {
    private val proxy = BarcodeTrackingBasicOverlayProxyAdapter(impl)

    override val nativeDataCaptureOverlay: NativeDataCaptureOverlay
        get() = proxy.nativeDataCaptureOverlay
}
