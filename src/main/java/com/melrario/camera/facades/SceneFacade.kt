/*
 * Groups the SDK's outward entry points: three lateinit facade fields for callers'
 * implementations, registration of the camera view model in ViewModelHolder, and companion
 * functions that open the two image viewer activities from the application context. Each viewer
 * gets its setup as intent extras, but its callbacks go through static fields on the activity
 * class, which are set before startActivity is called. The nested interfaces declare the callbacks
 * for camera process, scene view, settings and POSM tag events, and AvailabilityCheck decides
 * availability by trying a list of checks.
 */
package com.melrario.camera.facades

import android.content.Intent
import android.graphics.PointF
import androidx.annotation.Keep
import com.otaliastudios.cameraview.controls.Flash as FlashMode
import app.alert.RevokeAllImagesAlertContent as SkOverlay
import com.melrario.camera.SceneSDK
import com.melrario.camera.configuration.CameraConfig
import com.melrario.camera.configuration.CameraSettings
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.delegate.ImageResource
import com.melrario.camera.imageviewer.ImageViewerActivity
import com.melrario.camera.peldatix.PuzzleImageViewerActivity
import com.melrario.camera.peldatix.PeldaTixStatus
import com.melrario.camera.sensorManager.ScreenRotation
import com.melrario.camera.ui.CameraViewModel
import viewmodel.ViewModelHolder
import imageprocess.ImageProcessErrorData
import com.melrario.camera.delegate.ImageResource as LocationFlagKeys
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import orientation2.FileSystemCheck
import orientation2.SdkAvailabilityCheck

@Keep
class SceneFacade {

    internal lateinit var cameraProcessFacade: CameraProcessFacade
    internal lateinit var sceneViewFacade: SceneViewFacade
    internal lateinit var posm: PosmViewFacade
    /**
     * The isInitialized guard makes this return null when posm was never assigned. Reading
     * cameraProcessFacade or sceneViewFacade before assignment throws instead.
     */
    internal val posmViewFacade: PosmViewFacade?
        get() = if (isPosmFacadeInitialized()) posm else null
    private fun isPosmFacadeInitialized(): Boolean = ::posm.isInitialized

    // Only a weak reference is kept so the view model can be collected.
    internal fun registerViewModel(registeredCameraViewModel: CameraViewModel) {
        ViewModelHolder.cameraViewModelReference = WeakReference(registeredCameraViewModel)
    }

    internal fun unregisterViewModel() {
        // An empty weak reference replaces the registered one, so any get() on the holder's
        // reference now returns null.
        ViewModelHolder.cameraViewModelReference = WeakReference(null)
    }

