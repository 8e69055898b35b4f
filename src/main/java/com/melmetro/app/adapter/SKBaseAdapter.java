package com.melmetro.app.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.melmetro.app.controllers.IImageControllerCallback;

/**
 * 
 * Base class for an adapter
 * 
 * int viewTypeStart is used as an offset for this adapter's
 * item view type values.
 *
 */
public abstract class SKBaseAdapter extends BaseAdapter implements IImageControllerCallback {
	
	// start of this adapter's view type numbers
	int viewTypeStart;
	/**
	 * When false, row images are neither requested nor applied from responses.
	 */
	public boolean setImages = true;
	
	/**
     * Sets the start of this adapter's view type numbers.
     */
	public void setItemViewTypeStart(int start) { this.viewTypeStart = start; }
	
	/**
	 * Every row shares one view type, offset by viewTypeStart, so several adapters combined in one
	 * list do not collide on view type numbers.
	 */
	@Override
	public int getItemViewType(int position) {
		return viewTypeStart;
	}
	
	/**
     * Initialize data elements
     */
	public abstract void initialize();
	
	/**
     * Clean up
     */
	public abstract void destroyAdapter();
	
	/**
     * Returns state to keep; none by default
     */
	public Object saveInstanceState() { return null; }
	
	/**
     * Called after a user clicks an item in the adapterview
     */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) { }
	
	/**
     * Signals that an item row has scrolled into view
     */
	@Override
	public void positionVisible(int position, Object tag) { }
	
	/**
     * Reports response for image load request
     */
	@Override
	public void responseReceived(IImageControllerCallback origin,
			String tag, String imageUrl, Bitmap bitmap) { }
}
