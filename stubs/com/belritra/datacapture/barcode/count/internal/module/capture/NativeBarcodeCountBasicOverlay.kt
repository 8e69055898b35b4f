package com.belritra.datacapture.barcode.count.internal.module.capture

import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay

/**
 * Stand-in for the capture engine's native basic count overlay (the engine is a native library
 * that is not available here): it keeps its style, filter settings, scan area guides flag and the
 * hint texts it is given; it draws nothing.
 */
class NativeBarcodeCountBasicOverlay(val style: NativeBarcodeCountBasicOverlayStyle) {
    private val base = NativeDataCaptureOverlay("barcodeCountBasic")
    private val hintTexts = HashMap<String, String>()
    private var showScanAreaGuides = false

    var filterSettings: NativeBarcodeFilterOverlaySettings? = null

    fun asDataCaptureOverlay(): NativeDataCaptureOverlay = base

    fun shouldShowScanAreaGuides(): Boolean = showScanAreaGuides

    fun setShouldShowScanAreaGuides(show: Boolean) {
        showScanAreaGuides = show
    }

    /** The hint text last set under [hint] (e.g. "scanning"), or null. */
    @Synchronized
    fun getHintText(hint: String): String? = hintTexts[hint]

    @Synchronized
    private fun setHintText(hint: String, text: String) {
        hintTexts[hint] = text
    }

    fun setTextForMoveFurtherAndRescanHint(text: String) = setHintText("moveFurtherAndRescan", text)

    fun setTextForMoveCloserAndRescanHint(text: String) = setHintText("moveCloserAndRescan", text)

    fun setTextForScanningHint(text: String) = setHintText("scanning", text)

    fun setTextForTapShutterToScanHint(text: String) = setHintText("tapShutterToScan", text)

    fun setTextForUnscannedBarcodesDetectedHint(text: String) = setHintText("unscannedBarcodesDetected", text)
}
