/*
 * Tracks which adapter positions count as active, meaning their child view has at least
 * PERCENT_VISIBLE_FOR_IMPRESSION of its area on screen. It reports changes in that set, along with
 * scroll, scroll-state and recycle events, to a set of registered modules. The active range is
 * cached as the half-open interval currStartIndex to currEndIndex. markActiveViews recomputes it
 * from the layout manager's first and last visible positions on each global layout, on each scroll
 * outside a fling, and once when a fling ends. Modules get onItemActive or onItemInactive only
 * when a position crosses into or out of the cached range, so after a reset every visible item
 * fires active again.
 */
package com.melmetro.app.view.SKRecyclerView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * RecyclerView that keeps track of a collection of ISKRecyclerViewModules
 * which monitor the state of this RecyclerView.
 */
public class SKRecyclerView  extends com.melmetro.app.view.recyclerView.SKRecyclerView implements IUserEventRecyclerView {
		/**
		 * Fraction of a child's area that must be on screen for it to count as active; with 0.7, a
		 * 100 by 200 pixel item needs 14000 visible pixels.
		 */
		public static float PERCENT_VISIBLE_FOR_IMPRESSION = 0.7f;
		/**
		 * Start of the active range; the end below is exclusive, and MAX_VALUE with MIN_VALUE form
		 * an empty range that no index falls inside.
		 */
		private int currStartIndex = Integer.MAX_VALUE;
		private int currEndIndex = Integer.MIN_VALUE;
		/**
		 * Set on SCROLL_STATE_SETTLING and cleared on the next idle or drag state; while set,
		 * scroll steps skip marking and isIndexActive reports false.
		 */
		private boolean inFling;
		private boolean disableActiveViewMarking;
		/**
		 * Iteration order of the set is not fixed, so modules cannot rely on being called in the
		 * order they were added.
		 */
		private HashSet<ISKRecyclerViewModule> modules = new HashSet<ISKRecyclerViewModule>();
		
		private MarkActiveOnGlobalLayoutListener markActiveListener;
		
		public SKRecyclerView(Context context) {
			this(context, null);
		}

		public SKRecyclerView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public SKRecyclerView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			
			// The listener holds this view weakly and forwards each recycled holder to
			// onViewRecycled, which passes it on to every module.
			SKRecyclerListener listener = new SKRecyclerListener(this);
			setRecyclerListener(listener);
			this.setHasFixedSize(true);
			
