/*
 * Runs the receipt recognizer camera view inside a fragment and turns each finished recognition
 * into an upload or a fraud dialog. onCreate sets up the screen logger and dialogs and starts
 * collecting the mock-location flow, which keeps unauthorizedMockLocation current. findViews
 * configures and creates the recognizer view, and the start, resume, pause, stop and destroy
 * callbacks are passed on to it. When recognition finishes, onRecognizerDone reads
 * unauthorizedMockLocation to choose between showFraudDialog and reportScanResult, and then
 * records an analytics event either way.
 */
package com.melmetro.app.ui.receipts

import android.content.res.Configuration
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.microblink.CameraRecognizerCallback
import com.microblink.EdgeDetectionConfiguration
import com.microblink.FrameCharacteristics
import com.microblink.Media
import com.microblink.RecognizerResult
import com.microblink.RecognizerView
import com.microblink.ScanOptions
import com.microblink.camera.view.CameraAspectMode
import com.microblink.core.ScanResults
import com.newrelic.agent.android.NewRelic
import com.melmetro.app.R
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.api.skapi.ExternalProviderInfo
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.receipts.ReceiptScanScreen
import com.melmetro.app.ui.receipts.cameracontroller.BlinkCameraController
import com.melmetro.app.util.AppType
import com.melmetro.app.util.AppTypeValue
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.duplicateDetectionEnabledSync
import com.melmetro.datastore.stores.fraudDetectionEnabledSync
import com.melmetro.datastore.stores.getUserIdSync
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch
import location.LocationInfo2
import location.MockLocationMonitor
import app.screen.registry.ScreenRegistry

@AndroidEntryPoint
class ReceiptScanBlinkScreen : InjectableReceiptFragment(), CameraRecognizerCallback {

    @Inject
    lateinit var locationInfo: LocationInfo2

    @Inject
    lateinit var dataStore: MelmetroDataStore

    @Inject
    lateinit var mockLocationDetector: MockLocationMonitor

    /**
     * Written only by the flow collector started in onCreate and read in onRecognizerDone. It
     * starts false, so a result that arrives before the first emission goes to upload.
     */
    var unauthorizedMockLocation = false

    private val tag: String = ReceiptScanBlinkScreen::class.java.simpleName

    /**
     * Lazy, so the data store is read on first access, after injection, and only once per fragment
     * instance.
     */
    val userId by lazy { dataStore.getUserIdSync() }

    /**
     * In the RELEASE app type this is always true. Otherwise the stored setting is read once, on
     * first access.
     */
    val duplicateDetectionEnabled by lazy { if (AppType.currentType == AppTypeValue.RELEASE) true else dataStore.duplicateDetectionEnabledSync }

    val fraudDetectionEnabled by lazy { if (AppType.currentType == AppTypeValue.RELEASE) true else dataStore.fraudDetectionEnabledSync }

    private lateinit var recognizerView: RecognizerView

    private lateinit var alertViewFactory: DialogsManager

    fun logMessage(msg: String) {
        // Intentionally a no-op
    }

    /**
     * Copies the recognizer's receipt id (with provider 1) and its duplicate and fraud flags onto
     * the uploader. startUpload runs whether or not uploader is null.
     */
    fun reportScanResult(scanResult: ScanResults) {
        val uploader = this.uploader
        uploader?.apply {
            val providerInfo = ExternalProviderInfo()
            providerInfo.provider = 1
            providerInfo.externalReferenceId = scanResult.blinkReceiptId()
            setExternalProviderInfo(providerInfo)

            val isDuplicate = scanResult.duplicate()
            val isFraudulent = scanResult.fraudulent()

            setDuplicate(isDuplicate)
            setFraudulent(isFraudulent)
        }
        startUpload()
    }

