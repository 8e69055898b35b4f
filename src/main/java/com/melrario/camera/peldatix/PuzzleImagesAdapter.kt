package com.melrario.camera.peldatix

import android.net.Uri
import android.util.Size
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.binding.PuzzleViewItemBinding
import com.melrario.camera.db.SnapshotProbe
import java.io.File

/** The puzzle grid: the scene's pictures as tiles, which the user may select in selection mode. */
class PuzzleImagesAdapter : RecyclerView.Adapter<PuzzleImagesAdapter.TileHolder>() {
    val items: MutableList<SnapshotProbe> = mutableListOf()
    val selected: MutableSet<Int> = mutableSetOf()
    var selectionEnabled = false
    var inSelectionMode = false
    /** The size of one tile; the view's own size when null. */
    var imagesSize: Size? = null

    class TileHolder(val binding: PuzzleViewItemBinding, val image: ImageView) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder {
        val binding = PuzzleViewItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        val image = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        (binding.root as ViewGroup).addView(image, FrameLayout.LayoutParams(-1, -1))
        return TileHolder(binding, image)
    }

    override fun onBindViewHolder(holder: TileHolder, position: Int) {
        val probe = items[position]
        imagesSize?.let { holder.binding.root.layoutParams.apply { width = it.width; height = it.height } }
        holder.image.setImageURI(Uri.fromFile(File(probe.thumbnailPath.ifEmpty { probe.imagePath })))
        holder.image.alpha = if (inSelectionMode && position !in selected) 0.5f else 1f
        holder.binding.root.setOnClickListener {
            if (!selectionEnabled) return@setOnClickListener
            inSelectionMode = true
            if (!selected.remove(position)) selected.add(position)
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = items.size
}
