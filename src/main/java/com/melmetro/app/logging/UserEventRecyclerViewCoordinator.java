/*
 * Keeps a prefixed constraint key on the view cores registered for each recycler row: the key is
 * added while the row is inactive or the page is hidden, and removed when the row becomes active.
 * Cores are stored per child view in weak maps, so this class holds no strong reference to views
 * or cores. Active-view marking on the recycler stays disabled until the view is attached and
 * onShowPage has arrived, whichever comes second. onHidePage constrains every known core and
 * disables marking again. Recycling or detaching a row stops Moat tracking on its cores, and
 * recycling also forgets them.
 */
package com.melmetro.app.logging;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.IUserEventRecyclerView;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.WeakHashMap;

public class UserEventRecyclerViewCoordinator implements ISKRecyclerViewModule, IUserEventCoordinator,
        RecyclerView.OnChildAttachStateChangeListener {

    private static final String ACTIVE_VIEW_PREFIX = "ActiveRow";

    private WeakReference<IUserEventRecyclerView> recyclerViewRef;
    /**
     * The prefix argument is appended to ActiveRow, so coordinators built with different prefixes
     * use distinct keys.
     */
    private String visibleRowConstraintKey;
    private WeakHashMap<View, WeakHashMap<UserEventViewCore, Object>> viewCoresByChildView;
    private boolean isShowingPage;
    /**
     * True only once triggerShowScreen has enabled marking; while false, registerEventViewCore
     * constrains every new core.
     */
    private boolean initialized;

    public UserEventRecyclerViewCoordinator(String prefix) {
        this.visibleRowConstraintKey = ACTIVE_VIEW_PREFIX + prefix;
        this.viewCoresByChildView = new WeakHashMap<View, WeakHashMap<UserEventViewCore, Object>>();
        this.recyclerViewRef = new WeakReference<IUserEventRecyclerView>(null);
    }

    /**
     * Called from both onAttach and onShowPage, so marking is enabled by whichever of the two
     * comes second.
     */
    private void triggerShowScreen() {
        IUserEventRecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView != null && isShowingPage) {
            recyclerView.setDisableActiveViewMarking(false);
            initialized = true;
        }
    }

    @Override
    public void onAttach(SKRecyclerView recyclerView) {
        recyclerViewRef = new WeakReference<IUserEventRecyclerView>(recyclerView);
        recyclerView.setDisableActiveViewMarking(true);
        recyclerView.addOnChildAttachStateChangeListener(this);
        triggerShowScreen();
    }

    @Override
    public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {

    }

    /**
     * Lifts the key from every core registered for the row; a row with no registered cores is
     * ignored.
     */
    @Override
    public void onItemActive(SKRecyclerView recyclerView, View childView, int adapterPosition) {
        WeakHashMap<UserEventViewCore, Object> viewCores = viewCoresByChildView.get(childView);
        if (viewCores != null) {
            Set<UserEventViewCore> coreSet = viewCores.keySet();
            for (UserEventViewCore userEventViewCore : coreSet) {
                userEventViewCore.removeImpressionConstraintKey(visibleRowConstraintKey);
            }
        }
    }

    @Override
    public void onItemInactive(SKRecyclerView recyclerView, View childView, int adapterPosition) {
        WeakHashMap<UserEventViewCore, Object> viewCores = viewCoresByChildView.get(childView);
        if (viewCores != null) {
            Set<UserEventViewCore> coreSet = viewCores.keySet();
            for (UserEventViewCore userEventViewCore : coreSet) {
                userEventViewCore.addImpressionConstraintKey(visibleRowConstraintKey);
            }
        }
    }

    /**
     * Removes the row's entry, so its cores must be registered again after rebinding.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        WeakHashMap<UserEventViewCore, Object> viewCores = viewCoresByChildView.remove(holder.itemView);
        if (viewCores != null) {
            Set<UserEventViewCore> coreSet = viewCores.keySet();
            for (UserEventViewCore userEventViewCore : coreSet) {
                userEventViewCore.stopMoatTracking();
            }
        }
    }

    /**
     * A core starts constrained unless the page is initialized, the view still exists, and it
     * reports the core's position as active. A core at position 5 registered before onShowPage
     * stays constrained until onItemActive fires for its row.
     */
    @Override
    public void registerEventViewCore(UserEventViewCore eventViewCore, SKAPI.ClientLogRecord mainLogRecord, View childView) {
        assert(childView != null);
        // Reads the display position, which may be null for a core set up without one.
        Integer cellPos = eventViewCore.getDisplayPos();
        WeakHashMap<UserEventViewCore, Object> viewCores = viewCoresByChildView.get(childView);
        if (viewCores == null) {
            viewCores = new WeakHashMap<UserEventViewCore, Object>();
            viewCoresByChildView.put(childView, viewCores);
        }
        // The values are unused; the map works as a set of cores that the set does not keep alive.
        viewCores.put(eventViewCore, null);
        IUserEventRecyclerView recyclerView = recyclerViewRef.get();
        if (initialized == false || recyclerView == null || cellPos == null || recyclerView.isIndexActive(cellPos) == false) {
            eventViewCore.addImpressionConstraintKey(visibleRowConstraintKey);
        }
    }

    @Override
    public void registerEventViewCore(UserEventViewCore eventViewCore, SKAPI.ClientLogRecord mainLogRecord, View verticalListViewCell, View horizontalListViewCell) {
        // only single-cell registration is tracked here
    }

    @Override
    public void onShowPage() {
        isShowingPage = true;
        triggerShowScreen();
    }

    /**
     * Constrains every registered core, not only inactive rows, and resets both flags so the next
     * onShowPage enables marking again.
     */
    @Override
    public void onHidePage() {
        for (WeakHashMap<UserEventViewCore, Object> viewCores : viewCoresByChildView.values()) {
            for (UserEventViewCore userEventViewCore : viewCores.keySet()) {
                userEventViewCore.addImpressionConstraintKey(visibleRowConstraintKey);
            }
        }
        IUserEventRecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView != null) {
            recyclerView.setDisableActiveViewMarking(true);
        }
        isShowingPage = false;
        initialized = false;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {

    }

    /**
     * Stops tracking but keeps the registration, unlike onViewRecycled.
     */
    @Override
    public void onChildViewDetachedFromWindow(View child) {
        WeakHashMap<UserEventViewCore, Object> viewCores = viewCoresByChildView.get(child);
        if (viewCores != null) {
            Set<UserEventViewCore> coreSet = viewCores.keySet();
            for (UserEventViewCore userEventViewCore : coreSet) {
                userEventViewCore.stopMoatTracking();
            }
        }
    }
}
