/*
 * Backs a camera capture screen: it holds screen state as LiveData and observable fields, merges
 * sensor data into a leveler angle, a leveler alert and one sensor event result, and maps four
 * stored neighbour image paths onto four displayed slots according to screen rotation.
 * processImage queues two jobs for each captured file. Full processing runs on one single-thread
 * executor, and a 100x100 preview thumbnail runs on another. Full processing decodes, rotates,
 * crops, writes original, cropped and thumbnail JPEGs, copies EXIF, publishes an ImageResource and
 * updates per-file status in cameraFileManager. After each image, handleDoneRequest turns a
 * pending done request into DONE or REQUEST_TO_FINISH on cameraOperations. startSensorListener and
 * stopListening attach and detach the sensor sources, sceneEventsFacade and sceneFacade must be
 * assigned before processing or settings calls, and onCleared shuts both executors down.
 */
package com.melrario.camera.ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.SensorManager
import android.media.ThumbnailUtils
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.annotation.AnyThread
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.otaliastudios.cameraview.controls.Flash as FlashMode
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableFloat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrario.camera.arCamera.ARDataCollectionSettings as ArDataCollectionSettings
import callbacks.CameraEvent
import camerastate.CameraState
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.melrario.camera.SceneSDK
import com.melrario.camera.configuration.CameraConfig
import com.melrario.camera.configuration.CameraSettings
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.db.SceneSdkDB
import com.melrario.camera.db.SnapshotProbe
import com.melrario.camera.delegate.ImageResource
import com.melrario.camera.delegate.ImageType
import com.melrario.camera.facades.SceneEventsFacade
import com.melrario.camera.facades.SceneFacade
import com.melrario.camera.imageProcessingInfo.ImageInfo
import com.melrario.camera.imageProcessingInfo.ProcessingInfo
import com.melrario.camera.imageProcessingInfo.PeldaTixInfo
import com.melrario.camera.sensorManager.ScreenRotation
import com.melrario.camera.sensorManager.ScreenRotation.ROTATION_0
import com.melrario.camera.sensorManager.ScreenRotation.ROTATION_180
import com.melrario.camera.sensorManager.ScreenRotation.ROTATION_270
import com.melrario.camera.sensorManager.ScreenRotation.ROTATION_90
import com.melrario.camera.utils.LevelerAlertType
import app.imagestatus.db.SnapshotProbeDao
import app.imagestatus.db.SnapshotTaskDao
import engine.CameraEngine
import imageprocess.ImageProcessErrorData as ImageProcessingError
import events.Event
import extensions.cameraImageProperties
import app.camera.collectExifAttributes
import app.camera.collectExifSummary
import app.camera.getOrientationName
import app.camera.isEmptyBitmap
import app.camera.isNotClickLiveData
import app.camera.orientationCodes
import app.camera.rotateBitmap
import app.camera.writeOrientation
import files.CameraFileManager
import files.ImageFileNames
import flowext.sampleEvery
import imaging.BitmapTransformer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import leveler.VerticalSensor
import prefs.CameraPreferences
import app.capture.PointCloudMap as ArData
import app.capture.ExifComparison as ExifProperties
import retake.RetakeData
import sensorevents.SensorEventResult
import sensors.DeviceSensorManager
import storage.LocalCameraFileManager
import model.SnapshotTask as SceneTask

/**
 * The two DAOs back the probe and task reads and deletes in clearScene, checkPosmStatus,
 * requestRetake, deleteRetakenImage and observingImagesFiles; the application is used to build the
 * sensor manager and the image directory path.
 */
