/*
 * A paging list that tracks which rows are mostly on screen and reports rows entering or leaving
 * that set to attached modules. It also shows a loading footer and a reload footer. The list
 * registers itself for its own scroll and recycler callbacks. Modules get each event first, then
 * any listener set from outside. The active range, from activeRangeStart up to but not including
 * activeRangeEnd, holds the positions last judged visible enough. Range updates pause during a
 * fling and are redone once scrolling settles.
 */
package com.melmetro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.view.Gravity;

import com.melmetro.app.R;
import com.melmetro.app.logging.IUserEventListView;
import com.melmetro.app.logging.ScrollableViewContainer;

import java.util.ArrayList;

@Deprecated
public class SKListView
extends WrapperListView
implements ScrollableViewContainer,
              IUserEventListView,
              AbsListView.OnScrollListener,
              AbsListView.RecyclerListener {

	private static final float MAX_PERCENT_VISIBLE_TO_CONSIDER = 0.7f;
	/**
	 * MAX_VALUE with MIN_VALUE means an empty range: no position satisfies both bounds, and the
	 * min and max in updateActiveRange then pass the visible positions through unchanged.
	 */
	public int activeRangeStart = Integer.MAX_VALUE;
	public int activeRangeEnd = Integer.MIN_VALUE;

	public ArrayList<ISKListViewModule> modules = new ArrayList<ISKListViewModule>();

	public boolean attached = false;

	public boolean loadingRowShown = false;
	public boolean scrolling = false;
	public boolean activeViewMarkingDisabled = false;
	public View loadingRow;
	public View reloadRow;
	public AbsListView.RecyclerListener recyclerListener;
	public AbsListView.OnScrollListener scrollListener;
	public Integer displayPosition;

	public SKListView(Context context) {
		this(context, null);
	}

	public SKListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SKListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isPositionActive(int position) {
		// No position counts as active while marking is disabled or a fling is in progress, even
		// if it lies in the stored range.
		return !activeViewMarkingDisabled
				&& !scrolling
				&& position >= activeRangeStart
				&& position < activeRangeEnd;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof PagingListAdapter)) {
			throw new IllegalArgumentException(BaseRowAdapter.class.getSimpleName() + " must use " +
											   "adapter of type " + PagingListAdapter.class.getSimpleName());
		}

		// Create the loading footer on the first adapter assignment
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The footer is inflated and added only on the first assignment. Later adapters keep the
		// same footer, and loadingRowShown starts true.
		if (loadingRow == null) {
			loadingRow = inflater.inflate(R.layout.list_loading_row, this, false);
			addFooterView(loadingRow, null, true);
			loadingRowShown = true;
		}
		super.setAdapter(adapter);
	}

	@Override
	public void resetActiveViewMarking() {
		// Empties the range without notifying modules, so the next update reports every qualifying
		// row as entering.
		activeRangeStart = Integer.MAX_VALUE;
		activeRangeEnd = Integer.MIN_VALUE;
	}

	@Override
	public View getChildAt2(int position) {
		// Converts an adapter position to a child index. Positions outside the visible children
		// give an out-of-range index, for which getChildAt returns null.
		return getChildAt(position - getFirstVisiblePosition());
	}

	@Override
	public int getDirection() {
		return 0;
	}

	@Override
	public Integer getDisplayPositionWithinParent() {
		return displayPosition;
	}

	public void addModule(ISKListViewModule module) {
		// onAttach runs before the module is added to the list. The first module registers this
		// view with the base class as scroll and recycler listener.
		module.onAttach(this);
		modules.add(module);

		if (!attached) {
			attached = true;
			super.setOnScrollListener(this);
			super.setRecyclerListener(this);
		}
	}

	/**
	 * Impression listeners (the screen's loggers and row trackers) get the module callbacks with
	 * this list as their container.
	 */
	public void addModule(final ImpressionListener listener) {
		// Forwards every module callback to the listener, with this list in place of the view
		// argument.
		addModule(new ISKListViewModule() {
			public void onAttach(IUserEventListView view) { listener.onAttach(SKListView.this); }
			public void onScroll(IUserEventListView view, int first, int count, int total) { listener.onScroll(SKListView.this, first, count, total); }
			public void onScrollStateChanged(IUserEventListView view, int state) { listener.onScrollStateChanged(SKListView.this, state); }
			public void onItemActive(IUserEventListView view, View v, int position) { listener.onItemActive(SKListView.this, v, position); }
			public void onItemInactive(IUserEventListView view, View v, int position) { listener.onItemInactive(SKListView.this, v, position); }
			public void onMovedToScrapHeap(IUserEventListView view, View v) { listener.onMovedToScrapHeap(SKListView.this, v); }
		});
	}

	public void removeModule(ISKListViewModule module) {
		modules.remove(module);
	}

	public void clearModules() {
		modules.clear();
	}

	public void hideLoadingRow() {
		if (loadingRow != null && loadingRowShown) {
			loadingRowShown = false;
			// Only the container inside the footer is hidden; the footer row itself stays in the
			// list.
			loadingRow.findViewById(R.id.loading_row_container).setVisibility(View.GONE);
		}
	}

	public final void updateActiveRange(int firstVisiblePosition, int visibleItemCount) {
		if (activeViewMarkingDisabled) {
			return;
		}

		View v;
		int start = firstVisiblePosition;
		int end = firstVisiblePosition + visibleItemCount;
		int top;
		int bottom;
		int visibleHeight;
		int viewportHeight;
		int minStart = Integer.MAX_VALUE;
		int maxEnd = Integer.MIN_VALUE;
		// Looping over the old range as well as the visible rows lets rows that scrolled away be
		// checked and reported as leaving.
		start = Math.min(activeRangeStart, start);
		end = Math.max(activeRangeEnd, end);

		for (int i = start; i < end; i++) {
			v = getChildAt2(i);
			if (v == null) {
				dispatchActive(v, i);
				continue;
			}

			top = v.getTop();
			bottom = top + v.getHeight();

			viewportHeight = getHeight();

			if (bottom < 0 || top >= viewportHeight) {
				dispatchActive(v, i);
				continue;
			}

			// A 100-pixel row with top at -30 in a 500-pixel list shows 70 pixels, and 70 /
			// min(100, 500) is exactly 0.7, so the row qualifies. Dividing by the smaller of row
			// and viewport lets a row taller than the list still qualify.
			visibleHeight = Math.min(bottom, viewportHeight) - Math.max(top, 0);

			if (((float) visibleHeight) / Math.min(v.getHeight(), viewportHeight) < MAX_PERCENT_VISIBLE_TO_CONSIDER) {
				// dispatchActive sends onItemInactive, only for rows that were in the old range.
				// dispatchInactive, below, sends onItemActive, only for rows that were outside it.
				// Rows staying in range get no repeat call.
				dispatchActive(v, i);
			} else {
				dispatchInactive(v, i);
				if (minStart > i) {
					minStart = i;
				}
				if (maxEnd < (i + 1)) {
					maxEnd = i + 1;
				}
			}
		}

		// If no row qualifies, both bounds return to their empty values.
		activeRangeStart = minStart;
		activeRangeEnd = maxEnd;
	}

	public final void dispatchInactive(View v, int i) {
		if (i < activeRangeStart || i >= activeRangeEnd) {
			for (ISKListViewModule module : modules) {
				module.onItemActive(this, v, i);
			}
		}

	}

	public final void dispatchActive(View v, int i) {
		if (i >= activeRangeStart && i < activeRangeEnd) {
			for (ISKListViewModule module : modules) {
				module.onItemInactive(this, v, i);
			}
		}
	}

	@Override
	public void onMovedToScrapHeap(final View view) {
		for(final ISKListViewModule module : modules){
			module.onMovedToScrapHeap(this, view);
		}

		if (recyclerListener != null) {
			recyclerListener.onMovedToScrapHeap(view);
		}
	}

	@Override
	public void onScroll(final AbsListView listView, final int firstVisibleIndex, final int visibleCount, final int totalCount) {
		// Range updates are skipped during a fling, but modules and the outside listener still
		// receive every scroll call.
		if (!scrolling) {
			updateActiveRange(firstVisibleIndex, visibleCount);
		}

		for (final ISKListViewModule module : modules) {
			module.onScroll(this, firstVisibleIndex, visibleCount, totalCount);
		}

		if (scrollListener != null) {
			scrollListener.onScroll(this, firstVisibleIndex, visibleCount, totalCount);
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView listView, final int state) {
		switch (state) {
			// Leaving a fling, by coming to rest or by the user touching the list, recomputes the
			// range once from the current children and clears the flag.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (scrolling) {
					updateActiveRange(getFirstVisiblePosition(), getChildCount());
					scrolling = false;
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrolling = true;
				break;
		}

		for (final ISKListViewModule module : modules) {
			module.onScrollStateChanged(this, state);
		}

		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(this, state);
		}
	}

	@Override
	public void setDisableActiveViewMarking(final boolean disable) {
		if (activeViewMarkingDisabled == disable) {
			return;
		}

		activeViewMarkingDisabled = disable;
		// Disabling empties the range without notifications. Enabling recomputes it from the
		// current children at once.
		if (disable) {
			activeRangeStart = Integer.MAX_VALUE;
			activeRangeEnd = Integer.MIN_VALUE;
		} else {
			updateActiveRange(getFirstVisiblePosition(), getChildCount());
		}
	}

	public void setDisplayPositionWithinParent(final Integer position) {
		this.displayPosition = position;
	}

	@Override
	public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
		scrollListener = listener;
		// The outside listener is stored while this view stays registered, so range tracking and
		// module dispatch keep working.
		super.setOnScrollListener(this);
	}

	@Override
	public void setRecyclerListener(final AbsListView.RecyclerListener listener) {
		recyclerListener = listener;
		super.setRecyclerListener(this);
	}

	@Override
	public View getChildAtDataIndex(int dataIndex) {
		return getChildAt2(dataIndex);
	}

	@Override
	public boolean isIndexActive(int dataIndex) {
		return isPositionActive(dataIndex);
	}

	/**
	 * The reload footer replaces the loading footer after a failed page load; a tap on it goes to
	 * the adapter when the adapter listens for clicks (PagingReloadAdapter), which retries.
	 */
	public boolean isShowingReloadFooter() {
		return reloadRow != null && reloadRow.getVisibility() == View.VISIBLE;
	}

	public void showReloadFooter() {
		if (reloadRow == null) {
			TextView row = new TextView(getContext());
			row.setText(R.string.list_reload_footer);
			row.setGravity(Gravity.CENTER);
			// 16 density-independent pixels: at density 2 the padding is 32 pixels.
			int padding = (int) (16 * getResources().getDisplayMetrics().density);
			row.setPadding(padding, padding, padding, padding);
			ListAdapter adapter = getAdapter();
			// Once footers exist, getAdapter returns a HeaderViewListAdapter around the adapter
			// passed to setAdapter, so it is unwrapped before checking for a click listener.
			if (adapter instanceof android.widget.HeaderViewListAdapter) {
				adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof View.OnClickListener) {
				row.setOnClickListener((View.OnClickListener) adapter);
			}
			reloadRow = row;
			// The row is added once, as not selectable; later calls only toggle its visibility.
			addFooterView(reloadRow, null, false);
		}
		reloadRow.setVisibility(View.VISIBLE);
	}

	public void hideReloadFooter() {
		if (reloadRow != null) {
			reloadRow.setVisibility(View.GONE);
		}
	}

	public void showLoadingRow() {
		if (loadingRow != null && !loadingRowShown) {
			loadingRowShown = true;
			loadingRow.findViewById(R.id.loading_row_container).setVisibility(View.VISIBLE);
		}
	}

}
