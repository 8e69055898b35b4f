package com.melrario.camera.imageviewer

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.binding.ImageViewerBinding
import com.melrario.camera.R
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.delegate.ImageResource
import imageviewer.ImageViewerViewModel
import java.lang.ref.SoftReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import peldatix.toSnapshotProbe

/**
 * Shows the pictures of a scene one by one (pager) with a roller of thumbnails below: the scene's
 * stored probes, or the images the host hands in (SceneFacade.openCustomImageViewer).
 */
class ImageViewerActivity : AppCompatActivity() {
    internal lateinit var binding: ImageViewerBinding
    private val viewModelInstance: ImageViewerViewModel by lazy(ViewModelResolver(this))
    internal val sliderPagerAdapter = SliderPagerAdapter()
    /** The page to open; -1 opens the saved page, else the last one. */
    internal var initialPosition = -1
    internal val savedPosition = MutableStateFlow(-1)

    internal fun viewModel(): ImageViewerViewModel = viewModelInstance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedPosition.value = savedInstanceState?.getInt(KEY_SAVED_POSITION, -1) ?: -1
        binding = DataBindingUtil.setContentView(this, R.layout.activity_images_viewer)
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel())

        initialPosition = intent.getIntExtra("image_viewer_position_key", -1)
        viewModel().searchQuery.value = intent.getStringExtra("scene_id_key") ?: ""
        intent.getParcelableExtra<PosmConfig>("posm_configuration")?.let { viewModel().config = it }
        binding.imageRoller.sceneId = viewModel().searchQuery.value ?: ""
        binding.imageRoller.deletable = intent.getBooleanExtra("can_edit_key", false)
        binding.imageRoller.visibility =
            if (intent.getBooleanExtra("show_image_roller_key", true)) View.VISIBLE else View.GONE
        binding.imageRoller.clickEvent.subscribe { RollerClickHandler(this).invoke(it) }
        binding.backButton.setOnClickListener { finish() }

        binding.imagePager.adapter = sliderPagerAdapter
        binding.imagePager.registerOnPageChangeCallback(PageChangeCallback(this))
        viewModel().probes.observe(this, Observer(ProbeListUpdater(this)))

        if (intent.getBooleanExtra("is_custom_image_viewer_key", false)) {
            val images = intent.getParcelableArrayListExtra<ImageResource>("custom_image_viewer_imaages_key")
            viewModel().probes.value = images.orEmpty().map { it.toSnapshotProbe() }
        } else {
            lifecycleScope.launch { StartedLifecycleCollector(this@ImageViewerActivity).collect() }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SAVED_POSITION, binding.imagePager.currentItem)
    }

    internal fun onImageSelected(position: Int) {
        viewModel().selectedIndex = position
        viewModel().selectedPosition.set(position)
    }

    /** Nothing left to show. */
    internal fun onEmptyProbes() {
        finish()
    }

    companion object {
        private const val KEY_SAVED_POSITION = "saved_position"

        /** Told the uid of each image the user deletes in a custom viewer. */
        var onDeleteCallback: SoftReference<(String) -> Unit>? = null
    }
}
