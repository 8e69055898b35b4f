/*
 * Maps a RecyclerView view holder to the image url each ViewId needs, and receives each fetched
 * bitmap for that holder.
 */
package com.melmetro.app.controllers;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.adapter.ViewId;

import java.util.HashMap;

public interface IRecyclerViewImageControllerCallback
{
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerView.ViewHolder viewHolder);
	public void responseReceived(String url, RecyclerView.ViewHolder viewHolder, ViewId id, Bitmap image);
}
