package com.melmetro.app.logging

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.logging.ViewImpression as ImpressionCore
import java.lang.ref.WeakReference

/**
 * Object for tracking impressions and triggering visibility checks at various lifecycles states.
 *
 * As impressions happen, impressions are added to an internal set.  On pre-draw and on lifecycle
 * up and down, this object triggers a check for visibility to start and stop tracking for those
 * views.
 *
 * Some screens are RESUMED but not visible.  For those screens, the impressions will be tracked
 * but will not mark them as visible.
 */
internal class ImpressionLogTracker(
    appScreen: AppScreen
) : LifecycleObserver, ViewabilityListener {

    // the constraint key that marks whether the screen is currently being tracked.
    private val screenKey = "CONSTRAINT_KEY_SCREEN"

    // the impression key to pass to visibility listeners to indicate that
    // their view has changed visible or invisible state.
    private val viewKey = "CONSTRAINT_KEY_VIEW"

    // percentage of the view that must be visible to be considered visible
    private val visibilityPercent = 70

    // delay between a scheduled impression check and when the actual checks of views will happen
    private val delayMillis = 100L

    /**
     * Holds a strong reference to each ViewImpression so its core stays alive while the view
     * lives; entries whose view was collected are pruned on tracking start and stop.
     */
    private val impressions: MutableSet<ViewImpression> = mutableSetOf()

    // keep a weak reference to the app screen to ensure that leaking that object
    // is not accidentally introduced through this tracker.
    private var screenRef: WeakReference<AppScreen> = WeakReference(appScreen)

    /**
     * Starts empty so the first updateViewTreeObserver call always registers the pre-draw
     * listener.
     */
    private var observerRef: WeakReference<ViewTreeObserver?> = WeakReference(null)

    /**
     * Mirrors tracking start and stop; while false, new impressions lose the screen constraint and
     * no visibility check is scheduled.
     */
    private var resumed = false
    /**
     * Guards against posting more than one pending visibilityRunnable; reset only when the
     * runnable finishes.
     */
    private var visibilityScheduled = false
    private val visibilityChecker: ViewVisibilityChecker = ViewVisibilityChecker(appScreen, visibilityPercent)
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs before every frame of the screen's view tree, so checks are throttled to one per delay
     * window; returning true lets the draw proceed.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        scheduleVisibilityCheck()
        true
    }

    /**
     * Runs on the main looper, the same thread as the pre-draw callback, so the flags and set need
     * no locking.
     */
    private val visibilityRunnable = {
        // check visibility of all the impressions
        impressions.forEach { impression ->
            impression.updateVisibility()
        }

        screenRef.get()?.getEventLogger()?.clearImpressions()

        // once all the checks are complete, toggle off that a check is scheduled
        visibilityScheduled = false
    }

    init {
        // Registers this tracker for the lifecycle-annotated methods below, such as clear on
        // destroy and updateViewTreeObserver on resume.
        appScreen.lifecycle.addObserver(this)
    }

    override fun onViewImpression(core: ImpressionCore, cellView: View?) {
        // A null cell has nothing to measure, so the impression is not tracked at all.
        cellView ?: return

        // check to make sure the tree observer is up-to-date and can get pre-draw events.
        updateViewTreeObserver()

        // A recycled cell view drops the wrapper for its previous binding of this core before being
        // tracked again; other cores sharing the cell view (a header view) keep theirs.
        impressions.removeAll { it.isFor(cellView, core) }

        val viewImpression = ViewImpression(cellView, core)
        impressions.add(viewImpression)

        // Impressions that arrive while the screen is not tracked must not count until
        // onTrackingStart adds the screen constraint back.
        if (!resumed) {
            core.removeConstraint(screenKey)
        }

        // Turn off by default, will be enabled if/when the view becomes visible.
        core.removeConstraint(viewKey)
        // Takes an immediate reading so a view already on screen is marked visible without waiting
        // for the next pre-draw pass.
        viewImpression.updateVisibility()
    }

    override fun onViewChanged(
        core: ImpressionCore,
        verticalListViewCell: View?,
        horizontalListViewCell: View?
    ) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        // A dead observer throws on removal, so the listener is only removed from a live one.
        observerRef.get()?.let {
            if (it.isAlive) {
                it.removeOnPreDrawListener(preDrawListener)
            }
        }

        // Passing null drops every pending callback, including a scheduled visibility check that
        // would otherwise touch cleared state.
        handler.removeCallbacksAndMessages(null)

        impressions.clear()
    }

    override fun onTrackingStart() {
        resumed = true

        updateViewTreeObserver()

        // Collected views are dropped first so constraints are not pushed to impressions whose
        // view is gone.
        pruneViewSet()

        impressions.forEach { impression ->
            // Add the constraint to the impression system to allow the view to be marked visible.
            impression.addConstraint(screenKey)
        }
    }

    override fun onTrackingStop() {
        resumed = false

        pruneViewSet()

        impressions.forEach { impression ->
            // Remove the constraint from the impression system to prevent the view from becoming visible.
            impression.removeConstraint(screenKey)
        }
    }

    private fun pruneViewSet() {
        impressions.removeAll {
            it.isViewCollected
        }
    }

    // Trigger a delayed task to do an optimized check for visibility of views.
    // This allows for a deferred self-correction to make sure visibility of
    // views is properly set including the onViewImpression method if the
    // view was created outside the pre-draw cycle.
    private fun scheduleVisibilityCheck() {
        // Checks are skipped when not resumed; with the 100 ms delay, many pre-draws in a burst
        // collapse into one pass.
        if (resumed && !visibilityScheduled) {
            visibilityScheduled = true

            // this delay allows similar visibility checks to be rolled up into a single pass
            handler.postDelayed(visibilityRunnable, delayMillis)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun updateViewTreeObserver() {
        val observer = observerRef.get()
        // The view tree observer can be replaced when the view is reattached, so a dead one is
        // swapped for the current tree's observer.
        if (observer == null || !observer.isAlive) {
            screenRef.get()?.view?.viewTreeObserver?.let {
                it.addOnPreDrawListener(preDrawListener)
                observerRef = WeakReference(it)
            }
        }
    }

    /**
     * Internal wrapper class to track when views are visible and notifying the
     * impression core when visibility changes.  It is held in a set by the outer
     * class in order to ensure that the core object remains around as long as the view
     * and will be relatively easy to clean up if the view is collected.
     */
    inner class ViewImpression(
        view: View?,
        private val viewCore: ImpressionCore
    ) {
        private val viewRef: WeakReference<View?> = WeakReference(view)

        /**
         * Null until the first check, so the first reading always pushes a constraint change
         * either way.
         */
        var lastVisible: Boolean? = null

        fun removeConstraint(key: String) {
            viewCore.removeConstraint(key)
        }

        val isViewCollected: Boolean
            get() = viewRef.get() == null

        fun isFor(view: View, core: ImpressionCore): Boolean = viewRef.get() === view && viewCore === core

        fun updateVisibility() {
            viewRef.get()?.let { view ->
                val isVisible = visibilityChecker.isViewVisible(view)

                // Constraints are only touched on a change, avoiding repeated add or remove calls
                // on every pass.
                if (lastVisible != isVisible) {
                    lastVisible = isVisible

                    if (isVisible) {
                        viewCore.addConstraint(viewKey)
                    } else {
                        viewCore.removeConstraint(viewKey)
                    }
                }
            } ?: return
        }

        fun addConstraint(key: String) {
            viewCore.addConstraint(key)
        }
    }
}
