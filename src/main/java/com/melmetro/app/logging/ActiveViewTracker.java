package com.melmetro.app.logging;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.view.recyclerView.SKRecyclerView;
import app.feed.decoration.AutoplayTarget;
import app.feed.decoration.RecyclerHost;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A registry to turn active view tracking per cell
 *
 */
public class ActiveViewTracker implements AutoplayTarget, ViewabilityListener {
	
	public static final String ROW_KEY_PREFIX = "ActiveRow";
	public String key; 
	public boolean markingEnabled;  
	public WeakHashMap<View, WeakHashMap<ViewImpression, Object>> cellCores;
	public WeakReference<RecyclerHost> host; 
	public boolean started; 
	
	/**
	 * @param moduleName appended to the row key prefix to build the key of this tracker.
	 */
	public ActiveViewTracker(String moduleName) {
		// For example, module "Feed" gives the key "ActiveRowFeed". This is the pending key that
		// blocks its impressions while their row is off screen.
		this.key = ActiveViewTracker.ROW_KEY_PREFIX + moduleName; 
		this.cellCores = new WeakHashMap<View, WeakHashMap<ViewImpression,Object>>();
		// The reference starts out empty, so host.get() is null until onRecyclerViewBound supplies
		// a host.
		this.host = new WeakReference<RecyclerHost>(null);
	}

	public final void updateMarkingState() {
		RecyclerHost focusHost = host.get();
		// Marking is turned on only when a host is bound and tracking has started, whichever of
		// those happens last. It is turned off only in onTrackingStop.
		if (focusHost != null && started) {			
			focusHost.setDisableActiveViewMarking(false);
			markingEnabled = true; 			
		}
	}
	
	/**
	 * Implementation of ViewabilityListener.onViewImpression.
	 * Tracks the impression for the cell view and adds this tracker's key to its pending keys,
	 * unless marking is enabled and the host ignores the impression's primary position.
	 */
	@Override
	public void onViewImpression(ViewImpression imp, View headerView) {
		// This unboxes the Integer, so an impression with no primary key throws here.
		int primary = imp.getPrimaryKey();   

		// Track mapping of impressions to views.
		WeakHashMap<ViewImpression, Object> views = cellCores.get(headerView);
		if (views == null) {
			views = new WeakHashMap<ViewImpression, Object>();
			cellCores.put(headerView, views);				
		}
		views.put(imp, null);				
		
		RecyclerHost focusHost = host.get();
		// The key is added as pending unless marking is enabled on a host that ignores this
		// position. Naming is inverted here: removeConstraint adds a pending key and addConstraint
		// clears one.
		if (!markingEnabled || focusHost == null || !focusHost.isPositionIgnored(primary)) {
			imp.removeConstraint(key);
		}
	}

	@Override
	public void onViewChanged(ViewImpression imp, View headerView,
			View backgroundView) {
	}

	
	/**
	 * Implementation of AutoplayTarget.onRecyclerViewBound.  
	 * Disables active view marking on the host by default, and keeps a weak reference to the host. 
	 */
	@Override
	public void onRecyclerViewBound(SKRecyclerView sender) {
		host = new WeakReference<RecyclerHost>(sender);
		// Marking starts disabled on each newly bound host. updateMarkingState re-enables it if
		// tracking has already started.
		sender.setDisableActiveViewMarking(true);
		updateMarkingState();
	}

	@Override
	public void onTrackingStart() {
		started = true;
		updateMarkingState();
	}

	@Override
	public void onTrackingStop() {
		Set<ViewImpression> cores; 
		// add this tracker's key back to every tracked impression
		for (WeakHashMap<ViewImpression, Object> set : cellCores.values()) {
			cores = set.keySet();
			for (ViewImpression core : cores) {
				// Every tracked impression is blocked again, so nothing logs until its cell
				// attaches once more.
				core.removeConstraint(key);
			}
		}

		RecyclerHost focusHost = host.get();
		// Disable marking on the host again.
		if (focusHost != null) {
			focusHost.setDisableActiveViewMarking(true);
		}
		
		started = false; 
		markingEnabled = false; 
	}
	
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Recycled cells stop being tracked, so their impressions are no longer unblocked on
		// attach.
		cellCores.remove(holder.itemView);
	}

	/**
	 * Detects row cells attaching, and removes this tracker's key from the pending keys of their impressions.
	 */
	@Override
	public void onChildViewAttachedToRecycler(SKRecyclerView sender, View item, int position) {
		
		WeakHashMap<ViewImpression, Object> cores = cellCores.get(item);
		Set<ViewImpression> subSet; 
		if (cores != null) {
			subSet = cores.keySet();
			for (ViewImpression imp : subSet) {
				// Clearing the key may trigger logging once the impression has no other pending
				// keys.
				imp.addConstraint(key);
			}			
		}
	}

	/**
	 * Detects row cells detaching, and adds this tracker's key back to the pending keys of their impressions.
	 */
	@Override
	public void onChildViewRemoved(SKRecyclerView sender, View item, int position) {

		WeakHashMap<ViewImpression, Object> cores = cellCores.get(item);
		Set<ViewImpression> subSet; 
		if (cores != null) {
			subSet = cores.keySet();
			for (ViewImpression imp : subSet) {
				imp.removeConstraint(key);
			}			
		}
	}

	@Override
	public void onRecyclerViewScrolled(SKRecyclerView sender, int delx, int dely) {
	}

	@Override
	public void onRecyclerScrollStateChanged(SKRecyclerView sender, int state) {
	}
}