			// Registered here and again in onAttachedToWindow once a detach has removed it, so
			// marking runs after layout passes while the view is attached.
			markActiveListener = new MarkActiveOnGlobalLayoutListener(this);
			getViewTreeObserver().addOnGlobalLayoutListener(markActiveListener);
		}
		
		/**
		 * Adds an ISKRecyclerViewModule to this scrolling recycler view.
		 * 
		 */
		public void addModule(ISKRecyclerViewModule module) {
			// onAttach is called on every add, even when the set already holds an equal module.
			module.onAttach(this);
			modules.add(module);
		}
		
		/**
		 * Removes an ISKRecyclerViewModule from this scrolling recycler view.
		 * 
		 */
		public void removeModule(ISKRecyclerViewModule module) {
			// Removal calls no hook on the module and sends no onItemInactive for items the module
			// was told are active.
			modules.remove(module);
		}
		
		/**
		 * Called whenever a view is recycled within RecyclerView, which is basically any
		 * time it is detached from view.
		 * 
		 */
		public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
			for (ISKRecyclerViewModule module : this.modules) {
				module.onViewRecycled(viewHolder);
			}
		}
	
		/**
		 * Called whenever the user (or code) scrolls the recycler view.
		 * 
		 */
	    @Override
	    public void onScrolled(int dx, int dy) {	    	
	    	// During a fling, marking is skipped on each scroll step; onScrollStateChanged marks
	    	// once when the fling ends.
	    	if(!inFling)
	    		markActiveViews();
	    	
	    	for (ISKRecyclerViewModule module : modules) {
	    		module.onScrolled(this, dx, dy);
	    	}
	    }
	    
		/**
		 * Called whenever the scroll state of the recycler view changes.
		 * 
		 */
	    @Override
	    public void onScrollStateChanged(int newState) {
	    	switch (newState) {			
	    	// Coming to rest or a new drag ends a fling, so the visible views are marked once;
	    	// without a prior fling nothing happens, since onScrolled already marked.
	    	case SCROLL_STATE_IDLE:
			case SCROLL_STATE_DRAGGING:{
				if(inFling){
					markActiveViews();
					inFling = false;
				}
				break;
			}		
			// Settling also covers programmatic smooth scrolls, which are treated the same as a
			// fling.
			case SCROLL_STATE_SETTLING: {
				inFling = true;
				break;
			}
		}
	    	
	    	for (ISKRecyclerViewModule module : modules) {
	    		module.onScrollStateChanged(this, newState);
	    	}
	    }
	    
		/**
		 * Returns NO_POSITION when there is no layout manager or it is neither linear nor
		 * staggered grid.
		 */
		public int findFirstVisibleItemPosition() {			
			final LayoutManager lm = getLayoutManager();
			int firstVis = RecyclerView.NO_POSITION;
			if (lm != null) {
				if (lm instanceof LinearLayoutManager) {
					firstVis = ((LinearLayoutManager)lm).findFirstVisibleItemPosition();
				} else if (lm instanceof StaggeredGridLayoutManager) {
					try {
	                    // A null argument makes the layout manager allocate one slot per span; the
	                    // smallest position across the spans is used as the first visible position.
	                    int[] results = ((StaggeredGridLayoutManager)lm).findFirstVisibleItemPositions(null);
	                    for (int i = 0; i < results.length; i++) {
	                        // Spans with no visible item report NO_POSITION and are skipped; spans
	                        // reporting 7, NO_POSITION and 5 give 5.
	                        if (results[i] != RecyclerView.NO_POSITION && (firstVis == RecyclerView.NO_POSITION || results[i] < firstVis)) {
	                            firstVis = results[i];
	                        }
	                    }
	                } catch (NullPointerException e) {

	                }
				}
			}
			
			return firstVis;
		}

		public int findLastVisibleItemPosition() {			
			final LayoutManager lm = getLayoutManager();
			int lastVis = RecyclerView.NO_POSITION;
			if (lm == null) {
	            // do nothing
			} else if (lm instanceof LinearLayoutManager) {
				lastVis = ((LinearLayoutManager)lm).findLastVisibleItemPosition();
			} else if (lm instanceof StaggeredGridLayoutManager) {
				try {
                    // The largest value across the spans wins; NO_POSITION is -1, so spans
                    // reporting 8, 12 and -1 give 12.
                    int[] results = ((StaggeredGridLayoutManager)lm).findLastVisibleItemPositions(null);
                    lastVis = RecyclerView.NO_POSITION;
                    for(int i = 0; i < results.length; i++){
                    	if(results[i]>lastVis){
                    		lastVis = results[i];
                    	}
                    }
				} catch (NullPointerException e) {
					lastVis = RecyclerView.NO_POSITION;
				}
			}
			
			return lastVis;
		}	
		
		/**
		 * Marks views which are currently active in the scrolling viewport (above threshold).
		 * 
		 */
		private void markActiveViews() {
			if(disableActiveViewMarking)
				return;
			
			// Positions between these two are only candidates; each child still has to pass the
			// visible-area test below.
			int firstActiveViewPosition = findFirstVisibleItemPosition();
			int lastActiveViewPosition = findLastVisibleItemPosition();
			
			// Positions that were active but now lie above the first visible one get
			// onItemInactive with a null view, since their child may be gone.
			for (int i = currStartIndex; i < firstActiveViewPosition; i++) {
				tryToMarkItemInactive(null, i);
			}
	
			// Likewise below the last visible position; with cached range 4 to 9 and last visible
			// 6, positions 7 and 8 are reported inactive.
			for (int i = lastActiveViewPosition + 1; i <= currEndIndex; i++) {
				tryToMarkItemInactive(null, i);
			}
	
			// The new range is rebuilt only from children that pass the visibility test, so it
			// stays empty when none do.
			int newStartIndex = Integer.MAX_VALUE;
			int newEndIndex = Integer.MIN_VALUE;
			for (int i = 0; i < getChildCount(); i++) {
				View item = getChildAt(i);

				RecyclerView.ViewHolder viewHolder = this.getChildViewHolder(item);
				
				// Compute the true index in the data set.
				int pos = viewHolder.getLayoutPosition();
				
				// Children that exist but lie outside the visible positions are reported inactive
				// if they were in the old range.
				if (pos < firstActiveViewPosition) {
					tryToMarkItemInactive(item, pos);
				} else if (pos > lastActiveViewPosition) {
					tryToMarkItemInactive(item, pos);
				} else {
					Rect box = new Rect();
					// The global visible rect is the clipped on-screen part; a 1000 by 300 child
					// showing 1000 by 240 gives 0.8 and counts, while 1000 by 150 gives 0.5 and
					// does not.
					boolean visible = item.getGlobalVisibleRect(box);
					int area = box.height() * box.width();
					float percentVisible = ((float)area) / (item.getWidth() * item.getHeight());						
					// Written as not-less-than, so exactly the threshold counts as active.
					if (visible && !(percentVisible < PERCENT_VISIBLE_FOR_IMPRESSION)) {	
						tryToMarkItemActive(item, pos);
	
						if (newStartIndex > pos) {
							newStartIndex = pos;
						}
	
						// The end is one past the highest active position to keep the range
						// half-open; active positions 3 to 5 give range 3 to 6.
						if (newEndIndex < pos + 1) {
							newEndIndex = pos + 1;
						}
					} else {
						tryToMarkItemInactive(item, pos);
					}
				}
			}
	
			// Update the indices of active items. Note: Not thread-safe.
			currStartIndex = newStartIndex;
			currEndIndex = newEndIndex;
		}
		
		/**
		 * If necessary marks view active.
		 * 
		 */
		private void tryToMarkItemActive(View view, int index) {
			// Items already in the cached range are skipped, so modules hear once per stay on
			// screen, not on every scroll step.
			if(index >= currStartIndex && index < currEndIndex)
				return;
			
			for (ISKRecyclerViewModule module : modules) {
				module.onItemActive(this, view, index);
			}
		}
	
		/**
		 * If necessary marks view inactive.
		 * 
		 */
		private void tryToMarkItemInactive(View view, int index) {
			// Only items inside the cached range, which modules were told are active, are reported
			// inactive.
			if(index < currStartIndex || index >= currEndIndex)
				return;
			
			for (ISKRecyclerViewModule module : modules) {
				module.onItemInactive(this, view, index);
			}
		}
		
		
		/**
		 * Disables or re-enables marking active views. Disabling clears the cached active
		 * range; re-enabling marks the currently visible views again.
		 * */
		@Override
		public void setDisableActiveViewMarking(boolean disableActiveViewMarking) {
			// Disabling sends no onItemInactive to modules for the items that were active.
			if(this.disableActiveViewMarking != disableActiveViewMarking){
				this.disableActiveViewMarking = disableActiveViewMarking;
				if(disableActiveViewMarking){
					currStartIndex = Integer.MAX_VALUE;
					currEndIndex = Integer.MIN_VALUE;
				}else{
					markActiveViews();
				}
			}
		}
		
		/**
		 * Clears current view marks cached positions so views are recalculated on next scroll event.
		 * 
		 */
		@Override
		public void resetActiveViewMarking(){
			currStartIndex = Integer.MAX_VALUE;
			currEndIndex = Integer.MIN_VALUE;
		}
		
		/**
		 * Returns whether an item is active.
		 * 
		 */
		@Override
		public boolean isIndexActive(int itemIndex){
			// Also false during a fling even though the cached range is kept.
			return !disableActiveViewMarking && !inFling && itemIndex>=currStartIndex && itemIndex<currEndIndex;
		}
		
		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
			// The listener is null only after onDetachedFromWindow removed it, so reattaching adds
			// it once without duplicating the constructor's registration.
			if(markActiveListener == null){
				markActiveListener = new MarkActiveOnGlobalLayoutListener(this);
				getViewTreeObserver().addOnGlobalLayoutListener(markActiveListener);
			}
		}
		
		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			this.removeMarkActiveListener();
		}
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private void removeMarkActiveListener(){
			if(markActiveListener != null){
				ViewTreeObserver vto = this.getViewTreeObserver();
				// removeGlobalOnLayoutListener is the older name for the same removal, needed
				// below Jelly Bean where removeOnGlobalLayoutListener does not exist.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					vto.removeGlobalOnLayoutListener(markActiveListener);				     
				} else {
					vto.removeOnGlobalLayoutListener(markActiveListener);
				} 
				// Nulling records the removal so onAttachedToWindow creates a fresh listener.
				markActiveListener = null;
			}
		}

		/** Notifies SKRecyclerView that views have been recycled. */
		private static class SKRecyclerListener implements RecyclerView.RecyclerListener{
			
			/**
			 * Held weakly so the listener does not keep the view alive; once the view is
			 * collected, recycle events are dropped.
			 */
			private WeakReference<SKRecyclerView> recyclerViewWeakReference;

			public SKRecyclerListener(SKRecyclerView recyclerView) {
				this.recyclerViewWeakReference = new WeakReference<SKRecyclerView>(recyclerView);
			}
			
			@Override
			public void onViewRecycled(ViewHolder holder) {
				if(this.recyclerViewWeakReference.get() != null){
					this.recyclerViewWeakReference.get().onViewRecycled(holder);
				}
			}	
		}
		
		/** Marks visible views active on each global layout. */
	    private static class MarkActiveOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	    	
	    	private WeakReference<SKRecyclerView> recyclerViewRef;	
			
			protected MarkActiveOnGlobalLayoutListener(SKRecyclerView recyclerView) {
				recyclerViewRef = new WeakReference<SKRecyclerView>(recyclerView);			
			}
			
			@Override
			public void onGlobalLayout() {				
				SKRecyclerView recyclerView = recyclerViewRef.get();	
				
				// With no children marking is skipped, so an emptied list keeps its previous
				// active range until a later layout with children.
				if(recyclerView != null && recyclerView.getChildCount() > 0){
					recyclerView.markActiveViews();
				}
			}
		}
}