@Keep
@Instrumented
class CameraViewModel(
    private val application: Application,
    internal val snapshotProbeDao: SnapshotProbeDao,
    private val snapshotTaskDao: SnapshotTaskDao
) : ViewModel() {
    companion object {
        /**
         * Fraction of width and height taken off each side in processImageAsync. At 0.0 every
         * margin rounds to 0 pixels, so the cropped bitmap keeps the full rotated size, for
         * example 3000x4000 stays 3000x4000.
         */
        const val CROP_LEVEL = 0.0f
        const val PREFERRED_MEGA_PIXEL = 8

        /** CameraX.LensFacing.BACK.ordinal (FRONT, BACK): the capture type stored with each image. */
        private const val BACK_LENS_FACING = 1

        /**
         *  Time for collecting the accelerometer event in ms
         */
        const val ACCELEROMETER_MILLISECONDS_TIMEOUT = 150L
    }

    /**
     * Scene key for the probe queries in checkPosmStatus and observingImagesFiles; it stays empty
     * until setSceneUid assigns it.
     */
    internal var sceneUid: String = ""
    /**
     * Holds -1 until setImageViewerCustomIcon or setImageViewerOptionalButton stores a drawable
     * resource id; both setters write this same field.
     */
    private var imageViewerCustomIcon: Int = -1
    internal val TAG: String = "CameraViewModel"
    /**
     * Recomputed in updateCameraSettings from the leveler, blur prevention and peldaTix support
     * flags.
     */
    private var showSettingsWheelView: Boolean = true
    /**
     * Read in handleDoneRequest. While false, a done request that finds nothing left to process
     * clears isDoneRequestPending; while true, the pending flag stays set even after DONE is
     * requested.
     */
    private var waitForProcessingApproval: Boolean = false
    /**
     * Holds the sampling coroutine started by addAccelerometerSource, so that a restart,
     * stopListening or onCleared can cancel it; only the latest job is kept here.
     */
    private var accelerometerJob: Job? = null
    /**
     * One worker thread with an unbounded FIFO queue, so processImageAsync calls run one at a time
     * in submission order. Its queue size and active count drive handleDoneRequest and
     * setProbesProcessingState.
     */
    private val executor =
        ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, LinkedBlockingDeque())
    /**
     * A second single-thread queue, so preview thumbnails are produced independently of full
     * processing and never wait behind it.
     */
    private val thumbnailExecutor =
        ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, LinkedBlockingDeque())

    /**
     * Receives the errors of the later processing steps from both processing paths. As a StateFlow
     * it keeps only the latest value, and an emit equal to the current value is not delivered
     * again, so two equal errors in a row reach a collector once.
     */
    internal val _errorStateFlow: MutableStateFlow<ImageProcessingError> = MutableStateFlow(
        ImageProcessingError(
            eventMessage = "",
            imageUid = "",
            captureTime = 0L
        )
    )

    /**
     * Read-only view collected by initErrorObserver.
     */
    private val errorStateFlow: StateFlow<ImageProcessingError> = _errorStateFlow

    private var arDataCollectionSettings: ArDataCollectionSettings? = null

    /**
     * Replaced by updateCameraConfig or setConfiguration. Processing reads the leveler thresholds,
     * imageCompression and versionName at run time, so a change while images are queued affects
     * every image processed afterwards.
     */
    private var configuration = CameraConfig()
    /**
     * SNAPSHOT or RETAKE. A finished image advances currentPosition only in SNAPSHOT.
     * canUpdateOverlaps observes the instance that existed when init ran.
     */
    private var state: MutableLiveData<CameraState> = MutableLiveData(CameraState.SNAPSHOT)
    private val wasPermissionRequested: MutableLiveData<Boolean> = MutableLiveData()
    private val orientationDegrees: MutableLiveData<Int> =
        MutableLiveData(0)
    /**
     * When non-null, it overrides currentScreenRotationLd when the displayed neighbour images are
     * chosen, and setRotationState copies it into firstSnapshotRotation.
     */
    internal var lockImageOrientation: ScreenRotation? = null
    /**
     * Starts at ROTATION_0. levelerAngleCalc and computeMismatchOrientation read it with !!, so it
     * must never be set to null. Each change re-runs the four displayed-path updates.
     */
    internal val currentScreenRotationLd: MutableLiveData<ScreenRotation> =
        MutableLiveData(ROTATION_0)

    /**
     * This variable is used to remember user's last done button click
     */
    private var isDoneRequestPending = ObservableBoolean(false)
    private var isManualExpousreClicked = ObservableBoolean(false)
    private var cameraEngine: MutableLiveData<CameraEngine> =
        MutableLiveData(CameraEngine.AR_CAMERA)
    private val textTitleObservable: ObservableField<String> = ObservableField("")
    private var textTitle: String = ""
    /**
     * Source of canUpdateOverlaps; deleteRetakenImage re-posts its current value so that observers
     * refresh.
     */
    internal val _numberOfImages: MutableLiveData<Int> = MutableLiveData(0)
    /**
     * Index written into each ImageInfo and file name. It is atomic because the executor threads
     * read it while other threads change it. observingImagesFiles seeds it from the stored probe
     * count, each processed SNAPSHOT image increments it, onImageDeleted decrements it but never
     * below 0, and clearAll resets it to 0.
     */
    private val currentPosition = AtomicInteger(0)
    internal val canDisplayThumbnail: MutableLiveData<Boolean> = MutableLiveData(true)
    private val thumbnailUserDefinedVisibility: MutableLiveData<Boolean> = MutableLiveData(true)
    private var canEditImages = true
    /**
     * Written only through setCanDisplayDoneButton, which also requires at least one processed
     * image.
     */
    private val canDisplayDone: ObservableBoolean = ObservableBoolean(false)
    /**
     * onThumbnailFileRefresh sets it to empty and back, so that observers reload the same path.
     */
    internal val lastImageCaptured: ObservableField<String> = ObservableField("")
    private var posmConfig = PosmConfig()
    internal val preferences = CameraPreferences()
    /**
     * Built from the application. It supplies the gravity, blur-prevention and accelerometer
     * streams, the vertical sensor and the device properties stored in each ImageInfo.
     */
    private val sensorManager = DeviceSensorManager(application)
    /**
     * While true, canUpdateOverlaps() returns false; a null value counts as false.
     */
    private var shouldWaitForProcessValidation: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Mirrors canUpdateOverlaps(). init wires it to recompute whenever the wait flag, the image
     * count or the state changes.
     */
    private val canUpdateOverlaps = MediatorLiveData<Boolean>()
    /**
     * Has no replay and no buffer, so a value emitted while nobody collects is dropped.
     */
    private val openImageViewer = MutableSharedFlow<Pair<Boolean, Boolean>>()
    private val _openImageViewer: SharedFlow<Pair<Boolean, Boolean>> = openImageViewer

    private fun canUpdateOverlapsUpdate() {
        canUpdateOverlaps.value = canUpdateOverlaps()
    }

    /**
     * Example: a null or false wait flag gives true; a true wait flag gives false.
     */
    internal fun canUpdateOverlaps(): Boolean = !(shouldWaitForProcessValidation.value ?: false)

    /**
     * Null until set. Each fully processed image copies it into its PeldaTixInfo, using the value
     * current at processing time, not at capture.
     */
    private var horizontalOverlapSizeInPercentage: Float? = null

    private var verticalOverlapSizeInPercentage: Float? = null

    /**
     * Gravity readings; together with accelerometerLd it feeds levelerAngle.
     */
    private val gravity = sensorManager.gravityData()

    /**
     * Written at most once every ACCELEROMETER_MILLISECONDS_TIMEOUT ms by addAccelerometerSource,
     * and only when the vertical sensor uses SENSOR_DELAY_UI.
     */
    internal val accelerometerLd: MutableLiveData<List<Float>> = MutableLiveData()

    /**
     * Null until startSensorListener; while it is null, levelerAngleCalc returns 0.
     */
    private var verticalSensor: VerticalSensor? = null

    /**
     * Latest vertical degree from whichever of gravity or accelerometer updated last. processImage
     * snapshots it for each capture.
     */
    private val levelerAngle = MediatorLiveData<Float>()

    /**
     * Returns 0.0 when the data or verticalSensor is null. Otherwise it delegates with the current
     * rotation state and the anchor, and the !! throws if currentScreenRotationLd holds null.
     */
    private fun levelerAngleCalc(x: List<Float>?): Float {
        x?.let {
            verticalSensor?.let {
                return verticalSensor!!.calculateVerticalDegree(
                    x,
                    currentScreenRotationLd.value!!.rotationState,
                    levelerAngleAnchor
                )
            }
        }
        return 0.0f
    }

    /**
     * The cast is unchecked: a list with non-Float elements passes here and fails only when the
     * sensor reads an element.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun calculateVerticalDegree(accelerometerData: List<*>): Float =
        levelerAngleCalc(accelerometerData as List<Float>)

    /**
     * Derived from levelerAngle through levelerAlertType; onSensorEvent and both processing paths
     * read its value.
     */
    private val levelerAlert = MediatorLiveData<LevelerAlertType>()

    /**
     * Works on the absolute distance from the anchor, counting a null anchor as 0. A distance
     * within [warning, wrong] gives WARNING and a distance within [wrong, reference] gives
     * WRONG_ANGLE; on the shared wrong boundary the first branch wins. With thresholds 3, 5 and 10
     * and anchor 0: an angle of -4 gives 4, so WARNING; 7 gives WRONG_ANGLE; 1 or 12 gives NONE.
     */
    private fun levelerAlertType(levelerAngleValue: Float): LevelerAlertType {
        val levelerAngleAnchorValue = Math.abs(levelerAngleValue - (levelerAngleAnchor ?: 0.0f))
        return when {
            levelerAngleAnchorValue <= configuration.levelerWrongAngleThreshold
                    && levelerAngleAnchorValue >= configuration.levelerWarningAngleThreshold ->
                LevelerAlertType.WARNING

            levelerAngleAnchorValue <= configuration.levelerReferenceAngleThreshold
                    && levelerAngleAnchorValue >= configuration.levelerWrongAngleThreshold ->
                LevelerAlertType.WRONG_ANGLE

            else -> LevelerAlertType.NONE
        }
    }

    /**
     * Makes the left slot recompute whenever any of the four stored paths or the screen rotation
     * changes. lockImageOrientation is not a source, so a new lock takes effect on the next change
     * of one of these sources.
     */
    private fun observePreviousLeftImage() {
        displayedPreviousLeftImagePath.apply {
            addSource(previousLeftImagePath) { observePreviousLeftImageUpdate() }
            addSource(previousTopImagePath) { observePreviousLeftImageUpdate() }
            addSource(previousRightImagePath) { observePreviousLeftImageUpdate() }
            addSource(previousBottomImagePath) { observePreviousLeftImageUpdate() }
            addSource(currentScreenRotationLd) { observePreviousLeftImageUpdate() }
        }
    }

    /**
     * Picks which stored neighbour fills the left slot for the effective rotation, the lock first
     * and otherwise the current rotation: 0 gives left, 180 gives right, 90 gives top and 270
     * gives bottom. The else branch handles a null rotation and clears the slot.
     */
    private fun observePreviousLeftImageUpdate() {
        val displayedPreviousLeftImageValue = when (lockImageOrientation ?: currentScreenRotationLd.value) {
            ROTATION_0 -> {
                previousLeftImagePath.value
            }

            ROTATION_180 -> {
                previousRightImagePath.value
            }

            ROTATION_90 -> previousTopImagePath.value

            ROTATION_270 -> previousBottomImagePath.value

            else -> null
        }

        // Assigning only on change keeps observers from being notified again with the same path;
        // setValue requires the main thread, which the posted sources provide.
        if (displayedPreviousLeftImagePath.value != displayedPreviousLeftImageValue) {
            displayedPreviousLeftImagePath.value = displayedPreviousLeftImageValue
        }
    }

    /**
     * Same wiring as the left slot, for the top slot.
     */
    private fun observePreviousTopImage() {
        displayedPreviousTopImagePath.apply {
            addSource(previousLeftImagePath) { observePreviousTopImageUpdate() }
            addSource(previousTopImagePath) { observePreviousTopImageUpdate() }
            addSource(previousRightImagePath) { observePreviousTopImageUpdate() }
            addSource(previousBottomImagePath) { observePreviousTopImageUpdate() }
            addSource(currentScreenRotationLd) { observePreviousTopImageUpdate() }
        }
    }

    /**
     * Top slot mapping: 0 gives top, 180 gives bottom, 90 gives right and 270 gives left. At each
     * rotation the four slot mappings together use each stored path exactly once.
     */
    private fun observePreviousTopImageUpdate() {
        val displayedPreviousTopImageValue = when (lockImageOrientation ?: currentScreenRotationLd.value) {
            ROTATION_0 -> previousTopImagePath.value

            ROTATION_180 -> {
                previousBottomImagePath.value
            }

            ROTATION_90 -> previousRightImagePath.value

            ROTATION_270 -> previousLeftImagePath.value

            else -> null
        }

        if (displayedPreviousTopImagePath.value != displayedPreviousTopImageValue) {
            displayedPreviousTopImagePath.value = displayedPreviousTopImageValue
        }
    }

    /**
     * Same wiring as the left slot, for the right slot.
     */
    private fun observePreviousRightImage() {
        displayedPreviousRightImagePath.apply {
            addSource(previousLeftImagePath) { observePreviousRightImageUpdate() }
            addSource(previousTopImagePath) { observePreviousRightImageUpdate() }
            addSource(previousRightImagePath) { observePreviousRightImageUpdate() }
            addSource(previousBottomImagePath) { observePreviousRightImageUpdate() }
            addSource(currentScreenRotationLd) { observePreviousRightImageUpdate() }
        }
    }

    /**
     * Right slot mapping: 0 gives right, 180 gives left, 90 gives bottom and 270 gives top.
     */
    private fun observePreviousRightImageUpdate() {
        val displayedPreviousRightImageValue = when (lockImageOrientation ?: currentScreenRotationLd.value) {
            ROTATION_0 -> {
                previousRightImagePath.value
            }

            ROTATION_180 -> {
                previousLeftImagePath.value
            }

            ROTATION_90 -> previousBottomImagePath.value

            ROTATION_270 -> previousTopImagePath.value

            else -> null
        }

        if (displayedPreviousRightImagePath.value != displayedPreviousRightImageValue) {
            displayedPreviousRightImagePath.value = displayedPreviousRightImageValue
        }
    }

    /**
     * Same wiring as the left slot, for the bottom slot.
     */
    private fun observePreviousBottomImage() {
        displayedPreviousBottomImagePath.apply {
            addSource(previousLeftImagePath) { observePreviousBottomImageUpdate() }
            addSource(previousTopImagePath) { observePreviousBottomImageUpdate() }
            addSource(previousRightImagePath) { observePreviousBottomImageUpdate() }
            addSource(previousBottomImagePath) { observePreviousBottomImageUpdate() }
            addSource(currentScreenRotationLd) { observePreviousBottomImageUpdate() }
        }
    }

    /**
     * Bottom slot mapping: 0 gives bottom, 180 gives top, 90 gives left and 270 gives right.
     */
    private fun observePreviousBottomImageUpdate() {
        val displayedPreviousBottomImageValue = when (lockImageOrientation ?: currentScreenRotationLd.value) {
            ROTATION_0 -> {
                previousBottomImagePath.value
            }

            ROTATION_180 -> {
                previousTopImagePath.value
            }

            ROTATION_90 -> previousLeftImagePath.value

            ROTATION_270 -> previousRightImagePath.value

            else -> null
        }

        if (displayedPreviousBottomImagePath.value != displayedPreviousBottomImageValue) {
            displayedPreviousBottomImagePath.value = displayedPreviousBottomImageValue
        }
    }

    /**
     * Reference angle the leveler measures from. It is passed to the vertical sensor and
     * subtracted in levelerAlertType; a new value applies from the next angle update.
     */
    private var levelerAngleAnchor: Float? = 0.0f
    /**
     * Carries one Event for each fully processed image, always set on the main thread through
     * uiScope.
     */
    internal val imageProcessingDataLd = MutableLiveData<Event<ImageResource>>()
    /**
     * Carries one Event for each preview thumbnail, posted from the thumbnail thread.
     */
    private val thumbnailProcessingDataLd = MutableLiveData<Event<ImageResource>>()
    /**
     * The single result merged by onSensorEvent. startSensorListener and the add and remove
     * helpers attach and detach its sources.
     */
    private val sensorEventsResult = MediatorLiveData<SensorEventResult>()
    /**
     * Highest-priority input of onSensorEvent; computeMismatchOrientation and setRotationState set
     * it.
     */
    private val orientationMismatch = MutableLiveData(false)
    /**
     * Starts at AUTO. onFlashClicked turns OFF into AUTO and turns any other mode into OFF.
     */
    private val flashModeLd = MutableLiveData(FlashMode.AUTO)
    private var isFlashEnabled: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Together with isLevelerEnabled, it decides whether that feature's source is attached and
     * whether its signal can become the sensor event result.
     */
    private var isMotionDetectionEnabled = true
    private var isLevelerEnabled = true
    private val _enableUploadImages: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Latest status from updateImageProcess; each change recomputes sdkImageProcessingDone.
     */
    internal val imageProcessingStatusLd =
        MutableLiveData(ImageFileProcessing.Status.IDLE)
    /**
     * Re-evaluated only when the status LiveData changes and has an active observer; the result
     * itself comes from the file manager's counts.
     */
    private val sdkImageProcessingDone: LiveData<Boolean> = imageProcessingStatusLd.map {
        sdkImageProcessingDone(it)
    }
    private val systemImageProcessingDone: LiveData<Boolean> = isNotClickLiveData()
    private val _clickableDoneButton: MutableLiveData<Boolean> = MutableLiveData(true)
    private val _cancelButtonEnabled: MutableLiveData<Boolean> = MutableLiveData(true)
    private val _thumbnailEnabled: MutableLiveData<Boolean> = MutableLiveData(true)
    /**
     * Set by setProbesProcessingState to signal a growing processing backlog.
     */
    private val heavyProbesProcessing: MutableLiveData<Boolean> = MutableLiveData(false)
    private val _allowOnlyOneImageProcessing: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Lazy, but cameraFileManager's initializer reads it during construction, which resolves the
     * files directory at that point.
     */
    val relativePath by lazy { "${application.baseContext.filesDir}/images" }
    /**
     * Tracks per-file processing status and the processing and waiting counts that drive done
     * handling and sdkImageProcessingDone.
     */
    internal var cameraFileManager: CameraFileManager = LocalCameraFileManager(relativePath)
    /**
     * Parent of scope. As a SupervisorJob it keeps one failing child from cancelling its siblings;
     * onCleared cancels it.
     */
    private val viewModelJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + viewModelJob)
    /**
     * Main-dispatcher scope used to write LiveData with setValue from code running on the executor
     * threads.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Starts at construction on Dispatchers.Default and collects the file manager's
     * images-to-process stream into a CaptureListCollector bound to this ViewModel; onCleared
     * cancels it.
     */
    private val previousImagesToProcess = scope.launch {
        cameraFileManager.observeImagesToProcess().collect(CaptureListCollector(this@CameraViewModel))
    }
    /**
     * The four raw neighbour paths are written with postValue by their setters, so those setters
     * may be called from any thread.
     */
    private val previousLeftImagePath = MutableLiveData<String>()
    private val previousTopImagePath = MutableLiveData<String>()
    private val previousRightImagePath = MutableLiveData<String>()
    private val previousBottomImagePath = MutableLiveData<String>()
    /**
     * The four displayed paths are computed by the observePrevious*Update methods from the raw
     * paths and the rotation.
     */
    private val displayedPreviousLeftImagePath = MediatorLiveData<String>()
    private val displayedPreviousTopImagePath = MediatorLiveData<String>()
    private val displayedPreviousRightImagePath = MediatorLiveData<String>()
    private val displayedPreviousBottomImagePath = MediatorLiveData<String>()
    /**
     * Set by updatePeldaTixOverlapOpacity, including during updateCameraSettings.
     */
    private val peldaTixOverlapOpacity = ObservableFloat()
    private val isCameraConfigured = MutableLiveData(false)
    private val isCoachingFinished = MutableLiveData(true)
    /**
     * Camera operations requested of the screen: captureImage posts CAPTURE, handleDoneRequest
     * posts DONE or REQUEST_TO_FINISH, and requestCameraOperation sets the others.
     */
    private val cameraOperations = MutableLiveData<CameraOperation>()

    /**
     * Both facades must be assigned before processImage, flash changes or settings updates use
     * them; reading either one earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var sceneEventsFacade: SceneEventsFacade
    internal lateinit var sceneFacade: SceneFacade

    /**
     * Contains the currently retaken data.
     *
     * Initialized once the user requested to retake an image
     */
    internal lateinit var retakeData: RetakeData

    /**
     * MediatorLiveData only observes its sources while it has an active observer itself, so none
     * of this wiring computes anything until the UI observes the mediators.
     */
    init {
        canUpdateOverlaps.addSource(shouldWaitForProcessValidation) {
            canUpdateOverlapsUpdate()
        }
        canUpdateOverlaps.addSource(_numberOfImages) {
            canUpdateOverlapsUpdate()
        }
        canUpdateOverlaps.addSource(state) {
            canUpdateOverlapsUpdate()
        }

        // Both gravity and accelerometer data feed the angle; the later update wins.
        levelerAngle.addSource(gravity) {
            levelerAngle.value = levelerAngleCalc(it)
        }

        levelerAngle.addSource(accelerometerLd) {
            levelerAngle.value = levelerAngleCalc(it)
        }

        // The alert is recomputed from every new angle, using the thresholds of the current
        // configuration.
        levelerAlert.addSource(levelerAngle) {
            levelerAlert.value = levelerAlertType(it)
        }

        // Each displayed slot watches all four stored paths plus the rotation.
        observePreviousLeftImage()

        observePreviousTopImage()

        observePreviousRightImage()

        observePreviousBottomImage()
    }

    /**
     * Cancels any earlier sampling job first, so only one collector writes accelerometerLd. The
     * job runs on the main dispatcher, where setValue is allowed.
     */
    private fun addAccelerometerSource() {
        /**
         * Forwards the accelerometer values of the sensor manager, timed by
         * [ACCELEROMETER_MILLISECONDS_TIMEOUT], to [accelerometerLd]
         */
        accelerometerJob?.cancel()
        accelerometerJob = uiScope.launch {
            sensorManager.accelerometerFlow.sampleEvery(ACCELEROMETER_MILLISECONDS_TIMEOUT).collect {
                accelerometerLd.value = it
            }
        }
    }

    /**
     * levelerAlert must not already be attached. MediatorLiveData throws IllegalArgumentException
     * when the same source is added with a different observer, and each call here creates a new
     * lambda, so removeLevelerSource must run in between.
     */
    private fun addLevelerSource() {
        sensorEventsResult.addSource(levelerAlert) {
            onSensorEvent()
        }
    }

    /**
     * Same precondition as addLevelerSource: blurPrevention must not already be attached.
     */
    private fun addMotionDetectionSource() {
        sensorEventsResult.addSource(blurPrevention) {
            onSensorEvent()
        }
    }

    /**
     * Removing a source that is not attached does nothing, so callers may remove without checking.
     */
    private fun removeLevelerSource() {
        sensorEventsResult.removeSource(levelerAlert)
    }

    private fun removeMotionDetectionSource() {
        sensorEventsResult.removeSource(blurPrevention)
    }

    /**
     * Recycles each non-null bitmap. A bitmap listed twice is harmless because recycle on an
     * already recycled bitmap does nothing. None of these bitmaps may be used afterwards.
     */
    private fun closeImageProcessingImage(bitmaps: List<Bitmap?>) {
        bitmaps.forEach {
            it?.recycle()
        }
    }

    /**
     * True while the device is judged unstable; when motion detection is enabled, onSensorEvent
     * turns it into UN_STABILIZE.
     */
    private val blurPrevention =
        sensorManager.blurPreventionData()

    /**
     * Runs after every processed or failed image and when DONE is requested. It refreshes the
     * heavy-processing flag, then acts only while a done request is pending. Work counts as
     * pending when the executor queue holds tasks or the file manager reports images in
     * processing; the task calling this is not in the queue. Example: queue 0 and count 0 gives
     * DONE; queue 2 gives REQUEST_TO_FINISH together with completeProcessing.
     */
    private fun handleDoneRequest() {
        setProbesProcessingState()
        if (!isDoneRequestPending.get()) return
        val isProcessing = cameraFileManager.processingImagesCount() > 0
        val isPendingProcess = executor.queue.size > 0 || isProcessing
        val requestCameraOperation: CameraOperation
        if (!isPendingProcess) {
            if (!waitForProcessingApproval) {
                isDoneRequestPending.set(false)
            }
            requestCameraOperation = CameraOperation.DONE
        } else {
            isDoneRequestPending.set(true)
            cameraFileManager.completeProcessing()
            requestCameraOperation = CameraOperation.REQUEST_TO_FINISH
        }

        // A DONE already set is never replaced by a later request.
        if (cameraOperations.value != CameraOperation.DONE) {
            // postValue is used because callers include the executor thread; if several posts
            // happen before the main thread runs, only the last one is delivered.
            cameraOperations.postValue(requestCameraOperation)
        }
    }

    /**
     * Picks one result by priority. A rotation mismatch comes first, then a non-NONE leveler alert
     * if the leveler is enabled, then blur if motion detection is enabled; otherwise the result is
     * null. Example: no mismatch, alert WARNING with the leveler disabled, and blur true with
     * detection enabled gives UN_STABILIZE.
     */
    private fun onSensorEvent() {
        var result: SensorEventResult? =
            SensorEventResult.ROTATION_MISMATCH.takeIf { orientationMismatch.value == true }
        val levelerAlertValue = levelerAlert.value ?: LevelerAlertType.NONE
        if (result == null && levelerAlertValue != LevelerAlertType.NONE) {
            if (isLevelerEnabled) {
                result = SensorEventResult.LEVELER
            }
        }

        val blurPreventionValue = blurPrevention.value ?: false
        if (result == null && blurPreventionValue) {
            if (isMotionDetectionEnabled) {
                result = SensorEventResult.UN_STABILIZE
            }
        }

        // Assigning only on change avoids repeated notifications; null is a valid value and means
        // no alert.
        if (sensorEventsResult.value != result) {
            sensorEventsResult.value = result
        }
    }

    /**
     * True only when an orientation tag is present and is neither ORIENTATION_NORMAL nor 0.
     * Example: "6" gives true; "1" or a missing tag gives false. A non-numeric tag makes toInt
     * throw NumberFormatException.
     */
    private fun shouldRotateImage(originalOrientationAttribute: String?) =
        originalOrientationAttribute != null &&
                originalOrientationAttribute.toInt() != ExifInterface.ORIENTATION_NORMAL &&
                originalOrientationAttribute.toInt() != 0

    /**
     * A nonzero rotationDegrees, for example from a ROTATE_90 tag, sends a gallery image through
     * rotateFromExif. ORIENTATION_FLIP_HORIZONTAL reports 0 degrees, so such an image skips it.
     */
    private fun isPickedImageRotated(exifInterface: ExifInterface): Boolean {
        return exifInterface.rotationDegrees > 0
    }

    /**
     * Returns the input bitmap unchanged when the tag is missing or has any value not listed here.
     * The two flip values mirror the image through BitmapTransformer, and the three rotate values
     * rotate it by rotationDegrees with filtering. The result may be a new bitmap, so callers keep
     * both bitmaps for recycling.
     */
    private fun rotateFromExif(exifInterface: ExifInterface, bitmap: Bitmap): Bitmap {
        val orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION) ?: return bitmap

        return when (orientation.toInt()) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> BitmapTransformer.flip(
                true,
                bitmap
            )

            ExifInterface.ORIENTATION_FLIP_VERTICAL -> BitmapTransformer.flip(
                false,
                bitmap
            )

            ExifInterface.ORIENTATION_ROTATE_180,
            ExifInterface.ORIENTATION_ROTATE_90,
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                val matrix = Matrix().apply {
                    postRotate(exifInterface.rotationDegrees.toFloat())
                }

                // A 90 or 270 degree matrix swaps the dimensions, so a 4000x3000 bitmap becomes
                // 3000x4000.
                Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                ) ?: bitmap
            }

            else -> bitmap
        }
    }

    /**
     * Keeps a positive time. For 0 or a negative time it falls back to the EXIF DATETIME tag read
     * as a Long, and then to the current time. Example: 1500 stays 1500, and 0 with no tag gives
     * the current millis.
     */
    private fun processImageCreationTime(imageCreationTime: Long, exifInterface: ExifInterface) =
        if (imageCreationTime <= 0)
            exifInterface.getAttribute(ExifInterface.TAG_DATETIME)?.toLong() ?: System.currentTimeMillis()
        else
            imageCreationTime

    /**
     * Records the status with the file manager first, then publishes it. The three SDK statuses
     * use postValue because processImageAsync sends them from the executor thread; any other
     * status uses setValue and must come from the main thread.
     */
    fun updateImageProcess(file: String, status: ImageFileProcessing.Status) {
        cameraFileManager.updateImageStatus(file, status)
        when (status) {
            ImageFileProcessing.Status.SDK_ERROR,
            ImageFileProcessing.Status.PROCESSED_SDK,
            ImageFileProcessing.Status.START_SDK_PROCESSING -> imageProcessingStatusLd.postValue(status)

            else -> imageProcessingStatusLd.value = status
        }
    }

    /**
     * Full processing of one capture on the executor thread, in this order: decode, fix rotation,
     * crop, compression check, thumbnail, write three JPEGs, copy EXIF, build metadata, publish.
     * Each failure path reports an error, marks the file SDK_ERROR, runs handleDoneRequest so that
     * a pending done can still finish, and returns. Success ends with PROCESSED_SDK,
     * handleDoneRequest and recycling.
     */
    @AnyThread
    private fun processImageAsync(
        imageUid: String,
        file: File,
        imageCreationTime: Long,
        imageType: ImageType,
        screenRotation: ScreenRotation,
        filePrefix: String?,
        levelerAngleValue: Float,
    ) {
        // The started event goes out before any work, so every image reports a start even if it
        // fails at decoding.
        sceneEventsFacade.iCameraEventsFacade.onImageProcessingStarted(
            CameraEvent.ProcessingStarted(
                imageUid,
                processedFile = file.path
            )
        )
        // Marking the file as processing makes handleDoneRequest count it as pending while it
        // runs.
        updateImageProcess(file.path, ImageFileProcessing.Status.START_SDK_PROCESSING)

        // Per-step durations in milliseconds, keyed by ProcessingStep in insertion order.
        val stats = LinkedHashMap<ProcessingStep, Long>()
        val startProcessTime = System.currentTimeMillis()

        // 100% = 100
        val imageQuality = (configuration.imageCompression * 100).toInt()
        // Attributes changed on this object below, such as orientation "1", are copied later onto
        // the saved original file.
        val exif = ExifInterface(file.path)
        // Read before any change, so the rotation decision sees the value the file came with.
        val originalOrientationAttribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION)

        // 1 - none
        // 3 - upside down
        // 6 -  90 degrees clockwise
        // 8 - 270 degrees clockwise
        //
        // 2 - mirror
        // 4 - upside down mirror
        // 5 - 90 degrees clockwise mirror
        // 7 - 270 degrees clockwise mirror

        val imageHeightAttribute = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
        // Together with the length, this feeds writeOrientation and the resolution check.
        val imageWidthAttribute = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)
        val startMeasurementTime = SystemClock.elapsedRealtime()
        // decodeFile may return null for a file it cannot decode; isEmptyBitmap is the gate below.
        val originalBitmap =
            BitmapFactoryInstrumentation.decodeFile(file.path)

        // Unlike the later steps, this failure is reported through cameraProcessFacade rather than
        // _errorStateFlow.
        if (originalBitmap.isEmptyBitmap()) {
            sceneFacade.cameraProcessFacade.onImageProcessingError(
                ImageProcessingError(
                    "failed to get original image",
                    imageUid,
                    imageCreationTime,
                    originalImageFilePath = file.path
                )
            )
            closeImageProcessingImage(listOf(originalBitmap))
            imageProcessingStatusLd.postValue(ImageFileProcessing.Status.SDK_ERROR)
            updateImageProcess(file.path, ImageFileProcessing.Status.SDK_ERROR)
            handleDoneRequest()
            return
        }
        // BUFFER_TO_DATA covers decoding only.
        stats[ProcessingStep.BUFFER_TO_DATA] = SystemClock.elapsedRealtime() - startMeasurementTime

        ////// FIX ROTATION
        val startRotationTime = SystemClock.elapsedRealtime()
        // For a camera image with a non-normal tag, the pixels are rotated by the screen rotation
        // and the tag is set to 1. Otherwise the pixels stay as they are, and the screen rotation
        // with the original length and width goes to writeOrientation. A gallery image is rotated
        // from its own EXIF only when that EXIF reports degrees.
        val bitmapWithFixRotation = when (imageType) {
            ImageType.CAMERA_IMAGE -> {
                if (shouldRotateImage(originalOrientationAttribute)) {
                    // Setting the tag to 1 keeps the copied EXIF from describing a rotation the
                    // pixels already carry.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
                    originalBitmap.rotateBitmap(screenRotation)
                } else {
                    exif.writeOrientation(
                        screenRotation,
                        length = imageHeightAttribute,
                        width = imageWidthAttribute
                    )
                    originalBitmap
                }
            }

            ImageType.GALLERY_IMAGE -> {
                if (isPickedImageRotated(exif)) {
                    rotateFromExif(exif, originalBitmap).also {
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
                    }
                } else {
                    originalBitmap
                }
            }
        }

        // The emit is launched on viewModelScope and runs on the main thread, while this thread
        // goes on to clean up and return.
        if (bitmapWithFixRotation.isEmptyBitmap()) {
            viewModelScope.launch {
                _errorStateFlow.emit(
                    ImageProcessingError("failed to fix the image rotation", imageUid, imageCreationTime, file.path)
                )
            }
            closeImageProcessingImage(listOf(originalBitmap, bitmapWithFixRotation))

            imageProcessingStatusLd.postValue(ImageFileProcessing.Status.SDK_ERROR)
            updateImageProcess(file.path, ImageFileProcessing.Status.SDK_ERROR)
            handleDoneRequest()
            return
        }

        stats[ProcessingStep.FIX_ROTATION] = SystemClock.elapsedRealtime() - startRotationTime

        ////// CROP TO IMAGE

        val startCropTime = SystemClock.elapsedRealtime()
        // Each side loses CROP_LEVEL of its dimension. With 0.1 and a width of 3000, 300 pixels go
        // from the left and from the right, leaving 2400. At 0.0, for an immutable source,
        // createBitmap over the full area returns the same object, so the cropped and rotated
        // entries can be one bitmap.
        val bitmapWithFixRotationAndCrop = if (bitmapWithFixRotation.isEmptyBitmap()) null
        else {
            val right = Math.round(bitmapWithFixRotation!!.width * CROP_LEVEL)
            val bottom =
                Math.round(bitmapWithFixRotation.height * CROP_LEVEL)

            val left = Math.round(bitmapWithFixRotation.width * CROP_LEVEL)
            val top =
                Math.round(bitmapWithFixRotation.height * CROP_LEVEL)
            Bitmap.createBitmap(
                bitmapWithFixRotation,
                left,
                top,
                bitmapWithFixRotation.width - right * 2,
                bitmapWithFixRotation.height - bottom * 2
            )
        }

        if (bitmapWithFixRotationAndCrop.isEmptyBitmap()) {
            viewModelScope.launch {
                _errorStateFlow.emit(
                    ImageProcessingError("failed to crop the image", imageUid, imageCreationTime, file.path)
                )
            }
            closeImageProcessingImage(
                listOf(
                    originalBitmap, bitmapWithFixRotationAndCrop, bitmapWithFixRotationAndCrop
                )
            )
            imageProcessingStatusLd.postValue(ImageFileProcessing.Status.SDK_ERROR)
            updateImageProcess(file.path, ImageFileProcessing.Status.SDK_ERROR)
            handleDoneRequest()
            return
        }

        stats[ProcessingStep.CROP] = SystemClock.elapsedRealtime() - startCropTime

        ////// COMPRESSED TO STREAM

        val startArchiveTime = SystemClock.elapsedRealtime()
        // Encodes to an in-memory stream only so that this step is timed and checked; the bytes
        // are not kept, and saveImages encodes the files again.
        if (!bitmapWithFixRotation.isEmptyBitmap()) {
            val bitmapOutputStream = ByteArrayOutputStream()
            bitmapWithFixRotation!!.compress(
                Bitmap.CompressFormat.JPEG,
                imageQuality,
                bitmapOutputStream
            )
            bitmapOutputStream.flush()
            bitmapOutputStream.close()
            bitmapOutputStream.reset()
        }
        if (bitmapWithFixRotation.isEmptyBitmap()) {
            viewModelScope.launch {
                _errorStateFlow.emit(
                    ImageProcessingError("failed to compress the image", imageUid, imageCreationTime, file.path)
                )
            }
            closeImageProcessingImage(
                listOf(originalBitmap, bitmapWithFixRotation)
            )
            imageProcessingStatusLd.postValue(ImageFileProcessing.Status.SDK_ERROR)
            updateImageProcess(file.path, ImageFileProcessing.Status.SDK_ERROR)
            handleDoneRequest()
            return
        }
        stats[ProcessingStep.COMPRESS] = SystemClock.elapsedRealtime() - startArchiveTime

        ////// EXTRACT THUMBNAIL

        val startThumbnailTime = SystemClock.elapsedRealtime()
        // extractThumbnail scales and center-crops to fill 300x300, so a 3000x4000 bitmap keeps
        // its central square.
        val thumbnail = ThumbnailUtils.extractThumbnail(
            bitmapWithFixRotation,
            300,
            300
        )
        // Everything to recycle after success or after a later failure; entries may be the same
        // object.
        val processedBitmap =
            listOf(
                originalBitmap,
                bitmapWithFixRotation,
                bitmapWithFixRotationAndCrop,
                thumbnail
            )
        if (thumbnail.isEmptyBitmap()) {
            viewModelScope.launch {
                _errorStateFlow.emit(
                    ImageProcessingError("failed to extract the thumbnail", imageUid, imageCreationTime, file.path)
                )
            }
            closeImageProcessingImage(processedBitmap)
            imageProcessingStatusLd.postValue(ImageFileProcessing.Status.SDK_ERROR)
            updateImageProcess(file.path, ImageFileProcessing.Status.SDK_ERROR)
            handleDoneRequest()
            return
        }

        stats[ProcessingStep.THUMBNAIL] = SystemClock.elapsedRealtime() - startThumbnailTime

        ////////////FILE HELPER

        val fileNameOriginal = ImageFileNames.buildFilePath(
            filePrefix, imageCreationTime, "_ORIGINAL", imageUid,
            currentPosition.get()
        )
        // The three names differ only by suffix and share the prefix, creation time, uid and
        // current position.
        val fileNameCrop = ImageFileNames.buildFilePath(
            filePrefix, imageCreationTime, "_CROPPED", imageUid,
            currentPosition.get()
        )
        val fileNameThumbnail = ImageFileNames.buildFilePath(
            filePrefix, imageCreationTime, "_THUMBNAIL", imageUid,
            currentPosition.get()
        )
        // The ORIGINAL name receives the rotated bitmap, not the decoded one. HashMap iteration
        // leaves the write order unspecified.
        val mapOfBitmaps = HashMap<String, Bitmap?>().apply {
            put(fileNameOriginal, bitmapWithFixRotation)
            put(fileNameCrop, bitmapWithFixRotationAndCrop)
            put(fileNameThumbnail, thumbnail)
        }

        // When one write fails, files written before it stay on disk.
        if (!saveImages(mapOfBitmaps, imageQuality)) {
            viewModelScope.launch {
                _errorStateFlow.emit(
                    ImageProcessingError("failed to save the images", imageUid, imageCreationTime, file.path)
                )
            }
            closeImageProcessingImage(processedBitmap)
            imageProcessingStatusLd.postValue(ImageFileProcessing.Status.SDK_ERROR)
            updateImageProcess(file.path, ImageFileProcessing.Status.SDK_ERROR)
            handleDoneRequest()
            return
        }
        val startMetadataTime = SystemClock.elapsedRealtime()

        val captureType = BACK_LENS_FACING
        // Code stored as orientationDegrees: ROTATION_0 gives 0, ROTATION_90 gives 3, ROTATION_180
        // gives 2 and ROTATION_270 gives 1. The when is exhaustive without an else, so a new
        // ScreenRotation value will not compile until it is mapped here.
        val orientation = when (screenRotation) {
            ROTATION_0 -> 0
            ROTATION_90 -> 3
            ROTATION_180 -> 2
            ROTATION_270 -> 1
        }
        // Opens the JPEG just written and copies eight tags from the input EXIF, including an
        // orientation that may have been set to 1 above; saveAttributes rewrites the file. A tag
        // missing from the input is passed as null, which removes it.
        val originalFileExif = ExifInterface(fileNameOriginal).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, exif.getAttribute(ExifInterface.TAG_ORIENTATION))
            setAttribute(ExifInterface.TAG_MODEL, exif.getAttribute(ExifInterface.TAG_MODEL))
            setAttribute(ExifInterface.TAG_SUBJECT_LOCATION, exif.getAttribute(ExifInterface.TAG_SUBJECT_LOCATION))
            setAttribute(ExifInterface.TAG_IMAGE_LENGTH, exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH))
            setAttribute(ExifInterface.TAG_IMAGE_WIDTH, exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH))
            setAttribute(ExifInterface.TAG_BITS_PER_SAMPLE, exif.getAttribute(ExifInterface.TAG_BITS_PER_SAMPLE))
            setAttribute(ExifInterface.TAG_COMPRESSION, exif.getAttribute(ExifInterface.TAG_COMPRESSION))
            setAttribute(ExifInterface.TAG_FLASH, exif.getAttribute(ExifInterface.TAG_FLASH))
            saveAttributes()
        }

        // Device properties of the sensor manager at processing time, with the current overlap
        // percentages attached.
        val deviceInfo = sensorManager.cameraImageProperties()
        deviceInfo.peldaTixInfo =
            PeldaTixInfo(
                null,
                null,
                horizontalOverlapSizeInPercentage,
                verticalOverlapSizeInPercentage
            )

        // Pixel count from the input EXIF length times width. A missing length gives -1, and a
        // missing width alone gives minus the length, so either missing tag produces a negative
        // value that fails below. Example: 3000 and 4000 give 12000000.
        val imageSize = imageHeightAttribute?.toInt()?.times(
            imageWidthAttribute?.toInt() ?: -1
        ) ?: -1

        // The files are already written at this point, so the error also carries the cropped file
        // name.
        if (imageSize < 0) {
            viewModelScope.launch {
                _errorStateFlow.emit(
                    ImageProcessingError(
                        "failed to get the image's length",
                        imageUid,
                        imageCreationTime,
                        file.path,
                        fileNameCrop
                    )
                )
            }

            imageProcessingStatusLd.postValue(ImageFileProcessing.Status.SDK_ERROR)
            updateImageProcess(file.path, ImageFileProcessing.Status.SDK_ERROR)
            handleDoneRequest()
            return
        }

        // Built from the saved original's EXIF after the copy, so it reflects the tags as written.
        val imageProcessingInfo = ExifProperties(
            originalFileExif.collectExifAttributes(originalFileExif.getOrientationName()),
            orientationCodes(),
            originalFileExif.collectExifSummary(),
            null
        )

        val processingInfo = ProcessingInfo(
            cameraId = captureType,
            orientationDegrees = orientation,
            versionName = configuration.versionName,
            exifInfo = imageProcessingInfo
        )

        // An absent tag becomes an empty string.
        val focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) ?: ""

        // The position read here is the value before this image's increment further down.
        val imageInfo = ImageInfo(
            position = currentPosition.get(),
            compression = imageQuality.toString(),
            cameraImageProperties = deviceInfo,
            resolution = imageSize,
            timestamp = imageCreationTime,
            focalLength = focalLength,
            uid = imageUid,
            processingInfo = processingInfo
        )
        stats[ProcessingStep.METADATA] = SystemClock.elapsedRealtime() - startMetadataTime

        // Uses a positive imageCreationTime as is; otherwise it falls back to the saved original's
        // EXIF.
        val processingTime = processImageCreationTime(imageCreationTime, originalFileExif)

        // Alert current at the end of processing, whereas the angle was captured in processImage
        // at request time.
        val levelerAlertType = levelerAlert.value ?: LevelerAlertType.NONE

        // The raw EXIF text; it may be null.
        val dateTimeImageCaptured = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)

        val imageResource = ImageResource(
            originalImageFilePath = fileNameOriginal,
            croppedImageFilePath = fileNameCrop,
            thumbnailImageFilePath = fileNameThumbnail,
            imageInfo = imageInfo,
            processingTime = processingTime,
            orientation = screenRotation,
            levelerAngle = levelerAngleValue,
            levelerAlertType = levelerAlertType,
            imageType = imageType,
            imageCreationDate = dateTimeImageCaptured,
            posmTags = emptyList()
        )

        val endProcessTime = System.currentTimeMillis()
        // Duration in seconds: 2350 ms gives 2.35.
        sceneEventsFacade.iCameraEventsFacade.onImageProcessingCompleted(
            CameraEvent.ProcessingCompleted(
                imageUid,
                processingDuration = (endProcessTime.toDouble() - startProcessTime) / 1000.0
            )
        )

        // A retake keeps its position, so only snapshots make the next capture get the next index.
        if (state.value == CameraState.SNAPSHOT) {
            currentPosition.incrementAndGet()
        }
        // Launched on the main dispatcher because setValue is main-only.
        uiScope.launch {
            imageProcessingDataLd.value = Event(imageResource)
        }
        updateImageProcess(file.path, ImageFileProcessing.Status.PROCESSED_SDK)
        // Runs after the status update, so this image no longer counts as processing.
        handleDoneRequest()
        closeImageProcessingImage(processedBitmap)
    }

    /**
     * Preview path on the thumbnail thread. It takes a 100x100 thumbnail of the decoded bitmap,
     * rotates it the same way processImageAsync does, writes it with the _PREVIEW_THUMBNAIL suffix
     * and posts an ImageResource whose three paths all point to that file. It leaves processing
     * status, done handling and currentPosition untouched.
     */
    @AnyThread
    private fun processImageThumbnail(
        file: File,
        imageType: ImageType,
        screenRotation: ScreenRotation,
        filePrefix: String?,
        imageCreationTime: Long,
        imageUid: String,
        levelerAngleValue: Float
    ) {
        val exif = ExifInterface(file.path)
        val originalOrientationAttribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION)
        val originalBitmap =
            BitmapFactoryInstrumentation.decodeFile(file.path)
        // The thumbnail is cut before rotation. Because it is square, rotating it keeps it at
        // 100x100.
        val thumbnail = ThumbnailUtils.extractThumbnail(originalBitmap, 100, 100)
        val bitmapFixRotation = when (imageType) {
            ImageType.CAMERA_IMAGE -> {
                if (shouldRotateImage(originalOrientationAttribute)) {
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
                    thumbnail.rotateBitmap(screenRotation)
                } else {
                    // The preview's fixed size is passed as the length and width.
                    exif.writeOrientation(screenRotation, "100", "100")
                    thumbnail
                }
            }
            ImageType.GALLERY_IMAGE -> {
                if (isPickedImageRotated(exif)) {
                    rotateFromExif(exif, thumbnail).also {
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
                    }
                } else {
                    thumbnail
                }
            }
        }
        val fileNameThumbnail = ImageFileNames.buildFilePath(
            filePrefix,
            imageCreationTime,
            "_PREVIEW_THUMBNAIL",
            imageUid,
            currentPosition.get()
        )
        // The current time, unlike the creation-time fallback of the full path.
        val processingTime = System.currentTimeMillis()
        val imageHeightAttribute = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
        val imageWidthAttribute = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)
        val deviceInfo = sensorManager.cameraImageProperties()
        // Same length-times-width check as the full path, read from the input file's EXIF.
        val imageSize = imageHeightAttribute?.toInt()?.times(
            imageWidthAttribute?.toInt() ?: -1
        ) ?: -1

        if (imageSize < 0) {
            // This failure is reported through cameraProcessFacade; a save failure below goes
            // through _errorStateFlow.
            sceneFacade.cameraProcessFacade.onImageProcessingError(
                ImageProcessingError(
                    "failed to get the image's length",
                    imageUid,
                    imageCreationTime,
                    "",
                    file.path,
                    fileNameThumbnail
                )
            )
            return
        }

        val captureType = BACK_LENS_FACING
        // Same rotation-to-code mapping as the full path.
        val orientation = when (screenRotation) {
            ROTATION_0 -> 0
            ROTATION_90 -> 3
            ROTATION_180 -> 2
            ROTATION_270 -> 1
        }
        val mapOfBitmaps = HashMap<String, Bitmap?>().apply {
            put(fileNameThumbnail, bitmapFixRotation)
        }
        val imageQuality = (configuration.imageCompression * 100).toInt()
        val images = listOf(
            originalBitmap,
            bitmapFixRotation,
            thumbnail
        )

        if (!saveImages(mapOfBitmaps, imageQuality)) {
            viewModelScope.launch {
                _errorStateFlow.emit(
                    ImageProcessingError(
                        "failed to save the thumbnail",
                        imageUid,
                        imageCreationTime,
                        "",
                        file.path,
                        fileNameThumbnail
                    )
                )
            }
            closeImageProcessingImage(images)
            return
        }

        val imageProcessingInfo = ExifProperties(
            exif.collectExifAttributes(exif.getOrientationName()),
            orientationCodes(),
            exif.collectExifSummary(),
            null
        )

        val processingInfo = ProcessingInfo(
            cameraId = captureType,
            orientationDegrees = orientation,
            versionName = configuration.versionName,
            exifInfo = imageProcessingInfo
        )

        val focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) ?: ""

        val imageInfo = ImageInfo(
            position = currentPosition.get(),
            compression = imageQuality.toString(),
            cameraImageProperties = deviceInfo,
            resolution = imageSize,
            timestamp = imageCreationTime,
            focalLength = focalLength,
            uid = imageUid,
            processingInfo = processingInfo
        )

        val levelerAlertType = levelerAlert.value ?: LevelerAlertType.NONE

        val imageResource = ImageResource(
            originalImageFilePath = fileNameThumbnail,
            thumbnailImageFilePath = fileNameThumbnail,
            croppedImageFilePath = fileNameThumbnail,
            imageInfo = imageInfo,
            processingTime = processingTime,
            orientation = screenRotation,
            levelerAngle = levelerAngleValue,
            levelerAlertType = levelerAlertType,
            imageType = imageType,
            imageCreationDate = null,
            posmTags = emptyList()
        )
        // postValue because this runs on the thumbnail thread.
        thumbnailProcessingDataLd.postValue(Event(imageResource))
        closeImageProcessingImage(images)
    }

    /**
     * Writes each bitmap as a JPEG at the given quality, closing each stream through use. It
     * returns false at the first OutOfMemoryError or Exception, such as an unwritable path,
     * leaving earlier files in place. A null bitmap still opens its file and so leaves it empty.
     */
    private fun saveImages(mapOfBitmaps: HashMap<String, Bitmap?>, imageQuality: Int): Boolean {
        mapOfBitmaps.forEach { (fileName: String, bitmap: Bitmap?) ->
            try {
                FileOutputStream(fileName).use { fout ->
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, imageQuality, fout)
                }
            } catch (e: OutOfMemoryError) {
                e.message
                return false
            } catch (e: Exception) {
                e.message
                return false
            }
        }
        return true
    }

    /**
     * A cold flow: nothing is deleted until it is collected, and each collection repeats the
     * deletes. A DAO exception ends the flow with that error and without emitting.
     */
    internal fun clearScene(sceneUid: String) = flow {
        val probeDao: SnapshotProbeDao = snapshotProbeDao
        probeDao.deleteByScene(sceneUid)
        val taskDao: SnapshotTaskDao = snapshotTaskDao
        taskDao.delete(SceneTask(sceneUid))
        // return happycase
        emit(true)
    }

    /**
     * A cold flow that clears every table of the database from SceneSdkDB.create, then resets the
     * position to 0 and emits true.
     */
    internal fun clearAll(): Flow<Any> {
        return flow {
            SceneSdkDB.create(SceneSDK.appContext).clearAllTables()
            currentPosition.set(0)
            // return happycase
            emit(true)
        }
    }

    /**
     * The reference rotation for mismatch checks. setFirstSnapshotRotation keeps only the first
     * value it gets, while setRotationState overwrites it, even with null.
     */
    private var firstSnapshotRotation: ScreenRotation? = null

    /**
     * Compares the rotationState of the current rotation with that of the first snapshot; with no
     * first snapshot there is no mismatch. It uses setValue, so it must run on the main thread.
     */
    internal fun computeMismatchOrientation() {
        if (firstSnapshotRotation != null) {
            val mismatched =
                currentScreenRotationLd.value!!.rotationState != firstSnapshotRotation!!.rotationState
            orientationMismatch.value = mismatched
        } else {
            orientationMismatch.value = false
        }
    }

    fun captureImage() {
        // Posted, so it may be called from any thread.
        cameraOperations.postValue(CameraOperation.CAPTURE)
    }

    fun insertSnapShotProbe(snapshotProbe: SnapshotProbe) {
        // Runs in viewModelScope, so an insert that has not started yet is dropped when the
        // ViewModel is cleared.
        viewModelScope.launch {
            snapshotProbeDao.insert(snapshotProbe)
        }
    }

    /**
     * Returns true at once unless both posm flags are set. Otherwise it loads the scene's probes
     * once on IO, sums their posmTags and calls back on main with true only if the sum is above 0.
     * Example: probes with 0, 2 and 1 tags give 3, so true.
     */
    fun checkPosmStatus(completion: (Boolean) -> Unit) {
        if (posmConfig.isPosmEnabled && posmConfig.shouldShowPosmEmptyAlert) {
            viewModelScope.launch {
                val images = ArrayList<SnapshotProbe>()
                withContext(Dispatchers.IO) {
                    images.addAll(snapshotProbeDao.observeByScene(sceneUid).first())
                }
                var countPosmImages = 0
                images.map { probe -> probe.posmTags.size }.forEach { count ->
                    countPosmImages += count
                }
                withContext(Dispatchers.Main) {
                    completion.invoke(countPosmImages > 0)
                }
            }
        } else {
            completion.invoke(true)
        }
    }

    /**
     * retakeData must be set by requestRetake first; otherwise reading it throws inside the
     * coroutine. The count is re-posted unchanged so observers refresh.
     */
    internal fun deleteRetakenImage(sceneIndex: Long, startTimestamp: Long) {
        viewModelScope.launch {
            snapshotProbeDao.deleteByImage(retakeData.imageUid)

            cameraFileManager.deleteImages(sceneIndex, startTimestamp)

            _numberOfImages.value?.let {
                _numberOfImages.postValue(it)
            }
        }
    }

    /**
     * True when more than two tasks are waiting, or when one is running and at least one is
     * waiting. Examples: running 1 with queue 1 gives true; running 0 with queue 2 gives false;
     * queue 3 gives true. The counts are read when the coroutine runs on main, not at call time.
     */
    private fun setProbesProcessingState() {
        uiScope.launch {
            heavyProbesProcessing.value =
                executor.queue.size > 2 || (executor.activeCount > 0 && executor.queue.size > 0)
        }
    }

    /**
     * Only when no done request is pending does it tell the file manager that this image is
     * complete, passing the capture time as text.
     */
    fun errorImageProcessDone(imageUid: String, captureTime: Long) {
        if (!isDoneRequestPending.get()) {
            cameraFileManager.completeProcessing(imageUid, captureTime.toString())
        }
    }

    fun getArDataCollectionSettings(): ArDataCollectionSettings? {
        return this.arDataCollectionSettings
    }

    fun getCameraEngine(): MutableLiveData<CameraEngine> {
        return this.cameraEngine
    }

    fun getCameraOperations(): MutableLiveData<CameraOperation> {
        return this.cameraOperations
    }

    fun getCanDisplayDone(): ObservableBoolean {
        return this.canDisplayDone
    }

    fun getCanDisplayThumbnail(): MutableLiveData<Boolean> {
        return this.canDisplayThumbnail
    }

    fun getCanEditImages(): Boolean {
        return this.canEditImages
    }

    internal fun getCanUpdateOverlaps(): MediatorLiveData<Boolean> {
        return this.canUpdateOverlaps
    }

    fun getCancelButtonEnabled(): LiveData<Boolean> {
        return this._cancelButtonEnabled
    }

    fun getClickableDoneButton(): LiveData<Boolean> {
        return this._clickableDoneButton
    }

    internal fun getConfiguration(): CameraConfig {
        return this.configuration
    }

    /**
     * Returns the live counter, so a caller can change the position directly.
     */
    fun getCurrentPosition(): AtomicInteger {
        return this.currentPosition
    }

    fun getCurrentScreenRotationLd(): MutableLiveData<ScreenRotation> {
        return this.currentScreenRotationLd
    }

    fun getDisplayedPreviousBottomImagePath(): MediatorLiveData<String> {
        return this.displayedPreviousBottomImagePath
    }

    fun getDisplayedPreviousLeftImagePath(): MediatorLiveData<String> {
        return this.displayedPreviousLeftImagePath
    }

    fun getDisplayedPreviousRightImagePath(): MediatorLiveData<String> {
        return this.displayedPreviousRightImagePath
    }

    fun getDisplayedPreviousTopImagePath(): MediatorLiveData<String> {
        return this.displayedPreviousTopImagePath
    }

    fun getEnableUploadImages(): LiveData<Boolean> {
        return this._enableUploadImages
    }

    fun getFlashModeLd(): MutableLiveData<FlashMode> {
        return this.flashModeLd
    }

    fun getHeavyProbesProcessing(): MutableLiveData<Boolean> {
        return this.heavyProbesProcessing
    }

    fun getHorizontalOverlapSizeInPercentage(): Float? {
        return this.horizontalOverlapSizeInPercentage
    }

    /**
     * Always 1.0, whatever CROP_LEVEL holds.
     */
    fun getImageCropPercentage(): Float {
        return 1.0f
    }

    fun getImageProcessingDataLd(): MutableLiveData<Event<ImageResource>> {
        return this.imageProcessingDataLd
    }

    fun getImageProcessingStatusLd(): MutableLiveData<ImageFileProcessing.Status> {
        return this.imageProcessingStatusLd
    }

    fun getImageViewerCustomIcon(): Int {
        return this.imageViewerCustomIcon
    }

    fun getLastImageCaptured(): ObservableField<String> {
        return this.lastImageCaptured
    }

    fun getLevelerAlert(): MediatorLiveData<LevelerAlertType> {
        return this.levelerAlert
    }

    fun getLevelerAngle(): MediatorLiveData<Float> {
        return this.levelerAngle
    }

    internal fun getLevelerAngleAnchor(): Float? {
        return this.levelerAngleAnchor
    }

    fun getNumberOfImages(): LiveData<Int> {
        return this._numberOfImages
    }

    fun getOneImageProcessedEnabled(): LiveData<Boolean> {
        return this._allowOnlyOneImageProcessing
    }

    fun getOrientationDegrees(): MutableLiveData<Int> {
        return this.orientationDegrees
    }

    fun getOrientationMismatch(): MutableLiveData<Boolean> {
        return this.orientationMismatch
    }

    fun getPosmConfig(): PosmConfig {
        return this.posmConfig
    }

    fun getPeldaTixOverlapOpacity(): ObservableFloat {
        return this.peldaTixOverlapOpacity
    }

    @JvmName("sceneUidValue") // the property's accessor has the plain JVM name
    internal fun getSceneUid(): String {
        return this.sceneUid
    }

    fun getSdkImageProcessingDone(): LiveData<Boolean> {
        return this.sdkImageProcessingDone
    }

    fun getSensorEventsResult(): MediatorLiveData<SensorEventResult> {
        return this.sensorEventsResult
    }

    internal fun getSensorManager(): DeviceSensorManager {
        return this.sensorManager
    }

    internal fun getShouldWaitForProcessValidation(): MutableLiveData<Boolean> {
        return this.shouldWaitForProcessValidation
    }

    fun getShowSettingsWheelView(): Boolean {
        return this.showSettingsWheelView
    }

    internal fun getState(): MutableLiveData<CameraState> {
        return this.state
    }

    fun getSystemImageProcessingDone(): LiveData<Boolean> {
        return this.systemImageProcessingDone
    }

    @JvmName("tagValue") // the property's accessor has the plain JVM name
    internal fun getTAG(): String {
        return this.TAG
    }

    fun getTextTitle(): String {
        return this.textTitle
    }

    fun getTextTitleObservable(): ObservableField<String> {
        return this.textTitleObservable
    }

    fun getThumbnailEnabled(): LiveData<Boolean> {
        return this._thumbnailEnabled
    }

    fun getThumbnailProcessingDataLd(): MutableLiveData<Event<ImageResource>> {
        return this.thumbnailProcessingDataLd
    }

    fun getThumbnailUserDefinedVisibility(): MutableLiveData<Boolean> {
        return this.thumbnailUserDefinedVisibility
    }

    fun getVerticalOverlapSizeInPercentage(): Float? {
        return this.verticalOverlapSizeInPercentage
    }

    /**
     * Remembers if the permission was requested.
     */
    internal fun getWasPermissionRequested(): MutableLiveData<Boolean> {
        return this.wasPermissionRequested
    }

    fun get_openImageViewer(): SharedFlow<Pair<Boolean, Boolean>> {
        return this._openImageViewer
    }

    /**
     * Starts collecting the error state flow on the main dispatcher.
     */
    fun initErrorObserver() {
        // A StateFlow collection never completes on its own, so each call adds another collector
        // that lasts until viewModelScope is cancelled.
        viewModelScope.launch(Dispatchers.Main) {
            errorStateFlow.collect {
            }
        }
    }

    /**
     * Acts only after requestRetake has set retakeData. It returns to SNAPSHOT and gives the new
     * image the retaken image's timestamp and position, so it takes that image's place.
     */
    internal fun handleRetake(imageResource: ImageResource) {
        if (::retakeData.isInitialized) {
            resetToDefaultState()
            imageResource.imageInfo.timestamp = retakeData.timestamp
            imageResource.imageInfo.position = retakeData.position
        }
    }

    fun handleSnapshotImageResource(imageResource: ImageResource){
        // Clears the overlap info on the given resource.
        imageResource.imageInfo.peldaTixInfo = null
    }

    fun isCameraConfigured(): MutableLiveData<Boolean> {
        return this.isCameraConfigured
    }

    /**
     * Whether the coaching flow has finished.
     */
    fun isCoachingFinished(): MutableLiveData<Boolean> {
        return this.isCoachingFinished
    }

    fun isDoneRequestPending(): ObservableBoolean {
        return this.isDoneRequestPending
    }

    /** True while a done request waits for images still being processed. */
    fun isProcessing(): Boolean = isDoneRequestPending.get()

    fun isFlashEnabled(): MutableLiveData<Boolean> {
        return this.isFlashEnabled
    }

    fun isLevelerEnabled(): Boolean {
        return this.isLevelerEnabled
    }

    fun isManualExpousreClicked(): ObservableBoolean {
        return this.isManualExpousreClicked
    }

    fun isMotionDetectionEnabled(): Boolean {
        return this.isMotionDetectionEnabled
    }

    /**
     * Restores the current position from the stored probes of the scene, then observes them.
     */
    fun observingImagesFiles(){
        // Seeds the position from the stored probe count, using 0 when the count is null, before
        // collecting; the next capture therefore continues after the existing images. The
        // collection runs until the ViewModel is cleared, and each call starts another one.
        viewModelScope.launch {
            currentPosition.set(snapshotProbeDao.countByScene(sceneUid) ?: 0)
            snapshotProbeDao.observeByScene(sceneUid).collect(CapturedImagesCollector(this@CameraViewModel))
        }}

    /**
     * Both the main executor and the thumbnail executor are shut down here.
     */
    override fun onCleared() {
        // shutdown accepts no new tasks but still runs the ones already queued.
        super.onCleared()
        executor.shutdown()
        thumbnailExecutor.shutdown()
        viewModelJob.cancel()
        accelerometerJob?.cancel()
        previousImagesToProcess.cancel()
    }

    fun onFlashClicked(view: View) {
        // OFF becomes AUTO and any other mode becomes OFF; the facade is notified of the new mode.
        val mode =
            if (flashModeLd.value == FlashMode.OFF) FlashMode.AUTO else FlashMode.OFF
        flashModeLd.value = mode
        sceneFacade.sceneViewFacade.onFlashPressed(mode)
    }

    internal fun onImageDeleted(imageUid: String) {
        // Never lets the counter go below 0: at 0 it stays 0.
        if (currentPosition.get() > 0) {
            currentPosition.decrementAndGet()
        }
    }

    /**
     * ObservableField notifies only when its value changes, so setting the same path again would
     * not notify; setting an empty value in between forces two notifications.
     */
    fun onThumbnailFileRefresh() {
        val current = lastImageCaptured.get()
        if (current != null) {
            lastImageCaptured.set("")
            lastImageCaptured.set(current)
        }
    }

    /**
     * Entry point for a captured or picked file. It snapshots the leveler angle, refreshes the
     * heavy-processing flag, and queues full processing and the preview thumbnail on separate
     * threads that read the same file; nothing orders the two results. With the default
     * captureTime of 0, the creation time falls back to EXIF or the current time.
     */
    fun processImage(
        file: File,
        screenRotation: ScreenRotation,
        filePrefix: String? = null,
        imageUid: String,
        captureTime: Long = 0L,
        imageType: ImageType = ImageType.CAMERA_IMAGE,
        arData: ArData? = null
    ) {
        // Captured at request time, so the stored angle matches the moment of capture rather than
        // the moment processing runs.
        val levelerAngleValue = levelerAngle.value ?: 0.0f

        setProbesProcessingState()

        executor.execute {
            processImageAsync(
                imageUid,
                file = file,
                captureTime,
                imageType,
                screenRotation,
                filePrefix,
                levelerAngleValue
            )
        }

        thumbnailExecutor.execute {
            processImageThumbnail(file, imageType, screenRotation, filePrefix, captureTime, imageUid, levelerAngleValue)
        }
    }

    fun processedImagesCount(): Int {
        return cameraFileManager.processedImagesCount()
    }

    /**
     * The branch depends on declaration order, so reordering the CameraOperation enum changes
     * behaviour. Ordinals not listed are ignored. The direct branch uses setValue and must run on
     * main.
     */
    fun requestCameraOperation(operation: CameraOperation) {
        // operations at ordinals 1, 2 and 5 are passed on, ordinal 3 goes through the done request handling
        when (operation.ordinal) {
            1, 2, 5 -> {
                cameraOperations.value = operation
            }

            3 -> {
                // A second done request after DONE has no effect.
                if (cameraOperations.value != CameraOperation.DONE) {
                    isDoneRequestPending.set(true)
                    handleDoneRequest()
                }
            }
        }
    }

    fun setPreviousLeftImagePath(imagePath: String?) {
        // A null path clears whichever displayed slot shows this neighbour.
        previousLeftImagePath.postValue(imagePath)
    }

    fun setPreviousRightImagePath(imagePath: String?) {
        previousRightImagePath.postValue(imagePath)
    }

    fun setPreviousTopImagePath(imagePath: String?) {
        previousTopImagePath.postValue(imagePath)
    }

    fun setPreviousBottomImagePath(imagePath: String?) {
        previousBottomImagePath.postValue(imagePath)
    }

    fun setArDataCollectionSettings(arDataCollectionSettings: ArDataCollectionSettings?) {
        this.arDataCollectionSettings = arDataCollectionSettings
    }

    fun setCameraEngine(cameraEngine: MutableLiveData<CameraEngine>) {
        this.cameraEngine = cameraEngine
    }

    /**
     * Looks the probe up by uid. If it is found, it stores the probe's position, time and uid as
     * retakeData, switches to RETAKE and hides the done button; an unknown uid only logs.
     */
    fun requestRetake(imageUid: String) {
        viewModelScope.launch {
            val imageObject = snapshotProbeDao.getByImage(imageUid)

            imageObject?.let {
                retakeData = RetakeData(imageObject.position, imageObject.timeStamp, imageObject.imageUid)
                this@CameraViewModel.state.value = CameraState.RETAKE
                setCanDisplayDoneButton(false)
            } ?: run {
                Log.e(
                    TAG,
                    "Unable to retake, Invalid imageUid!"
                )
            }
        }
    }

    /**
     * Returns to SNAPSHOT and shows the done button again, subject to the processed-image check.
     */
    internal fun resetToDefaultState() {
        this@CameraViewModel.state.value = CameraState.SNAPSHOT
        setCanDisplayDoneButton(true)
    }

    /**
     * Example: true with 0 processed images gives false; true with 3 gives true.
     */
    fun setCanDisplayDoneButton(canDisplayDoneButton: Boolean) {
        this.canDisplayDone.set(processedImagesCount() != 0 && canDisplayDoneButton)
    }

    fun setCanEditImages(canEditImages: Boolean) {
        this.canEditImages = canEditImages
    }

    internal fun setCancelButtonEnabled(isClickable: Boolean = true) {
        _cancelButtonEnabled.value = isClickable
    }

    /**
     * Unlike setConfiguration, it also publishes enableImagePicker, which needs the main thread.
     */
    internal fun updateCameraConfig(cameraConfig: CameraConfig) {
        this.configuration = cameraConfig
        _enableUploadImages.value = cameraConfig.enableImagePicker
    }

    internal fun setConfiguration(configuration: CameraConfig) {
        this.configuration = configuration
    }

    internal fun setDoneButtonEnabled(isClickable: Boolean = true) {
        _clickableDoneButton.value = isClickable
    }

    fun setDoneRequestPending(isDoneRequestPending: ObservableBoolean) {
        // handleDoneRequest and isProcessing read whichever object is set last.
        this.isDoneRequestPending = isDoneRequestPending
    }

    fun setFirstSnapshotRotation(screenRotation: ScreenRotation) {
        // The first call wins; later calls keep the rotation already stored.
        if (firstSnapshotRotation == null) {
            firstSnapshotRotation = screenRotation
        }
    }

    fun setFlashEnabled(isFlashEnabled: MutableLiveData<Boolean>) {
        this.isFlashEnabled = isFlashEnabled
    }

    /**
     * Any mode other than OFF, including null, counts as on. The value is written to preferences
     * and reported through onSettingsUpdated.
     */
    internal fun setFlashEnabled(flashMode: FlashMode?) {
        val isFlashEnabled =
            if (flashMode == FlashMode.OFF) false else true

        with(CameraPreferences()) {
            flashOn = isFlashEnabled
            sceneEventsFacade.iCameraEventsFacade.onSettingsUpdated(
                CameraEvent.SettingsUpdated(
                    key = SettingKey.FLASH,
                    value = CameraPreferences().flashOn
                )
            )
        }
    }

    fun setHorizontalOverlapSizeInPercentage(horizontalOverlapSizeInPercentage: Float?) {
        this.horizontalOverlapSizeInPercentage = horizontalOverlapSizeInPercentage
    }

    fun setImageViewerCustomIcon(imageViewerCustomIcon: Int) {
        this.imageViewerCustomIcon = imageViewerCustomIcon
    }

    fun setImageViewerOptionalButton(@DrawableRes iconResource: Int){
        // Writes the same field as setImageViewerCustomIcon.
        imageViewerCustomIcon = iconResource
    }

    internal fun setLevelerAngleAnchor(levelerAngleAnchor: Float?) {
        this.levelerAngleAnchor = levelerAngleAnchor
    }

    fun setLevelerEnabled(isLevelerEnabled: Boolean) {
        this.isLevelerEnabled = isLevelerEnabled
    }

    fun setManualExpousreClicked(isManualExpousreClicked: ObservableBoolean) {
        this.isManualExpousreClicked = isManualExpousreClicked
    }

    fun setMotionDetectionEnabled(isMotionDetectionEnabled: Boolean) {
        this.isMotionDetectionEnabled = isMotionDetectionEnabled
    }

    internal fun setOneImageProcessed(state: Boolean) {
        _allowOnlyOneImageProcessing.value = state
    }

    fun setPosmConfig(posmConfig: PosmConfig) {
        this.posmConfig = posmConfig
    }

    /**
     * Uses the locked image orientation as the first snapshot rotation and recomputes the mismatch
     */
    internal fun setRotationState() {
        // With no lock, the mismatch clears and firstSnapshotRotation becomes null; with a lock,
        // the lock becomes the reference and the mismatch is recomputed against the current
        // rotation.
        if (lockImageOrientation == null) {
            orientationMismatch.value = false
        }
        firstSnapshotRotation = lockImageOrientation
        if (firstSnapshotRotation != null) {
            computeMismatchOrientation()
        }
    }

    @JvmName("updateSceneUid") // the property's accessor has the plain JVM name
    internal fun setSceneUid(sceneUid: String) {
        this.sceneUid = sceneUid
    }

    internal fun setShouldWaitForProcessValidation(shouldWaitForProcessValidation: MutableLiveData<Boolean>) {
        // canUpdateOverlaps() reads the new instance, while the mediator stays attached to the
        // instance wired in init.
        this.shouldWaitForProcessValidation = shouldWaitForProcessValidation
    }

    fun setShowSettingsWheelView(showSettingsWheelView: Boolean) {
        this.showSettingsWheelView = showSettingsWheelView
    }

    internal fun setState(state: MutableLiveData<CameraState>) {
        // canUpdateOverlaps keeps observing the instance wired in init, not the replacement.
        this.state = state
    }

    fun setTextTitle(textTitle: String) {
        this.textTitle = textTitle
    }

    internal fun setThumbnailEnabled(isEnabled: Boolean = true) {
        _thumbnailEnabled.value = isEnabled
    }

    fun setVerticalOverlapSizeInPercentage(verticalOverlapSizeInPercentage: Float?) {
        this.verticalOverlapSizeInPercentage = verticalOverlapSizeInPercentage
    }

    /**
     * Starts the sensor manager, then attaches the sources: blur and leveler only if enabled,
     * orientation mismatch always, and accelerometer sampling only for SENSOR_DELAY_UI.
     * stopListening must run before this is called again, because re-adding a mediator source with
     * a new lambda throws.
     */
    fun startSensorListener() {
        sensorManager.start(SceneSDK.appContext)
        verticalSensor = sensorManager.verticalSensor

        if (isMotionDetectionEnabled) {
            addMotionDetectionSource()
        }

        if (isLevelerEnabled) {
            addLevelerSource()
        }

        sensorEventsResult.addSource(orientationMismatch) {
            onSensorEvent()
        }

        if (verticalSensor?.sensorDelay() == SensorManager.SENSOR_DELAY_UI) {
            addAccelerometerSource()
        }
    }

    /**
     * Removing sources leaves the last value of sensorEventsResult in place, so the last result
     * stays visible until the sources are attached again.
     */
    fun stopListening() {
        sensorManager.stop()
        accelerometerJob?.cancel()
        sensorEventsResult.removeSource(orientationMismatch)
        if (isMotionDetectionEnabled) {
            removeMotionDetectionSource()
        }

        removeLevelerSource()
    }

    /**
     * Forces the result to NORMAL, a value onSensorEvent never produces; the next sensor event
     * replaces it.
     */
    private fun updateBlurPreventionConfig(
        isBlurPreventionEnabled: Boolean,
        preferences: CameraPreferences
    ) {
        isMotionDetectionEnabled = isBlurPreventionEnabled
        preferences.blurPreventionOn = isBlurPreventionEnabled
        if (isMotionDetectionEnabled) {
            addMotionDetectionSource()
        } else {
            removeMotionDetectionSource()
        }
        sensorEventsResult.value = SensorEventResult.NORMAL
    }

    /**
     *     if feature flag is different to current.
     *     update value and post feature enabled/disabled state to sdk client.
     */
    fun updateBlurPreventionSettings(isBlurPreventionEnabled: Boolean) {
        // Only a real change proceeds. The reported value is read back from preferences after the
        // write.
        if (isMotionDetectionEnabled != isBlurPreventionEnabled) {
            val preferences = CameraPreferences()
            updateBlurPreventionConfig(
                isBlurPreventionEnabled,
                preferences
            )
            sceneEventsFacade.iCameraEventsFacade.onSettingsUpdated(
                CameraEvent.SettingsUpdated(
                    key = SettingKey.BLUR_PREVENTION,
                    value = preferences.blurPreventionFeatureEnabled()
                )
            )
        }
    }

    /**
     * let's init all camera settings with correct value.
     */
    internal fun updateCameraSettings(cameraSettings: CameraSettings) {
        // Order matters: the support flags are written before the feature-enabled values are read,
        // and unsupported features are then forced off, which removes their sources and resets the
        // result. Flash is OFF when flash is unsupported or the stored flashOn is false, and AUTO
        // otherwise. Uses setValue, so it needs the main thread.
        val preferences = CameraPreferences()

        with(preferences) {
            levelerSupported = cameraSettings.isLevelerSupported
            isLevelerEnabled = levelerFeatureEnabled()
            if (!cameraSettings.isLevelerSupported) {
                updateLevelerConfig(cameraSettings.isLevelerSupported, preferences)
            }
            blurPreventionSupported = cameraSettings.isBlurPreventionSupported
            isMotionDetectionEnabled = blurPreventionFeatureEnabled()
            if (!cameraSettings.isBlurPreventionSupported) {
                updateBlurPreventionConfig(
                    cameraSettings.isBlurPreventionSupported,
                    preferences
                )
            }
            // Reads whichever configuration is current, so updateCameraConfig should come first to
            // take effect here.
            _enableUploadImages.value = configuration.enableImagePicker
            isFlashEnabled.value = cameraSettings.flashSupported
            flashModeLd.value =
                if (isFlashEnabled.value == false || flashOn == false) FlashMode.OFF else FlashMode.AUTO
            // Shown if any feature is supported: leveler, blur prevention, or a peldaTixStatus
            // whose name is not OFF.
            showSettingsWheelView = cameraSettings.isBlurPreventionSupported ||
                    cameraSettings.isLevelerSupported ||
                    cameraSettings.peldaTixStatus.name != "OFF"

            updatePeldaTixOverlapOpacity(overlapOpacity())
        }
    }

    fun updateFlashMode(flashMode: FlashMode) {
        // Updates the UI mode, then persists and reports it.
        flashModeLd.value = flashMode
        setFlashEnabled(flashMode)
    }

    /**
     * Mirrors updateBlurPreventionConfig for the leveler, including the NORMAL reset.
     */
    private fun updateLevelerConfig(
        isLevelerFeatureEnabled: Boolean,
        preferences: CameraPreferences
    ) {
        isLevelerEnabled = isLevelerFeatureEnabled
        preferences.levelerOn = isLevelerFeatureEnabled
        if (isLevelerEnabled) {
            addLevelerSource()
        } else {
            removeLevelerSource()
        }
        sensorEventsResult.value = SensorEventResult.NORMAL
    }

    fun updateLevelerSettings(isLevelerFeatureEnabled: Boolean) {
        // Only a real change proceeds; the reported value is read back from preferences.
        if (isLevelerEnabled != isLevelerFeatureEnabled) {
            val preferences = CameraPreferences()
            updateLevelerConfig(isLevelerFeatureEnabled, preferences)
            sceneEventsFacade.iCameraEventsFacade.onSettingsUpdated(
                CameraEvent.SettingsUpdated(
                    key = SettingKey.LEVELER,
                    value = preferences.levelerFeatureEnabled()
                )
            )
        }
    }

    internal fun updatePosmConfig(posmConfig: PosmConfig) {
        this.posmConfig = posmConfig
    }

    fun updatePeldaTixOverlapOpacity(
        overlayOpacity: Float,
    ) {
        peldaTixOverlapOpacity.set(overlayOpacity)
    }

    /**
     * True only when the file manager has no images processing and none waiting; the status
     * argument only triggers the recomputation.
     */
    private fun sdkImageProcessingDone(imageProcessingDone: ImageFileProcessing.Status?): Boolean =
        !(cameraFileManager.processingImagesCount() > 0 || cameraFileManager.waitingImagesCount() > 0)

    /**
     * Keys of the per-image timing map. Declaration order differs from execution order, which is
     * decode, rotation, crop, compress, thumbnail, metadata.
     */
    enum class ProcessingStep {
        BUFFER_TO_DATA,
        COMPRESS,
        CROP,
        FIX_ROTATION,
        THUMBNAIL,
        METADATA
    }

}