    /**
     * Turns the border views' sizes into fractions of the recognizer view. Example: view width
     * 1000 with 50 px left and right borders gives left 0.05 and right 1 - 0.05 = 0.95. Height
     * 2000 with 200 px top and bottom borders gives 0.1 and 0.9, which matches the initial region
     * set in findViews.
     */
    fun updateScanRegion() {
        try {
            val leftBorderWidth = mainView.findViewById<View>(R.id.leftBorder).width
            val leftMarginFraction = leftBorderWidth.toFloat() / recognizerView.width

            val topBorderHeight = mainView.findViewById<View>(R.id.topBorder).height
            val topMarginFraction = topBorderHeight.toFloat() / recognizerView.height

            val rightBorderWidth = mainView.findViewById<View>(R.id.rightBorder).width
            val rightMarginFraction = 1f - rightBorderWidth.toFloat() / recognizerView.width

            val bottomBorderHeight = mainView.findViewById<View>(R.id.bottomBorder).height
            val bottomMarginFraction = 1f - bottomBorderHeight.toFloat() / recognizerView.height

            val region = RectF(
                leftMarginFraction,
                topMarginFraction,
                rightMarginFraction,
                bottomMarginFraction
            )

            // The same rectangle is used for both scanning and metering, so focus and exposure
            // follow the framed area.
            recognizerView.scanRegion(region)
            recognizerView.setMeteringAreas(arrayOf(region), true)
        } catch (e: Exception) {
            Log.e(tag, "setScanRegion exception: $e")
            e.printStackTrace()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.receipt_scan_blink_screen
    }

    /**
     * The first callback only dismisses the dialog it is given, and the second calls
     * cleanUpAndExit.
     */
    fun showDuplicateDialog() {
        alertViewFactory.createDialog(false, getString(R.string.receipt_scan_error_dialog_title), getString(R.string.receipt_scan_error_duplicate_message),
            getString(R.string.common_alert_ok),
            {
                SKDialogFragment.dismissDialog(it)
            },
            {
                cleanUpAndExit()
            }
        )
    }

    /**
     * Same dialog shape as showDuplicateDialog but with the fraud message. onRecognizerDone shows
     * it when a mock location has been flagged.
     */
    fun showFraudDialog() {
        alertViewFactory.createDialog(false, getString(R.string.receipt_scan_error_dialog_title), getString(R.string.receipt_scan_error_fraud_message),
            getString(R.string.common_alert_ok),
            {
                SKDialogFragment.dismissDialog(it)
            },
            {
                cleanUpAndExit()
            }
        )
    }

    /**
     * submitReceipt and onRecognizerException cast cameraController to BlinkCameraController, so
     * this assignment must keep that type.
     */
    override fun initCamera() {
        cameraController = BlinkCameraController(this, screenGlobals, getParams(), mainView)
        bindClickListeners()
    }

    override fun findViews() {
        super.findViews()
        // The cast throws if the layout's recognizerView is not a RecognizerView.
        recognizerView = mainView.findViewById<View>(R.id.recognizerView) as RecognizerView

        try {
            // Initial scan region as fractions of the view
            val centeringMargin = RectF(0.05f, 0.1f, 0.95f, 0.9f)

            // Registers this fragment as the CameraRecognizerCallback, so onRecognizerDone and the
            // other callbacks are delivered here.
            recognizerView.recognizerCallback(this)
            recognizerView.scanRegion(centeringMargin)
            recognizerView.setMeteringAreas(arrayOf(centeringMargin), true)
            recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL)

            // Options turn on duplicate detection, logo detection and promotion validation, store
            // frames, and leave sensitive data unfiltered.
            recognizerView.initialize(
                ScanOptions.newBuilder()
                    .detectDuplicates(true)
                    .returnVoidedProducts(true)
                    .returnSubProducts(true)
                    .frameCharacteristics(
                        FrameCharacteristics.newBuilder().storeFrames(true).build()
                    )
                    .edgeDetectionConfiguration(
                        EdgeDetectionConfiguration.newBuilder().build()
                    )
                    .logoDetection(true)
                    .validatePromotions(true)
                    .filterSensitiveData(false)
                    .build()
            )

            recognizerView.create()
        } catch (t: Throwable) {
            Log.e(ReceiptScanBlinkScreen::class.java.simpleName, "recognizerView.initialize exception : $t")
            handleInitError()
        }

        // Recompute the scan region from the border views after each layout pass
        mainView.viewTreeObserver.addOnGlobalLayoutListener {
            // Posting to the recognizer view runs the computation after the current layout
            // callback returns, when border widths are available.
            recognizerView.post { this.updateScanRegion() }
        }
    }

