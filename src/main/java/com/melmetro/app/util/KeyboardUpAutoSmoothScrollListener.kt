/*
 * Scrolls a view smoothly when the soft keyboard opens or closes, aiming to centre the region
 * between two views in the visible area. It runs as a global layout listener, so the caller
 * registers it and then calls detach. Views are held weakly, and the listener stops quietly once
 * any of them is gone.
 */
package com.melmetro.app.util

import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import kotlin.math.min

class KeyboardUpAutoSmoothScrollListener(
    view: View?,
    topView: View?,
    bottomView: View?,
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val scrollViewRef: WeakReference<View?> = WeakReference(view)
    private val topViewRef: WeakReference<View?> = WeakReference(topView)
    private val bottomViewRef: WeakReference<View?> = WeakReference(bottomView)

    private val durationMs = 200L
    private val animator = ValueAnimator()

    /**
     * Computed while zero or less and then reused, so later layouts while the keyboard stays up
     * keep the same target.
     */
    private var targetScroll = 0

    /**
     * Ends any running scroll and unregisters this listener from the scroll view's tree observer.
     */
    fun detach() {
        if (animator.isRunning) {
            animator.end()
        }
        scrollViewRef.get()?.let { viewToScroll ->
            viewToScroll.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
    }

    override fun onGlobalLayout() {
        val viewToScroll = scrollViewRef.get() ?: return
        val topView = topViewRef.get() ?: return
        val bottomView = bottomViewRef.get() ?: return

        val visibleRect = Rect()
        viewToScroll.getWindowVisibleDisplayFrame(visibleRect)
        val screenHeight = viewToScroll.rootView.height
        val keypadHeight = screenHeight - visibleRect.bottom
        // Example: a root height of 2000 and a visible bottom of 1200 give a keypad height of 800,
        // which is above 300 (15%), so the keyboard counts as up.
        if (keypadHeight > screenHeight * 0.15 && targetScroll <= 0) { // Keyboard is up, we only initialize target scroll once
            val topViewLocation = intArrayOf(0, 0)
            topView.getLocationOnScreen(topViewLocation)
            val topYPos = topViewLocation[1]
            val bottomViewLocation = intArrayOf(0, 0)
            bottomView.getLocationOnScreen(bottomViewLocation)
            val bottomYPos = bottomViewLocation[1] + bottomView.height
            val visibleMid = (visibleRect.top + visibleRect.bottom) / 2
            // Example: topY 900, bottomY 1100 and visible frame 0..1200 give a midpoint of 600 and
            // a distance of 1000-600=400, so the target is min(900,400)=400.
            val distanceToMidPoint = (topYPos + bottomYPos) / 2 - visibleMid
            targetScroll = min(topYPos, distanceToMidPoint)
        }

        if (animator.isRunning) {
            animator.end()
        }
        // Animates from the current scroll to the target while the keyboard is up, and back to 0
        // once it is down.
        animator.setIntValues(viewToScroll.scrollY, if (keypadHeight > screenHeight * 0.15) targetScroll else 0)
        // Clears earlier listeners so each layout pass leaves exactly one scroll updater on the
        // shared animator.
        animator.removeAllUpdateListeners()
        animator.addUpdateListener { animation -> scrollViewRef.get()?.scrollTo(0, animation.animatedValue as Int) }
        animator.setDuration(durationMs)
        animator.start()
    }
}
