/*
 * Indexes a view tree so views can be fetched by id, tag string or explicit key. It also pairs the
 * tree with a ViewDefaults that captures and restores default view states. setRootView walks the
 * whole tree and records each view that has an id under a ViewKey built from that id, and putView
 * adds entries under a string tag. The typed getters cast the lookup result, so a missing key
 * yields null and a wrong type throws ClassCastException.
 */
package com.melmetro.app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Object to keep track of view instances by id or tag.
 */
public class ViewBinder {
	public HashMap<ViewKey, View> views = new HashMap<ViewKey, View>();
	public ViewDefaults defaults;
	public View rootView;
	
	public void applyDefaults(){
		// Does nothing until setDefaults has been called at least once.
		if (this.defaults != null) defaults.applyAll();
	}
	
	public void applyDefaults(int[] ids){
		if (this.defaults != null) defaults.applyTo(ids);
	}
	
	/**
	 * Passes defaults down into the binder
	 */
	public void setDefaults(ViewDefaults defaults){
		// The first defaults are adopted as-is and captured in full. Later ones only add their ids
		// to the existing set and capture just those ids, so the first ViewDefaults keeps its root
		// view and caches.
		if (this.defaults == null)
		{
			this.defaults = defaults;
			defaults.captureAll();
		}
		else {
			this.defaults.mergeFrom(defaults);
            this.defaults.captureFrom(defaults);
		}
	}
	
	public void putView(View view, String idRes){
		views.put(new ViewKey(idRes), view);
	}
	
	public Bitmap getBitmap(int id){
		ImageView view = getImageView(id);
		// Throws NullPointerException if nothing is indexed under the id, because the lookup
		// result is dereferenced without a check.
		Drawable d = view.getDrawable();
		if (d instanceof BitmapDrawable) return ((BitmapDrawable)d).getBitmap();
		// Any drawable that is not a BitmapDrawable gives null.
		return null;
	}
	
	public Bitmap getBitmap(ViewKey key){
		ImageView view = getImageView(key);
		Drawable d = view.getDrawable();
		if (d instanceof BitmapDrawable) return ((BitmapDrawable)d).getBitmap();
		return null;
	}
	
	public Bitmap getBitmap(String sid){
		ImageView view = getImageView(sid);
		Drawable d = view.getDrawable();
		if (d instanceof BitmapDrawable) return ((BitmapDrawable)d).getBitmap();
		return null;
	}
	
	public Button getButton(int id){
		return (Button) findView(id);
	}
	
	public Button getButton(ViewKey key){
		return (Button) findView(key);
	}
	
	public Button getButton(String id){
		return (Button) findView(id);
	}
	
	public FrameLayout getFrameLayout(int id){
		return (FrameLayout) findView(id);
	}
	
	public FrameLayout getFrameLayout(ViewKey key){
		return (FrameLayout) findView(key);
	}
	
	public FrameLayout getFrameLayout(String id){
		return (FrameLayout) findView(id);
	}
	
	public ImageView getImageView(int id){
		return (ImageView)findView(id);
	}
	
	public ImageView getImageView(ViewKey key){
		return (ImageView)findView(key);
	}
	
	public ImageView getImageView(String id){
		return (ImageView)findView(id);
	}
	
	public RelativeLayout getRelativeLayout(int id){
		return (RelativeLayout) findView(id);
	}
	
	public RelativeLayout getRelativeLayout(ViewKey key){
		return (RelativeLayout) findView(key);
	}
	
	public RelativeLayout getRelativeLayout(String id){
		return (RelativeLayout) findView(id);
	}
	
	public TextView getTextView(int id){
		return (TextView) findView(id);
	}
	
	public TextView getTextView(ViewKey key){
		return (TextView) findView(key);
	}
	
	public TextView getTextView(String id){
		return (TextView) findView(id);
	}
	
	public View getRootView(){
		return rootView;
	}
	
	public View findView(int id){
		// Int and string lookups share one map; an int lookup matches keys made by indexViews or
		// by ViewKey(int).
		return views.get(new ViewKey(id));
	}
	
	public View findView(ViewKey key){
		return views.get(key);
	}
	
	public View findView(String idRes){
		return views.get(new ViewKey(idRes));
	}
	
	public boolean hasDefaultsFor(ViewDefaults defaults){
		// Only ids are compared: the result is true when the bound defaults contain every id of
		// the given set, and false for a null argument.
		if (this.defaults == null) return false;
		return this.defaults.covers(defaults);
	}
	
	public final void indexViews(View view){
		int id = view.getId();
		// Views without an id are not recorded, but their children are still visited.
		if (id != View.NO_ID) {
            ViewKey bindKey = new ViewKey(id);
            // Duplicate ids overwrite each other, so the view visited last in depth-first order
            // wins.
            views.put(bindKey, view);
		}
		if (view instanceof ViewGroup){
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++){
				indexViews(group.getChildAt(i));
			}
		}
	}
	
	public void setRootView(View view){
		this.rootView = view;
		// Indexing adds to the map without clearing it, so views from an earlier root stay
		// reachable.
		indexViews(view);
	}

}