    /**
     * The pending picture is confirmed before capture is finished.
     */
    override fun submitReceipt() {
        (cameraController as BlinkCameraController).confirmPendingPicture()
        (cameraController as BlinkCameraController).finishCapture()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The recognizer view needs the new configuration to adjust its camera preview.
        recognizerView.changeConfiguration(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // A destroy failure is only logged, so fragment teardown continues.
            recognizerView.destroy()
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        }
    }

    override fun onException(exception: Throwable) {
        // Camera exceptions are ignored here
    }

    override fun onPause() {
        super.onPause()
        // Paired with resume in onResume, as start and stop are paired in onStart and onStop.
        recognizerView.pause()
    }

    override fun onResume() {
        super.onResume()
        recognizerView.resume()
        
        // Refreshes the mock-location state on every resume. The new value reaches
        // unauthorizedMockLocation through the flow collected in onCreate.
        lifecycleScope.launch { mockLocationDetector.updateMockLocationState() }
    }

    override fun onStart() {
        super.onStart()
        recognizerView.start()
    }

    override fun onStop() {
        super.onStop()
        recognizerView.stop()
    }

    override fun onPermissionDenied() {}

    override fun onPreviewStarted() {
        // do nothing
    }

    override fun onPreviewStopped() {
    }

    override fun onRecognizerDone(recognitionResults: ScanResults, media: Media) {
        // Location is read once per result. If it is null, latitude and longitude are sent as 0.0
        // in both events.
        val lastLocation = locationInfo.getLocationState().location

        // Debug builds show toasts for the fraud and duplicate flags without changing the flow.
        if (AppType.isDebug) {
            if (recognitionResults.fraudulent()) {
                Toast.makeText(requireContext(), "Debug: Fraudulent", Toast.LENGTH_SHORT).show()
            }

            if (recognitionResults.duplicate()) {
                Toast.makeText(requireContext(), "Debug: Duplicate", Toast.LENGTH_SHORT).show()
            }
        }

        // With a flagged mock location, the result is not uploaded. The fraud dialog is shown and
        // a MockLocation event is recorded.
        if (unauthorizedMockLocation) {
            showFraudDialog()

            NewRelic.recordCustomEvent(
                "MockLocation", mapOf(
                    "screen" to "receipt_scan",
                    "blink_receipt_id" to recognitionResults.blinkReceiptId(),
                    "lat" to (lastLocation?.latitude ?: 0.0),
                    "lon" to (lastLocation?.longitude ?: 0.0),
                    "user_id" to userId
                )
            )
        } else {
            reportScanResult(recognitionResults)
        }

        // Recorded for every result, in both branches above.
        NewRelic.recordCustomEvent(
            "BlinkReceipt", mapOf(
                "blink_receipt_id" to recognitionResults.blinkReceiptId(),
                "is_duplicate" to recognitionResults.duplicate(),
                "is_fraudulent" to recognitionResults.fraudulent(),
                "lat" to (lastLocation?.latitude ?: 0.0),
                "lon" to (lastLocation?.longitude ?: 0.0),
                "user_id" to userId
            )
        )
    }

    /**
     * Any recognizer exception moves the camera controller into its error state.
     */
    override fun onRecognizerException(throwable: Throwable) {
        (cameraController as BlinkCameraController).setState(BlinkCameraController.CameraState.STATE_ERROR)
    }

    override fun onRecognizerResultsChanged(recognizerResult: RecognizerResult) {
        // logMessage does nothing, so these intermediate results are dropped.
        logMessage(recognizerResult.toString())
    }

    override fun onConfirmPicture(file: File) {
        logMessage(file.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenLogger = ScreenLogger(
            screenGlobals.eventLogger,
            screenGlobals.deviceInfo,
            screenGlobals.userAccount,
            screenGlobals.screenTransitionLogger,
            screenGlobals.uiPerformanceLogger,
            ScreenRegistry.getInstance().getScreenEnum(ReceiptScanScreen::class.java)
        )
        screenLogger.setTrackingUrlManager(screenGlobals.trackingUrlManager)
        alertViewFactory = screenGlobals.dialogsManager

        // Runs in lifecycleScope, so collection lasts until the fragment's lifecycle is destroyed,
        // and every emission overwrites the flag.
        lifecycleScope.launch {
            mockLocationDetector.getMockLocationFlow().collect {
                unauthorizedMockLocation = it
            }
        }
    }
}
