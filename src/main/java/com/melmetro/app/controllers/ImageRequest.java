/*
 * Identifies one pending image load, either by list position or by view holder, together with a
 * ViewId. This lets the image controllers keep one entry per target under each URL and skip
 * duplicates through list contains.
 */
package com.melmetro.app.controllers;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.adapter.ViewId;

public class ImageRequest {
	public int position;
	public ViewId id;
	public RecyclerView.ViewHolder viewHolder;
	
	public ImageRequest(int position, ViewId id) {
		this.position = position;
		this.id = id;
	}
	
	public ImageRequest(RecyclerView.ViewHolder viewHolder, ViewId id) {
		this.viewHolder = viewHolder;
		this.id = id;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = (this == o);
		if(!isEqual) {
			if(!(o instanceof ImageRequest)) {
				isEqual = false;
			} else {
				ImageRequest lhs = (ImageRequest) o;
				// Positions and ids compare by value and holders by reference, so two holder
				// requests (position 0) match only when both the holder and the id match.
				isEqual = position == lhs.position && id.equals(lhs.id) && viewHolder == lhs.viewHolder;
			}
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = result * 31 + position;
		result = result * 31 + id.hashCode();
		// View holders hash by identity to match equals; the null holder of a position request
		// hashes to 0.
		result = result * 31 + System.identityHashCode(viewHolder);
		return result;
	}
}
