package com.melmetro.app.view.recyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melmetro.app.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import app.feed.decoration.AutoplayTarget;
import app.feed.decoration.RecyclerHost;

/**
 * Implements custom scrolling logic.
 * <p/>
 * Provides wrappers for LinearLayoutManager and StaggeredGridLayoutManager to return the first and last visible item.
 */
public class SKRecyclerView extends RecyclerView implements RecyclerHost, RecyclerView.RecyclerListener {

  /**
   * Fraction of a child's area that must be on screen for it to count as visible. It is static, so
   * it is shared by every instance.
   */
  public static float minVisibleFraction = .7f;

  /**
   * Empty-range sentinel: first is above last, so no position falls in [first, last).
   * lastActiveItem is exclusive.
   */
  public int firstActiveItem = Integer.MAX_VALUE;
  public int lastActiveItem = Integer.MIN_VALUE;
  public boolean settling;

  /**
   * Disables visibility dispatch.
   */
  public boolean activeMarkingDisabled;

  /**
   * Weak so the view tree observer does not keep this view alive. Removed on detach.
   */
  public WeakLayoutListener layoutListener;

  public static class WeakLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public WeakReference<SKRecyclerView> viewRef;

    public WeakLayoutListener(SKRecyclerView p) {
      viewRef = new WeakReference<>(p);
    }

