/*
 * Shows a list of SnapshotProbe items in a RecyclerView through the inner RollerAdapter. Each row
 * binds to an ItemViewModel taken from a ViewModelProvider and keyed by the item's imageUid, so
 * the selection highlight is written into those shared view models and not into the rows. Taps are
 * published on clickSubject, and outside code reads them through clickEvent. Callers must attach a
 * RollerAdapter before using clickEvent, setFramePosition or setList. Image removal goes through
 * the injected ImageViewerViewModel, and a successful removal is then reported to the scene
 * facade.
 */
package com.melrario.camera.imageviewer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.binding.ImageCaptionBinding
import app.imagestatus.db.SnapshotProbeDao
import app.imagestatus.db.SnapshotTaskDao

import com.melrario.camera.R
import com.melrario.camera.db.SnapshotProbe
import com.melrario.camera.facades.SceneFacade

import viewmodel.ItemViewModel

import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import imageviewer.ImageViewerViewModel

class ImageViewerRoller(context: Context, attrs: AttributeSet): RecyclerView(context, attrs), KoinComponent {
    private lateinit var adapter: RollerAdapter

    private val cameraProcessFacade: SceneFacade by inject()
    val imageViewerViewModel: ImageViewerViewModel by inject()
    val snapshotProbeDao: SnapshotProbeDao by inject()
    val snapshotTaskDao: SnapshotTaskDao by inject()

    /**
     * When true, a successful removeImage skips the onImageDeleted notification; deletable is
     * passed to the removal call unchanged.
     */
    var suppressEvents = false
    var deletable = false
    var sceneId: SceneUid = ""

    val clickEvent: PublishSubject<Int>
        get() {
            // Needs an attached RollerAdapter; otherwise the cast throws.
            return (getAdapter() as RollerAdapter).clickSubject;
        }

    fun setFramePosition(framePosition: Int) {
        // Calls made before a RollerAdapter is set are ignored, and the requested
        // position is lost.
        (getAdapter() as? RollerAdapter)?.let { adapter ->
            adapter.selectedPosition = framePosition
            scrollToPosition(framePosition)
            // Rewrites the selected flag of every item's view model. For example, moving from 2 to
            // 5 clears index 2 and sets index 5, including rows that are not on screen.
            adapter.updateSelectionState()
        }
    }

    fun setList(rollerItems: List<SnapshotProbe>) {
        val rollerAdapter = getAdapter() as? RollerAdapter
        rollerAdapter?.let {
            // The adapter's list is cleared and refilled in place, so it keeps the same instance;
            // if items is null, nothing is stored.
            it.items?.clear()
            it.items?.addAll(rollerItems)

            it.notifyDataSetChanged()
        }

        getAdapter()?.notifyDataSetChanged()
    }

    inner class RollerAdapter(context: Context, rollerItems: MutableList<SnapshotProbe>, var viewModelFactory: ViewModelProvider) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: MutableList<SnapshotProbe>? = rollerItems
        private val inflater: LayoutInflater
        var selectedPosition = -1
        val clickSubject: PublishSubject<Int> = PublishSubject.create<Int>()

        init {
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The last item starts out selected; an empty list gives -1, so no position matches.
            selectedPosition = rollerItems.size - 1
        }

        override fun getItemCount(): Int {
            return (items?.size ?: 0);
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val rollerHolder = holder as RollerViewHolder

            val rollerItem = items!![position]
            // Keying by imageUid gives one view model per image across rebinds, and
            // updateSelectionState looks it up with the same key.
            val viewModel = viewModelFactory.get(rollerItem.imageUid, ItemViewModel::class.java)
            val isActive = selectedPosition == position

            rollerHolder.binding.setViewModel(viewModel)
            viewModel.imagePath.setValue(rollerItem.imagePath)
            viewModel.tagCount.setValue(rollerItem.posmTags.size)
            viewModel.selected.setValue(isActive)
        }

        override fun onCreateViewHolder(group: ViewGroup, type: Int): RecyclerView.ViewHolder {
            return createRollerViewHolder(group)
        }

        fun createRollerViewHolder(parent: ViewGroup): RollerViewHolder {
            val dataBinding = DataBindingUtil.inflate<ImageCaptionBinding>(LayoutInflater.from(parent.context), R.layout.list_item_image_roller_view, parent, false)
            val holder = RollerViewHolder(dataBinding)

            // The parent's context must be a LifecycleOwner so the binding can observe the view
            // model's LiveData; otherwise this cast throws.
            dataBinding.lifecycleOwner = parent.context as LifecycleOwner
            dataBinding.imageView.setOnClickListener {
                onItemClick(holder, it)
            }

            return holder
        }

        private fun onItemClick(viewHolder: RollerViewHolder, view: View) {
            // selectedPosition is not changed here, so the current selection is only re-applied to
            // the view models.
            updateSelectionState()
            // Positions are published 1-based: tapping the first row emits 1.
            clickSubject.onNext(viewHolder.layoutPosition + 1)
        }

        fun updateSelectionState() {
            items?.forEachIndexed { index, value ->
                val viewModel = viewModelFactory.get(value.imageUid, ItemViewModel::class.java)
                viewModel.selected.setValue(selectedPosition == index)
            }
        }

        // Runs inside the launching scope, which is cancelled once the removal is done.
        suspend fun CoroutineScope.removeImage(roller: ImageViewerRoller, uid: SceneUid, adapter: RollerAdapter, position: Int, imageUid: SceneImageUid?) {
            // The item's imagePath is read at position before anything is removed, and the boolean
            // result decides whether the deletion is reported.
            val removeResult = roller.imageViewerViewModel.removeImage(uid, roller.sceneId, adapter.items!![position].imagePath, roller.deletable)
            if (removeResult) {
                // The report runs in GlobalScope on the IO dispatcher, so the cancellation of the
                // calling scope right after it does not stop it.
                GlobalScope.launch(Dispatchers.IO) {
                    if (!roller.suppressEvents)
                        roller.cameraProcessFacade.cameraProcessFacade.onImageDeleted(uid, imageUid.orEmpty(), position)
                }
            }
            this.coroutineContext.job.cancel()
        }

        /**
         * Holds only the binding; the click listener is attached in createRollerViewHolder.
         */
        inner class RollerViewHolder (val binding: ImageCaptionBinding): RecyclerView.ViewHolder(binding.root) {
        }
    }
}
