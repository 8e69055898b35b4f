package com.melrario.camera.imageviewer

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSliderBinding
import com.melrario.camera.db.SnapshotProbe
import java.io.File

/** The image viewer's pages: one zoomable picture of each probe of the scene. */
class SliderPagerAdapter : RecyclerView.Adapter<SliderPagerAdapter.PageHolder>() {
    val items: MutableList<SnapshotProbe> = mutableListOf()

    class PageHolder(val binding: ItemSliderBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(ItemSliderBinding.inflate(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val path = items[position].imagePath.replace("file://", "")
        holder.binding.bigImageView.showImage(Uri.fromFile(File(path)))
    }

    override fun getItemCount(): Int = items.size
}
