/*
 * Adds or removes a per-module constraint key on view impressions according to whether the row
 * holding them is the list's active row. onViewChanged registers each impression under its row's
 * cell view in cellCores and sets the constraint from the list's active position. onItemActive and
 * onItemInactive then flip it for every impression in that cell. Marking on the list is switched
 * on only after both onAttach and onTrackingStart have run, in either order, and onTrackingStop
 * clears every constraint and switches marking off.
 */
package com.melmetro.app.logging;

import android.view.View;

import com.melmetro.app.view.ImpressionListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Class which causes all rows with rows in given module to be constrained only when on the active row.
 *
 */
@Deprecated
public class ActiveRowTracker implements ImpressionListener, ViewabilityListener {

    /**
     * Prefix of the constraint key; the module name is appended to it.
     */
    public static final String ROW_TAG_PREFIX = "ActiveRow";

    public int direction = 0;
    public String trackingKey;
    /**
     * Maps each cell view to a weak set of its impressions whose values are always null; both
     * levels are weak, so entries vanish once the view or impression is garbage collected.
     */
    public WeakHashMap<View, WeakHashMap<ViewImpression, Object>> cellCores;
    public WeakReference<ScrollableViewContainer> listRef;
    public boolean started;
    public boolean markingEnabled;

    public ActiveRowTracker(String name) {
        // The key is the prefix followed by the name as given, e.g. name "top" gives
        // "ActiveRowtop".
        trackingKey = ROW_TAG_PREFIX + name;

        cellCores = new WeakHashMap<View, WeakHashMap<ViewImpression, Object>>();
        listRef = new WeakReference<ScrollableViewContainer>(null);
    }

    @Override
    public void onItemActive(ScrollableViewContainer listView, View parent, int position) {
        WeakHashMap<ViewImpression, Object> sparseArray = cellCores.get(parent);
        if (sparseArray != null) {
            for (ViewImpression viewImpression : sparseArray.keySet()) {
                viewImpression.removeConstraint(trackingKey);
            }
        }
    }

    @Override
    public void onItemInactive(ScrollableViewContainer listView, View parent, int position) {
        WeakHashMap<ViewImpression, Object> sparseArray = cellCores.get(parent);
        if (sparseArray != null) {
            for (ViewImpression viewImpression : sparseArray.keySet()) {
                viewImpression.addConstraint(trackingKey);
            }
        }
    }

    @Override
    public void onAttach(ScrollableViewContainer listView) {
        listRef = new WeakReference<ScrollableViewContainer>(listView);
        direction = listView.getDirection();
        // Marking stays disabled here unless tracking has already started, since
        // enableActiveMarking only re-enables it when started is true.
        listView.setDisableActiveViewMarking(true);
        enableActiveMarking();
    }

    @Override
    public void onScrollStateChanged(ScrollableViewContainer listView, int scrollState) {
    }

    @Override
    public void onMovedToScrapHeap(ScrollableViewContainer listView, View parent) {
        // Forgets the cell's impressions so later active or inactive events for this view no
        // longer reach them.
        cellCores.remove(parent);
    }

    @Override
    public void onScroll(ScrollableViewContainer listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onTrackingStart() {
        started = true;
        enableActiveMarking();
    }

    public final void enableActiveMarking() {
        ScrollableViewContainer listView = listRef.get();
        if (listView != null && started) {
            listView.setDisableActiveViewMarking(false);
            markingEnabled = true;
        }
    }

    @Override
    public void onTrackingStop() {
        // Clears the constraint on every tracked impression before marking is disabled, so nothing
        // stays constrained after tracking stops.
        Iterator<WeakHashMap<ViewImpression, Object>> iterator = cellCores.values().iterator();
        while (iterator.hasNext()) {
            for (ViewImpression viewImpression : iterator.next().keySet()) {
                viewImpression.removeConstraint(trackingKey);
            }
        }
        ScrollableViewContainer listView = listRef.get();
        if (listView != null) {
            listView.setDisableActiveViewMarking(true);
        }
        started = false;
        markingEnabled = false;
    }

    @Override
    public void onViewImpression(ViewImpression viewImpression, View cellView) {
    }

    @Override
    public void onViewChanged(ViewImpression viewImpression, View verticalListViewCell, View horizontalListViewCell) {
        // direction 1 tracks the horizontal cells
        boolean horizontal = direction == 1;
        // The position checked with isPositionActive follows direction as well: the secondary key
        // when it is 1, the fallback key otherwise.
        View matchingCell = horizontal ? horizontalListViewCell : verticalListViewCell;
        int key = horizontal ? viewImpression.getSecondaryKey() : viewImpression.getFallbackKey();
        WeakHashMap<ViewImpression, Object> value = cellCores.get(matchingCell);
        if (value == null) {
            value = new WeakHashMap<ViewImpression, Object>();
            cellCores.put(matchingCell, value);
        }
        // Registered even while marking is off, so a later onItemInactive or onTrackingStop can
        // still reach it.
        value.put(viewImpression, null);
        ScrollableViewContainer listView = listRef.get();
        // While marking is on, an impression on an inactive row is constrained; otherwise it is
        // left unconstrained.
        if (markingEnabled && listView != null && !listView.isPositionActive(key)) {
            viewImpression.addConstraint(trackingKey);
        } else {
            viewImpression.removeConstraint(trackingKey);
        }
    }
}
