/*
 * Sets up barcode capture on a shared DataCaptureContext with a fixed set of symbologies and the
 * default camera at HD resolution. Each newly recognized barcode is published, together with a
 * JPEG of its frame, through a StateFlow. The class must be registered as a lifecycle observer.
 * ON_CREATE attaches and starts the camera, ON_RESUME and ON_PAUSE switch capture and camera on
 * and off together, and ON_DESTROY detaches the listener and the capture mode.
 */
package com.melmetro.app.products.scanning

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import dagger.hilt.android.qualifiers.ApplicationContext
import app.brush.Brush
import com.belritra.datacapture.barcode.capture.BarcodeCapture
import com.belritra.datacapture.barcode.capture.BarcodeCaptureListener
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSession
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings
import com.belritra.datacapture.barcode.data.Barcode
import com.belritra.datacapture.barcode.data.Symbology
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.CameraSettings
import com.belritra.datacapture.core.source.FrameSourceState
import com.belritra.datacapture.core.source.VideoResolution
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinder
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinderStyle
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class BelritraController @Inject constructor(
        @ApplicationContext val context: Context,
        val dataCaptureContext: DataCaptureContext
): LifecycleObserver {
    /**
     * Used as the log tag for every message this class writes.
     */
    val controllerName = "BelritraController"
    /**
     * Target snapshot width in pixels. The height is scaled in encodeJpeg to keep the frame's
     * aspect ratio.
     */
    private val scanWidth = 720
    /**
     * Bitmap.compress takes a quality from 0 to 100, so this is the highest setting.
     */
    private val jpegQuality = 100

    /**
     * Stays null until the first scan. BelritraBarcode compares its ByteArray by reference, so a
     * repeat scan of the same code is still a new value and is emitted again.
     */
    private val barcodeFlow = MutableStateFlow<BelritraBarcode?>(null)
    val scannedBarcodeFlow: StateFlow<BelritraBarcode?>
        get() = barcodeFlow


    /**
     * Properties initialize in the order they are written, so this must stay above barcodeCapture,
     * which reads it.
     */
    private val barcodeSettings: BarcodeCaptureSettings = BarcodeCaptureSettings().apply {

        // enable/disabling symbologies for which to scan barcodes, you should only enable what you actually want to scan
        enableSymbology(Symbology.EAN13_UPCA, true)
        enableSymbology(Symbology.UPCE, true)
        enableSymbology(Symbology.CODE39, true)
        enableSymbology(Symbology.CODE128, true)
        enableSymbology(Symbology.DATA_MATRIX, true)
        enableSymbology(Symbology.EAN8, true)
        enableSymbology(Symbology.QR, true)
        enableSymbology(Symbology.PDF417, true)
        enableSymbology(Symbology.INTERLEAVED_TWO_OF_FIVE, true)
    }

    val cameraSettings = Brush(0, -1, 3.0f)
    val viewfinder = RectangularViewfinder(RectangularViewfinderStyle.LEGACY)

    private val barcodeListener = object : BarcodeCaptureListener {
        override fun onBarcodeScanned(
                barcodeCapture: BarcodeCapture,
                session: BarcodeCaptureSession,
                data: FrameData
        ) {
            // This runs before the loop, so the timestamp moves even when a callback brings no new
            // barcodes.
            lastScanTimeMillis = System.currentTimeMillis()
            val barcodeList: List<Barcode> = session.newlyRecognizedBarcodes
            // If one frame holds several barcodes, each one overwrites the flow value and encodes
            // the same frame again. A slow collector may see only the last of them.
            for (barcode in barcodeList) {
                Log.i(controllerName, "Barcode: " + barcode.getData())
                // A barcode with null data is published as an empty string.
                barcodeFlow.value = BelritraBarcode(barcode.getData()?:"", data.encodeJpeg())
            }
            super.onBarcodeScanned(barcodeCapture, session, data)
        }

        override fun onObservationStarted(barcodeCapture: BarcodeCapture) {
            Log.i(controllerName, "onObservationStarted")
            super.onObservationStarted(barcodeCapture)
        }

        override fun onObservationStopped(barcodeCapture: BarcodeCapture) {
            Log.i(controllerName, "onObservationStopped")
            super.onObservationStopped(barcodeCapture)
        }
    }

    /**
     * The listener and the capture mode attached here are detached from the context in onDestroy.
     */
    val barcodeCapture: BarcodeCapture = BarcodeCapture.forDataCaptureContext(dataCaptureContext, barcodeSettings)

    /**
     * This must come after barcodeListener's declaration. Otherwise addListener would receive a
     * listener that is not yet initialized.
     */
    init {
        barcodeCapture.addListener(barcodeListener)
    }

    private val barcodeCameraSettings: CameraSettings = BarcodeCapture.createRecommendedCameraSettings()

    // The default camera may be unavailable; settings are only applied when one exists.
    private val camera: Camera? = Camera.getDefaultCamera().also {
        // Overrides the recommended resolution before the settings are applied to the camera.
        barcodeCameraSettings.preferredResolution = VideoResolution.HD
        it?.applySettings(barcodeCameraSettings)
    }

    /**
     * Long.MIN_VALUE means no scan has happened yet. Callers working out elapsed time must check
     * for it first, because currentTimeMillis() minus Long.MIN_VALUE overflows.
     */
    var lastScanTimeMillis: Long = Long.MIN_VALUE

    private fun FrameData.encodeJpeg(): ByteArray {
        val bitmap = imageBuffer.toBitmap()
        // For a 1920x1080 frame, imageDim is 0.5625, so the scaled image is 720x405. The false
        // filter flag picks nearest-neighbor scaling.
        val imageDim = bitmap.height.toFloat() / bitmap.width
        val bitmap2 = Bitmap.createScaledBitmap(bitmap, scanWidth, (scanWidth * imageDim).roundToInt(), false)
        val stream = ByteArrayOutputStream()
        bitmap2.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream)
        return stream.toByteArray()
    }

    /**
     * Only stops barcode recognition. The camera keeps streaming until onPause turns it off.
     */
    fun disableScanning(){
        barcodeCapture.isEnabled = false
    }
    fun enableScanning(){
        barcodeCapture.isEnabled = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Set the camera as the frame source for the data capture context.
        dataCaptureContext.setFrameSource(camera)
        // Switch camera on to start streaming frames.
        // The camera is started asynchronously and will take some time to completely turn on.
        camera?.switchToDesiredState(FrameSourceState.ON)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The camera is not switched off here, because the ON_PAUSE that always comes before
        // ON_DESTROY has already done that.
        barcodeCapture.removeListener(barcodeListener)
        dataCaptureContext.removeMode(barcodeCapture)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Recognition is turned off before the camera so that no further frames are reported. The
        // null argument means no completion callback.
        disableScanning()
        camera?.switchToDesiredState(FrameSourceState.OFF, null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Recognition is turned back on before the camera restarts, so the first new frames can be
        // scanned.
        enableScanning()
        camera?.switchToDesiredState(FrameSourceState.ON, null)
    }

    /**
     * The generated equals and hashCode compare imageData by reference, not by content.
     */
    data class BelritraBarcode(val stringValue: String, val imageData: ByteArray)
}
