/*
 * Wraps a camera receipt-scanning view and exposes its progress as an observable state of type
 * BlinkReceiptControllerState. setRecognizerView must come first: it stores the view, installs the
 * callback, sets the scan region and initializes scanning. Each capturePicture call sorts the shot
 * into Accepted or Rejected and holds it as the pending picture. confirmPicture or reset then
 * hands that picture to the view. Recognition output reaches the state through the shared callback
 * object, and finishScanning ends the session.
 */
package com.melmetro.receipts.capture

import android.graphics.RectF
import android.util.Log
import com.microblink.BitmapResult
import com.microblink.CameraCaptureListener
import com.microblink.CameraRecognizerCallback
import com.microblink.EdgeDetectionConfiguration
import com.microblink.FrameCharacteristics
import com.microblink.Media
import com.microblink.RecognizerResult
import com.microblink.RecognizerView
import com.microblink.ScanOptions
import com.microblink.TakePictureResult
import com.microblink.core.ScanResults
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class BlinkReceiptController @Inject constructor() {
    /**
     * Holds the last captured shot until confirmPicture or reset hands it to the view; a newer
     * capture replaces it.
     */
    var pendingPicture: TakePictureResult? = null
    val logTag = "BlinkReceiptController"
    private var recognizerView : RecognizerView? = null
    var initialized = false
    /**
     * Grows by one for each confirmed picture and is never cleared here.
     */
    val capturedPictures = mutableListOf<BitmapResult>()
    private val _state = MutableStateFlow(BlinkReceiptControllerState())
    val state: StateFlow<BlinkReceiptControllerState> get() = _state

    /**
     * Order matters: the callback and scan region are applied before initialize, so scanning
     * starts with both in place.
     */
    fun RecognizerView.setUpRecognizer() {
        recognizerCallback(this@BlinkReceiptController.recognizerCallback)
        updateScanRegion(this)

        initialize(
            ScanOptions.newBuilder()
                .detectDuplicates(true)
                .returnVoidedProducts(true)
                .returnSubProducts(true)
                .frameCharacteristics(
                    FrameCharacteristics.newBuilder()
                        .storeFrames(true)
                        .build()
                )
                .edgeDetectionConfiguration(EdgeDetectionConfiguration.newBuilder().build())
                .logoDetection(true)
                .validatePromotions(true)
                .filterSensitiveData(false)
                .build()
        )
        // Set to true only after initialize returns.
        initialized = true
    }

    fun BitmapResult.isBlurry(): Boolean {
        // The receiver must be a TakePictureResult; any other BitmapResult makes the cast throw.
        return (this as TakePictureResult).blurry()
    }

    fun BitmapResult.isReceipt(): Boolean {
        return (this as TakePictureResult).receipt()
    }

    /**
     * Does nothing to the view or the list when no picture is pending, but always clears the
     * pending slot.
     */
    fun confirmPicture() {
        pendingPicture?.let {
            recognizerView?.confirmPicture(it)
            capturedPictures.add(it)
        }
        pendingPicture = null
    }
    fun setIdleState() {
        _state.update { it.copy(bitmapResult = null, receiptState = ReceiptState.Idle) }
    }

    fun setAcceptedState() {
        _state.update { it.copy(receiptState = ReceiptState.Accepted) }
    }

    fun capturePicture() {
        recognizerView?.takePicture(
            object : CameraCaptureListener {
                override fun onCaptured(result: BitmapResult) {
                    Log.d(logTag, "captured $result")
                    // Accepted only if the shot is a receipt and is not blurry; every other
                    // combination is Rejected.
                    val state = if (result.isReceipt() && !result.isBlurry()) {
                        ReceiptState.Accepted
                    } else {
                        ReceiptState.Rejected
                    }

                    // Only a TakePictureResult becomes pending, so only such shots can later be
                    // confirmed.
                    if (result is TakePictureResult) {
                        pendingPicture = result
                    }

                    _state.update {
                        it.copy(bitmapResult = result, receiptState = state)
                    }
                }

                override fun onException(throwable: Throwable) {
                    Log.e(logTag, "onException", throwable)
                    // A failed capture clears the shown bitmap and returns to Idle rather than
                    // Rejected.
                    setIdleState()
                }
            },
        )
    }

    fun setRecognizerView(view: RecognizerView) {
        this.recognizerView = view
        view?.let { it.setUpRecognizer() }
    }

    fun reset() {
        // A pending shot is confirmed, not discarded, before the state moves to Reset.
        confirmPicture()
        _state.update { it.copy(bitmapResult = null, receiptState = ReceiptState.Reset) }
    }

    private val recognizerCallback = object : CameraRecognizerCallback {
        override fun onConfirmPicture(file: File) {
            Log.d(logTag, "onConfirmPicture [$file]")
        }

        override fun onException(throwable: Throwable) {
            Log.e(logTag, "Exception", throwable)
        }

        override fun onPermissionDenied() {
            Log.d(logTag, "onPermissionDenied")
        }

        override fun onPreviewStarted() {
        }

        override fun onPreviewStopped() {
        }

        override fun onRecognizerDone(scanResults: ScanResults, media: Media) {
            Log.d(logTag, "onRecognizerDone: scanResults[$scanResults]")
            // copy changes only scanResults, so the current bitmap and receipt state are kept.
            _state.update {
                it.copy(scanResults = scanResults)
            }
        }

        override fun onRecognizerException(throwable: Throwable) {
            Log.e(logTag, "onRecognizerException", throwable)
        }

        override fun onRecognizerResultsChanged(result: RecognizerResult) {
            Log.d(logTag, "onRecognizerResultsChanged: $result")
        }
    }

    fun finishScanning() {
        recognizerView?.finishedScanning()
    }

    private fun updateScanRegion(view: RecognizerView) {
        // Define the scan region.
        val inset = if (regionHeight > 0f) {
            val height = (regionHeight / (view.height ?: view.height))
            height
        } else {
            (1.0f - (REGION_INSET * 2))
        }

        val scanRegion = RectF(REGION_INSET * 2, REGION_INSET, 1 - (REGION_INSET * 2), inset + REGION_INSET)
        view.scanRegion(scanRegion)
        // Metering uses the same rectangle, so exposure follows the scan region.
        view.setMeteringAreas(arrayOf(scanRegion), true)
    }

    /**
     * Setting this before a view is attached only stores it; setUpRecognizer applies it later.
     */
    var regionHeight: Float = 0f
        set(value) {
            field = value
            recognizerView?.let { updateScanRegion(it) }
        }

    private companion object {
        private const val REGION_INSET = 0.07f
    }
}
