@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.peldatix

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.ImageGalleryBinding
import com.melrario.camera.R
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.delegate.ImageResource
import com.melrario.camera.ui.CameraViewModel
import com.melrario.camera.ui.DialogResult
import org.koin.androidx.viewmodel.resolveViewModel
import peldatix.PuzzleHelperViewModel
import peldatix.PuzzleImagesViewerViewModel
import org.koin.android.ext.android.getKoinScope

/**
 * The puzzle (PeldaTix) view of a scene: its pictures laid out as the grid they were taken in, so
 * that the user can review the task, select pictures and finish or cancel it.
 */
class PuzzleImageViewerActivity : AppCompatActivity() {
    enum class Mode { REVIEW_TASK, CAPTURE }

    internal lateinit var binding: ImageGalleryBinding
    internal var mode = Mode.CAPTURE
    internal val imagesAdapter = PuzzleImagesAdapter()
    internal val viewModel: PuzzleImagesViewerViewModel by lazy(PuzzleOverlayViewModelProvider(this))
    internal val cameraViewModel: Lazy<CameraViewModel> = lazy(PuzzleCameraViewModelProvider(this))
    private val helper: PuzzleHelperViewModel by lazy {
        resolveViewModel(
            PuzzleHelperViewModel::class,
            viewModelStore = viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null,
        )
    }

    internal fun helperViewModel(): PuzzleHelperViewModel = helper

    internal fun sceneUid(): String = intent.getStringExtra("scene_id_key") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_base_image_viewer)
        binding.lifecycleOwner = this
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mode = if (intent.getStringExtra("mode_key") == "review_task") Mode.REVIEW_TASK else Mode.CAPTURE

        binding.puzzleRecyclerView.layoutManager = GridLayoutManager(this, 1)
        binding.puzzleRecyclerView.adapter = imagesAdapter

        val useCustomImages = intent.getBooleanExtra("is_custom_image_viewer_key", false)
        val customImages = intent.getParcelableArrayListExtra<ImageResource>("custom_image_viewer_imaages_key")
        viewModel.initialize(
            sceneUid(),
            customImages ?: arrayListOf(),
            useCustomImages,
            intent.getIntExtra("row_count_key", -1),
            intent.getParcelableExtra<PosmConfig>("posm_configuration")
        )
        viewModel.probesLive.observe(this) { PuzzleListHandler(this)(it) }
        viewModel.columnCountLive.observe(this) { PuzzleIntegerHandler(this)(it) }
        viewModel.imageSizeLive.observe(this) { PuzzleImagesSizeHandler(this)(it) }
        PuzzleRotationObserver(this).observeRotationState()
    }

    override fun onSupportNavigateUp(): Boolean {
        if (imagesAdapter.inSelectionMode) clearSelection() else finishWithResult(DialogResult.CANCEL)
        return true
    }

    /** Lays the pictures out again, one grid column per picture of a row. */
    internal fun refreshImages() {
        val columns = (viewModel.columnCountLive.value ?: 1).coerceAtLeast(1)
        (binding.puzzleRecyclerView.layoutManager as GridLayoutManager).spanCount = columns
        imagesAdapter.items.clear()
        imagesAdapter.items.addAll(viewModel.probesLive.value.orEmpty())
        imagesAdapter.notifyDataSetChanged()
        if (imagesAdapter.items.isEmpty() && mode == Mode.REVIEW_TASK && viewModel.probesLive.value != null) {
            onAllImagesDeletedCallback()
        }
    }

    internal fun updateRotation() {
        refreshImages()
    }

    internal fun clearSelection() {
        imagesAdapter.selected.clear()
        imagesAdapter.inSelectionMode = false
        imagesAdapter.notifyDataSetChanged()
    }

    internal fun finishWithResult(result: DialogResult) {
        setResult(if (result == DialogResult.DONE) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finishCallback()
        finish()
    }

    companion object {
        /** Run when the viewer finishes the scene (set by the camera scene). */
        var finishCallback: () -> Unit = {}
        /** Run when no picture is left in a reviewed task (set by SceneFacade). */
        var onAllImagesDeletedCallback: () -> Unit = {}
    }
}
