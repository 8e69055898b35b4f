package com.melmetro.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.util.DefaultsHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines a set of default settings for the child views of a root view
 */
public class ViewDefaults {
	/**
	 * Each id is stored at most once because this is a set.
	 */
	public Set<Integer> childIds;
	public HashMap<Integer, DefaultsHolder> holders;
	private final HashMap<View, DefaultsHolder> viewHolders = new HashMap<View, DefaultsHolder>();
	public HashMap<Integer, List<View>> viewCache;
	public View rootView;

	/**
	 * Constructor
	 * 
	 * @param view
	 *            the root view of the view being setup
	 * @param childIds
	 *            the ids of the children who's defaults we are storing
	 */
	public ViewDefaults(View view, int[] childIds) {
		rootView = view;
		this.childIds = new HashSet<Integer>();
		for (Integer id : childIds)
			this.childIds.add(id);
		viewCache = new HashMap<Integer, List<View>>();
		holders = new HashMap<Integer, DefaultsHolder>();
	}
	
	/**
	 * Only the id set is merged; captured holders are not copied and need a separate capture.
	 */
	public void mergeFrom(ViewDefaults defaults){
		childIds.addAll(defaults.childIds);
	}
	
	/**
	 * Finds all the child views in the view with the specified id
	 * 
	 * @param view
	 *            the view to search
	 * @param viewId
	 *            the view id to look for
	 * @return a list of child views who's id matches the specified id
	 */
	public final List<View> findChildren(final View view, final int viewId) {

		// see if we already have this view cached
		List<View> cached = viewCache.get(viewId);
		// Results are cached per id, so views added after the first search for that id are never
		// found.
		if (cached != null)
			return cached;

		List<View> ret = new ArrayList<View>();

		// Search all my children who match
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View childView = ((ViewGroup) view).getChildAt(i);

				if (childView.getId() == viewId)
					ret.add(childView);

				List<View> children = findChildren(childView, viewId);
				if (!children.isEmpty())
					ret.addAll(children);
			}
		}

		// cache the results if we're at the root view
		if (view == rootView)
			viewCache.put(viewId, ret);

		return ret;
	}

	/**
	 * Determines if this set encompasses the set passed in
	 * 
	 * @param defaults
	 *            the set being compared
	 * @return true if this holds all the ids of the set passed in false
	 *         otherwise
	 */
	public boolean covers(ViewDefaults defaults) {
		// A null set is never treated as covered.
		if (defaults == null)
			return false;

		return childIds.containsAll(defaults.childIds);
	}
	
	/**
	 * Applies the stored defaults to all the views described by the specified
	 * childIds
	 */
	public void applyAll() {

		// Every id needs a captured holder first; an id with matching views but no holder makes
		// holders.get return null.
		for (int childId : childIds) {
			List<View> children = findChildren(rootView, childId);
			for (View v : children) {
				DefaultsHolder holder = viewHolders.get(v);
				if (holder == null)
					holder = holders.get(childId);
				holder.restoreTo(v);
			}
		}
	}

	/**
	 * Applies the stored defaults to the specified child ID's
	 * 
	 * @param childIds
	 *            the child ids you wish to apply the defaults to
	 */
	public void applyTo(int[] childIds) {

		// Ids that are not in the set still get looked up, and need a holder once views match.
		for (int childId : childIds) {
			List<View> children = findChildren(rootView, childId);
			for (View v : children) {
				DefaultsHolder holder = viewHolders.get(v);
				if (holder == null)
					holder = holders.get(childId);
				holder.restoreTo(v);
			}
		}
	}

	/**
	 * Collects all the default values for the child IDs needed by this set
	 */
	public void captureAll() {
		captureIds(childIds);
	}
	
	/**
	 * Captures the defaults from the set passed in
	 * 
	 * @param defaults
	 *            the set to capture from
	 */
	public void captureFrom(ViewDefaults defaults){
		captureIds(defaults.childIds);	
	}
	
	/**
	 * Collects all the default values for the view IDs passed in
	 * 
	 * @param ids
	 *            the child IDs to capture
	 */
	public final void captureIds(final Set<Integer> ids) {

		// When several views share an id, each view keeps its own holder; the per-id holder is the
		// one from the last view found.
		for (int childId : ids) {

			// Get all children that match the id
			List<View> children = findChildren(rootView, childId);

			// Store defaults for all the children
			for (View v : children) {
				DefaultsHolder holder = new DefaultsHolder(v);
				holders.put(childId, holder);
				viewHolders.put(v, holder);
			}
		}
	}

}