    @Keep
    companion object {
        /**
         * This lives in the companion object, so the last onDelete stays reachable as long as the
         * class is loaded.
         */
        private var deleteCallbackHolder: ((String) -> Unit)? = null

        /**
         * Opens the puzzle viewer in review_task mode. Its only callback is the all-images-deleted
         * lambda.
         */
        fun openCustomPeldaTixImageViewer(
            imageList: ArrayList<LocationFlagKeys>,
            rowCount: Int? = -1,
            sceneUid: String,
            onAllImagesDeleted: () -> Unit,
            revokeAllImagesAlertContent: SkOverlay? = null,
            posmConfig: PosmConfig = PosmConfig()
        ) {

            val intent =
                Intent(SceneSDK.appContext, PuzzleImageViewerActivity::class.java).apply {
                    putExtra("is_custom_image_viewer_key", true)
                    putExtra("mode_key", "review_task")
                    // The stored row count is one above the argument: the default -1 becomes 0, 2
                    // becomes 3, and null stays null.
                    putExtra("row_count_key", rowCount?.let { rowCount + 1 })
                    putExtra("alert_dialog_customized_content", revokeAllImagesAlertContent)
                    putExtra("scene_id_key", sceneUid)
                    putExtra("posm_configuration", posmConfig)
                    putParcelableArrayListExtra("custom_image_viewer_imaages_key", imageList)
                    // The application context is not an Activity, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            // This is assigned before startActivity, so the activity finds it once it is created.
            // Opening another puzzle viewer overwrites it.
            PuzzleImageViewerActivity.onAllImagesDeletedCallback = onAllImagesDeleted
            SceneSDK.appContext.startActivity(intent)
        }

        /**
         * Unlike the puzzle viewer, this viewer takes a start position (default 0) and an edit
         * flag. Its delete callback receives a String, and by default it does nothing.
         */
        fun openCustomImageViewer(
            imageList: ArrayList<LocationFlagKeys>,
            canDeleteImages: Boolean,
            showImageRoller: Boolean,
            startPosition: Int = 0,
            sceneUid: String,
            onDelete: (String) -> Unit = {},
            posmConfig: PosmConfig = PosmConfig()
        ) {
            val intent =
                Intent(SceneSDK.appContext, ImageViewerActivity::class.java).apply {
                    putExtra("show_image_roller_key", showImageRoller)
                    putExtra("can_edit_key", canDeleteImages)
                    putExtra("image_viewer_position_key", startPosition)
                    putExtra("is_custom_image_viewer_key", true)
                    putExtra("scene_id_key", sceneUid)
                    putExtra("posm_configuration", posmConfig)
                    putParcelableArrayListExtra("custom_image_viewer_imaages_key", imageList)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            // Also held strongly here, so the soft reference is not cleared under memory pressure;
            // a later call replaces the earlier callback.
            deleteCallbackHolder = onDelete
            ImageViewerActivity.onDeleteCallback = SoftReference(onDelete)
            SceneSDK.appContext.startActivity(intent)
        }

    }

    /**
     * Methods marked CallSuper ask overriding code to call the super implementation, and lint
     * reports overrides that do not.
     */
    @Keep
    interface CameraSettingsFacade {

        fun updatePeldaTixStatusSettings(peldaTixStatus: PeldaTixStatus)

        @androidx.annotation.CallSuper
        fun updateLevelerSettings(isLevelerEnabled: Boolean)

        @androidx.annotation.CallSuper
        fun isLevelerSensorEnabled(): Boolean

        @androidx.annotation.CallSuper
        fun updateBlurPreventionSettings(isBlurPreventionEnabled: Boolean)

        @androidx.annotation.CallSuper
        fun updateFlashMode(flashMode: FlashMode)

        object AvailabilityCheck {

            // True as soon as any of the checks supports the current context.
            @androidx.annotation.CallSuper
            @JvmStatic
            fun isAvailable(): Boolean {
                val context = SceneSDK.appContext.applicationContext
                // A new check of each kind is made on every call, and they run in list order.
                // FileSystemCheck runs only when SdkAvailabilityCheck reports false, and false is
                // returned when neither does.
                val checksList = listOf(SdkAvailabilityCheck(), FileSystemCheck())
                checksList.forEach { check ->
                    if (check.isSensorAvailable(context))
                        return true
                }
                return false
            }
        }
    }

    /**
     * Every callback names the image by uid and passes tag positions as PointF. Moves give both
     * the old and the new point, and onPosmTagClosed gets both the initial tags and the canceled
     * tags.
     */
    @Keep
    interface PosmViewFacade {

        fun onPosmTagOpened(imageUid: String, posmTags: List<PointF>)

        fun onPosmTagMoved(imageUid: String, oldLocation: PointF, newLocation: PointF)

        fun onPosmTagAdded(imageUid: String, location: PointF)

        fun onPosmTagRemoved(imageUid: String, location: PointF)

        fun onPosmTagCompleted(imageUid: String, posmTags: List<PointF>)

        fun onPosmTagCanceled(imageUid: String, canceledTags: List<PointF>)

        fun onPosmTagClosed(imageUid: String, initialPosmTags: List<PointF>, canceledPosmTags: List<PointF>)

    }

    /**
     * This covers the capture lifecycle: initCameraProcess receives the scene uid and all three
     * configurations, and the finish, cancel, delete and error callbacks follow.
     */
    @Keep
    interface CameraProcessFacade {
        @androidx.annotation.CallSuper
        fun requestRetake(imageUid: String)

        @androidx.annotation.CallSuper
        fun requestSceneFinish()

        @androidx.annotation.CallSuper
        fun setPeldaTixPending(setPeldaTixPending: Boolean)

        fun initCameraProcess(
            sceneUid: String,
            cameraConfig: CameraConfig,
            cameraSettings: CameraSettings,
            posmConfig: PosmConfig
        )

        fun onCancelProcessFinished(expectedImages: Int)

        fun onPermissionRequestedResult(isGranted: Boolean)

        fun onProcessFinish(imageResource: ImageResource)

        /**
         * A retake delivers the new resource together with the uid and path of the image it
         * replaces, so the implementation can drop the old entry.
         */
        fun onRetakeProcessFinish(
            imageResource: ImageResource,
            oldImageUid: String,
            oldImagePath: String
        )

        fun onRetakeCancel()

        fun onCancelProcessStarted()

        /**
         * The position is passed with the uid and path, so the implementation can also remove the
         * entry by its place in a list.
         */
        fun onImageDeleted(imageUid: String, imagePath: String, position: Int)

        fun onAllImagesDeleted(sceneUid: String)

        fun onImageProcessingError(imageProcessingErrorData: ImageProcessErrorData)

        @androidx.annotation.CallSuper
        fun onAllImagesProcessed(): Boolean

        @androidx.annotation.CallSuper
        fun getImagesProcessedCount(): Int
    }

    /**
     * The view callbacks report taps, flash and orientation changes. The setters let the
     * implementation enable, show or hide capture, done, cancel and thumbnail controls.
     */
    @Keep
    interface SceneViewFacade {
        fun onThumbnailReady(imageResource: ImageResource)
        fun onDoneButtonTapped(expectedImages: Int, rows: Int, columns: Int)
        fun onFlashPressed(flashMode: FlashMode)
        fun onOrientationChanged(rotation: ScreenRotation)

        fun setCameraTitle(title: String)

        @androidx.annotation.CallSuper
        fun setCancelButtonEnabled(isEnabled: Boolean)

        @androidx.annotation.CallSuper
        fun setDoneButtonEnabled(isEnabled: Boolean)

        @androidx.annotation.CallSuper
        fun canEditImages(canEditImages: Boolean)

        @androidx.annotation.CallSuper
        fun isManualExposureClicked(): Boolean

        @androidx.annotation.CallSuper
        fun setCanDisplayDoneButton(canDisplayDoneButton: Boolean)

        @androidx.annotation.CallSuper
        fun setCaptureButtonEnabled(captureButtonEnabled: Boolean)

        @androidx.annotation.CallSuper
        fun setThumbnailEnabled(thumbnailButtonEnabled: Boolean)

        @androidx.annotation.CallSuper
        fun hideProcessingDialog()

        fun onImageThumbnailTapped()
        fun onCaptureButtonTapped()
        fun setThumbnailVisibility(isVisible: Boolean)
        fun setImageViewerOptionalButton(iconResource: Int)
        /**
         * This receives the image shown in the viewer when the button set through
         * setImageViewerOptionalButton is clicked.
         */
        fun onImageViewerOptionalButtonClicked(image: LocationFlagKeys)
    }
}