    @Override
    public void onGlobalLayout() {
      SKRecyclerView p = viewRef.get();
      if (p != null) {
        // When the parent is laid out
        // Update the visible range
        if (p.getChildCount() > 0) {
          // Skipped while there are no children.
          refreshVisibleItems(p);
        }
      }
    }
  }

  /**
   * Adds an AutoplayTarget module to a view. Insures only one instance of a module exists on a particular view.
   *
   * @param module the module to add.
   */
  public void addModule(AutoplayTarget module) {
    // Register this view with the module.
    module.onRecyclerViewBound(this);
    // modules is a HashSet, so adding the same instance twice keeps one entry. attachHost still
    // runs on every call.
    modules.add(module);
  }

  /**
   * Returns the index of the first PARTIALLY visible item
   */
  public int findFirstVisibleItemPosition() {
    // Stays -1 when there is no layout manager or no position is found.
    int first = -1;
    LayoutManager layoutManager = getLayoutManager();
    if (layoutManager == null) {
      return first;
    }
    if (layoutManager instanceof LinearLayoutManager) {
      first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      try {
        // Takes the smallest entry across the spans. An empty array or a
        // NullPointerException leaves -1.
        int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
        for (int firstIndex : firstPositions) {
          if (firstIndex > -1 && (first == -1 || firstIndex < first)) {
            first = firstIndex;
          }
        }
      } catch (NullPointerException e) {
        return first;
      }
    }
    return first;
  }

  /**
   * Returns the index of the last PARTIALLY visible item
   */
  public int findLastVisibleItemPosition() {
    LayoutManager layoutManager = getLayoutManager();
    if (layoutManager == null) {
      return -1;
    }
    if (layoutManager instanceof LinearLayoutManager) {
      return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      try {
        int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
        // Takes the largest entry. An empty array yields -1.
        int max = -1;
        for (int lastIndex : last) {
          if (lastIndex > max) {
            max = lastIndex;
          }
        }
        return max;
      } catch (NullPointerException e) {
        return -1;
      }
    }

    return -1;
  }

  @Override
  public boolean isPositionIgnored(int itemPosition) {
    // True only for positions in the half-open active range [firstActiveItem, lastActiveItem).
    // Never true while marking is disabled or the list is settling.
    return !activeMarkingDisabled && !settling && (itemPosition >= firstActiveItem && itemPosition < lastActiveItem);
  }

  // If this list has had it's recycler view updated, clear the active items.
  @Override
  public void clearActiveViews() {
    // Resets to the empty sentinel, so the next update reports every qualifying child as visible.
    firstActiveItem = Integer.MAX_VALUE;
    lastActiveItem = Integer.MIN_VALUE;
  }

  /**
   * Recomputes the range of sufficiently visible children and dispatches visibility changes for the items that entered or left it.
   */
  public final void updateActiveRange() {

    if (activeMarkingDisabled) {
      // Disabled view marking. Everyone is not in view.
      return;
    }

    // The new range starts empty and grows only from children that pass the visibility test.
    int newFirst = Integer.MAX_VALUE;
    int newLast = Integer.MIN_VALUE;
    // Every dispatch below is checked against the old range, because the fields are reassigned
    // only after the loop. Moving that assignment earlier would change which events fire.
    int firstVisible = findFirstVisibleItemPosition();
    int lastVisible = findLastVisibleItemPosition();

    // Ensure all children in the old range of items that are no longer in the new range are hidden.
    for (int hiddenItem = firstActiveItem; hiddenItem < firstVisible; hiddenItem++) {
      dispatchItemHidden(null, hiddenItem);
    }

    // Ensure all children in the old range of items that are no longer in the new range are hidden.
    for (int hiddenItem = lastVisible + 1; hiddenItem <= lastActiveItem; hiddenItem++) {
      dispatchItemHidden(null, hiddenItem);
    }

    // Iterate the views, and retrieve their relative view position in the span
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // The layout position is used as the item index for all range checks.
      final int adapterPos = getChildViewHolder(child).getLayoutPosition();

      if (adapterPos < firstVisible) {
        dispatchItemHidden(child, adapterPos);
        // Not in the range, need to hide.
        continue;
      }
      if (adapterPos > lastVisible) {
        dispatchItemHidden(child, adapterPos);
        // Not in the range, need to hide.
        continue;
      }

      // Make a new rect and get its global bounds
      Rect childBounds = new Rect();
      boolean hasBounds = child.getGlobalVisibleRect(childBounds);
      // Example: a 100×200 child showing 100×150 gives 0.75 and passes the 0.7 threshold. Showing
      // 100×120 gives 0.6 and is hidden.
      float area = childBounds.height() * childBounds.width();
      float full = child.getWidth() * child.getHeight();
      float pctVisible = area / full;

      if (!hasBounds || pctVisible < minVisibleFraction) {
        // Fails minimum fractional threshold.
        dispatchItemHidden(child, adapterPos);
        // Not in the range, need to hide.
        continue;
      }
      dispatchItemVisible(child, adapterPos);

      // If its in range, track the first and last positions.
      if (newFirst > adapterPos) {
        newFirst = adapterPos;
      }

      if (newLast < adapterPos + 1) {
        // Stored one past the position, keeping lastActiveItem exclusive.
        newLast = adapterPos + 1;
      }
    }

    // Update last known active visible range
    firstActiveItem = newFirst;
    lastActiveItem = newLast;
  }

  /**
   * Removes a layout listener form the view.
   */
  public final void removeLayoutListener() {
    if (layoutListener == null) {
      return;
    }
    // Removal needs the same listener instance the constructor added.
    getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    layoutListener = null;
  }

  /**
   * Removes a module from a view.
   *
   * @param module the module to remove.
   */
  public void removeModule(AutoplayTarget module) {
    modules.remove(module);
  }

  /**
   * Informs the attached modules that the item at the view is visible.
   *
   * @param view      the view to run.
   * @param itemIndex the index of the item at the view.
   */
  public final void dispatchItemVisible(View view, int itemIndex) {

    // Don't dispatch if the item is already contained in the recycler view min-max active view range
    if (itemIndex < firstActiveItem || itemIndex >= lastActiveItem) {
      // Modules hear onItemVisible only when a position enters the range. A position already
      // inside the old range is not reported again.
      for (AutoplayTarget module : modules) {
        module.onChildViewAttachedToRecycler(this, view, itemIndex);
      }
    }

    // If there are sub-lists, update them as well (manually update them since they will not exist in our child tree)
    if (view != null && view.getTag(R.id.widget_recycler_view) != null) {
      ((SKRecyclerView) view.getTag(R.id.widget_recycler_view)).updateActiveRange();
    }
  }

  /**
   * Informs the attached modules that the item at the view is "hidden".
   *
   * @param view      the view to hide.
   * @param itemIndex the index of the item at the view.
   */
  public final void dispatchItemHidden(View view, int itemIndex) {

    // Don't dispatch if the item is outside the recycler view min-max active view range
    if (itemIndex >= firstActiveItem && itemIndex < lastActiveItem) {
      // Modules hear onItemHidden only for positions inside the old active range, so each exit is
      // reported once.
      for (AutoplayTarget module : modules) {
        module.onChildViewRemoved(this, view, itemIndex);
      }
    }

    // If there are sub-lists, update them as well (manually update them since they will not exist in our child tree)
    if (view != null && view.getTag(R.id.widget_recycler_view) != null) {
      ((SKRecyclerView) view.getTag(R.id.widget_recycler_view)).updateActiveRange();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops the global layout listener so no range refresh runs for a detached view.
    removeLayoutListener();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (layoutListener == null) {
      layoutListener = new WeakLayoutListener(this);
      getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
  }

  @Override
  public void onScrollStateChanged(int state) {

    switch (state) {
      case SCROLL_STATE_IDLE:
      case SCROLL_STATE_DRAGGING:
        // The view has settled. Run any modules that have positively settled in the range.
        if (settling) {
          updateActiveRange();
          settling = false;
        }
        break;
      case SCROLL_STATE_SETTLING:
        // The view is settling. Do not assess what needs to run.
        settling = true;
        break;
    }

    // Inform scroll listeners of state changes.
    for (AutoplayTarget p : modules) {
      // Modules receive every state, including settling, after the local range handling.
      p.onRecyclerScrollStateChanged(this, state);
    }
  }

  @Override
  public void onScrolled(int dx, int dy) {

    // If the view is settling, we do not want to update active items.
    if (!settling) {
      updateActiveRange();
    }

    // Inform all scroll listeners
    for (AutoplayTarget p : modules) {
      p.onRecyclerViewScrolled(this, dx, dy);
    }
  }

  @Override
  public void onViewRecycled(ViewHolder holder) {
    // Inform recycle listeners of state changes.
    for (AutoplayTarget p : modules) {
      p.onViewRecycled(holder);
    }
  }

  public static void refreshVisibleItems(final SKRecyclerView s) {
    s.updateActiveRange();
  }

  @Override
  public void setDisableActiveViewMarking(boolean disable) {

    // Setting the current value again does nothing.
    if (activeMarkingDisabled == disable) {
      return;
    }

    activeMarkingDisabled = disable;
    // Disabling clears the range without sending onItemHidden to modules.
    if (activeMarkingDisabled) {
      // Active marking is being disabled. Clear the active range.
      clearActiveViews();
    } else {
      // We are re-enabling. Re-update the active range
      updateActiveRange();
    }
  }

  // Modules that should be informed of state changes.
  public HashSet<AutoplayTarget> modules = new HashSet<>();

  public SKRecyclerView(Context context) {
    this(context, null);
  }

  public SKRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SKRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Registered on itself so onViewRecycled forwards recycled holders to the modules.
    setRecyclerListener(this);
    // Tells RecyclerView that adapter content changes do not change this view's size.
    setHasFixedSize(true);

    // Refresh the active range on every global layout.
    layoutListener = new WeakLayoutListener(this);
    // Refreshes the active range on every global layout until the view is detached.
    getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }
}
