package com.melrario.camera.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.binding.CameraControlsBinding
import app.binding.ProgressOverlayBinding
import app.camera.createNonCancelableDialogBuilder
import com.melrario.camera.R
import com.melrario.camera.configuration.CameraConfig
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.delegate.ImageResource
import com.melrario.camera.facades.SceneEventsFacade
import com.melrario.camera.facades.SceneFacade
import com.melrario.camera.imageviewer.ImageViewerActivity
import com.melrario.camera.peldatix.PuzzleImageViewerActivity
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import java.io.File
import kotlinx.coroutines.launch
import peldatix.PuzzleHelperViewModel
import peldatix.toSnapshotProbe

/**
 * The camera scene: the camera with its controls, taking the pictures of one scene (intent extra
 * "scene_id_key"). Each processed picture is stored as a probe of the scene and handed to the
 * host (SceneFacade.cameraProcessFacade); done clears the scene's data and ends it, back cancels it.
 */
class SceneActivity : AppCompatActivity(), SceneActivityProgressHost {
    override val viewModel: CameraViewModel by lazy(SceneActivityCameraViewModelLazy(this))
    internal val puzzleHelperViewModel: PuzzleHelperViewModel by lazy(SceneActivityHelperLazy(this))
    internal val sceneFacade: SceneFacade by lazy(SceneActivitySceneFacadeLazy(this))
    private val sceneEventsFacade: SceneEventsFacade by lazy(SceneActivitySceneEventsFacadeLazy(this))
    internal var sceneProgressDialog: AlertDialog? = null
    private lateinit var binding: CameraControlsBinding
    private lateinit var cameraView: CameraView
    private val progressCallback by lazy { SceneActivityProgressCallback(this, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_camera)
        binding.lifecycleOwner = this
        binding.setCameraViewModel(viewModel)

        val sceneUid = intent.getStringExtra("scene_id_key").orEmpty()
        viewModel.sceneUid = sceneUid
        viewModel.sceneFacade = sceneFacade
        viewModel.sceneEventsFacade = sceneEventsFacade
        intent.getParcelableExtra<CameraConfig>("camera_configuration")?.let { viewModel.updateCameraConfig(it) }
        intent.getParcelableExtra<PosmConfig>("posm_configuration")?.let { viewModel.updatePosmConfig(it) }
        sceneFacade.registerViewModel(viewModel)
        puzzleHelperViewModel.initialize(sceneUid, savedInstanceState != null)
        viewModel.observingImagesFiles()

        cameraView = CameraView(this)
        cameraView.setLifecycleOwner(this)
        cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                // The file manager offers each new picture of the folder for processing.
                val file = File(viewModel.relativePath, "IMG_${System.currentTimeMillis()}.jpg")
                file.parentFile?.mkdirs()
                result.toFile(file) { viewModel.cameraFileManager.refreshFiles() }
            }
        })
        findViewById<FrameLayout>(R.id.cameraLayout).addView(cameraView)
        binding.captureButton.setOnClickListener { viewModel.captureImage() }
        binding.settingsButton.setOnClickListener {
            CameraDialogFragment(sceneEventsFacade).show(supportFragmentManager, "camera_settings")
        }

        val operationHandler = SceneActivityCameraOperationHandler(this)
        viewModel.getCameraOperations().observe(this) { operationHandler(it) }
        viewModel.getImageProcessingDataLd().observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                lifecycleScope.launch(block = SceneActivityImageProcessingContinuation(this, it))
            }
        }
        lifecycleScope.launch(block = SceneActivityOpenImageViewerContinuation(this))
        viewModel.isDoneRequestPending().addOnPropertyChangedCallback(progressCallback)
        puzzleHelperViewModel.finishedScene.observe(this) { if (it != null) finish() }
        PuzzleImageViewerActivity.finishCallback = { finish() }

        onBackPressedDispatcher.addCallback(this) {
            // Cancelling the puzzle job runs the cancel handling once it has ended.
            puzzleHelperViewModel.currentJob().invokeOnCompletion(SceneCancelHandler(this@SceneActivity))
            puzzleHelperViewModel.cancelInitialize()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.startSensorListener()
    }

    override fun onPause() {
        viewModel.stopListening()
        super.onPause()
    }

    override fun onDestroy() {
        viewModel.isDoneRequestPending().removeOnPropertyChangedCallback(progressCallback)
        sceneProgressDialog = dismissProgressDialog()
        sceneFacade.unregisterViewModel()
        super.onDestroy()
    }

    internal fun handleCameraOperation(operation: CameraOperation) {
        when (operation) {
            CameraOperation.CAPTURE -> cameraView.takePicture()
            CameraOperation.DONE -> {
                puzzleHelperViewModel.cancelInitialize()
                lifecycleScope.launch { ContinueHandleDoneRequestCoroutine(this@SceneActivity)() }
            }
            // Images are still processing: the progress dialog stays until the last one is done.
            CameraOperation.REQUEST_TO_FINISH -> Unit
        }
    }

    internal suspend fun handleSnapshotProcess(resource: ImageResource) {
        if (puzzleHelperViewModel.peldaTixEnabled.value == true) {
            puzzleHelperViewModel.updatePeldaTixData(resource)
        } else {
            viewModel.handleSnapshotImageResource(resource)
        }
        storeProcessedImage(resource)
    }

    internal suspend fun handleRetakeProcess(resource: ImageResource) {
        val retaken = viewModel.retakeData
        val oldProbe = viewModel.snapshotProbeDao.getByImage(retaken.imageUid)
        viewModel.handleRetake(resource)
        viewModel.snapshotProbeDao.deleteByImage(retaken.imageUid)
        viewModel.insertSnapShotProbe(resource.toSnapshotProbe().apply { sceneUid = viewModel.sceneUid })
        sceneFacade.cameraProcessFacade.onRetakeProcessFinish(resource, retaken.imageUid, oldProbe?.imagePath.orEmpty())
    }

    private fun storeProcessedImage(resource: ImageResource) {
        viewModel.insertSnapShotProbe(resource.toSnapshotProbe().apply { sceneUid = viewModel.sceneUid })
        sceneFacade.cameraProcessFacade.onProcessFinish(resource)
    }

    internal fun openImageViewer(showImageRoller: Boolean, canEdit: Boolean) {
        startActivity(
            Intent(this, ImageViewerActivity::class.java)
                .putExtra("scene_id_key", viewModel.sceneUid)
                .putExtra("show_image_roller_key", showImageRoller)
                .putExtra("can_edit_key", canEdit && viewModel.getCanEditImages())
                .putExtra("posm_configuration", viewModel.getPosmConfig())
        )
    }

    /** Cancels the scene: its probes and task go, the host is told, and the screen closes. */
    internal fun handleCancelOperation() {
        lifecycleScope.launch {
            sceneFacade.cameraProcessFacade.onCancelProcessStarted()
            viewModel.clearScene(viewModel.sceneUid).collect(SceneActivityProcessFlowCollector(this@SceneActivity))
        }
    }

    /** Shows the non-cancelable progress dialog with the given title and subtitle (0: none). */
    internal fun createAndShowDialog(titleRes: Int, subtitleRes: Int): AlertDialog {
        val dialogBinding = DataBindingUtil.inflate<ProgressOverlayBinding>(
            layoutInflater, R.layout.scene_dialog_progress, null, false
        )
        dialogBinding.titleView.setText(titleRes)
        if (subtitleRes != 0) dialogBinding.subtitleView.setText(subtitleRes)
        return createNonCancelableDialogBuilder(this).setView(dialogBinding.root).show()
    }

    /** Closes the progress dialog if one shows; gives null, the dialog field's value afterwards. */
    internal fun dismissProgressDialog(): AlertDialog? {
        sceneProgressDialog?.dismiss()
        return null
    }
}
