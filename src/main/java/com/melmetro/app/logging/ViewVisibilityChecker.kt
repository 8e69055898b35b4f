package com.melmetro.app.logging

import android.graphics.Rect
import android.view.View
import com.melmetro.app.screens.AppScreen
import java.lang.ref.WeakReference

/**
 * The reference the [ViewVisibilityChecker] uses to determine whether a view is visible or not.
 *
 * See [isViewVisible] for exactly how visibility is determined.
 *
 * @property screenRef Reference to the current screen, or null if the checker was created without one.
 * @property minVisiblePercent The percentage of the view that must be visible for the checker to return true.
 */
class ViewVisibilityChecker(screen: AppScreen?, private val minVisiblePercent: Int) {

  /**
   * Held weakly so the checker never keeps a closed screen in memory; once it is collected every
   * check returns false.
   */
  private val screenRef: WeakReference<AppScreen?> = WeakReference(screen)
  /**
   * Reused across calls to avoid allocating per check, so one checker must not be used from
   * several threads at once.
   */
  private val visibleRect: Rect = Rect()

  /**
   * Checks if a given view is visible according to a defined set of criteria.
   *
   * Returns true if all of the following are true:
   * - The screen this checker was created with is currently available,
   * - The [view]'s height and width have been measured,
   * - The [screenRef] is visible,
   * - The [view] is visible and attached to a view hierarchy,
   * - The [view] is at least [minVisiblePercent] on the screen's view hierarchy.
   *
   * @param view View to check against
   */
  fun isViewVisible(view: View): Boolean =
    screenRef.get()?.let { screen ->
      // Return false if the current screen is available and hidden or detached
      if (screen.isHidden || screen.isDetached) {
        return false
      }

      // Return false if the view is not visible
      if (view.visibility != View.VISIBLE) {
        return false
      }

      // Return false if the view or it's parent have not yet been attached to the screen's view hierarchy
      if (view.rootView?.parent == null) {
        return false
      }

      // Return false if no part of the view is visible on screen
      if (!view.getGlobalVisibleRect(visibleRect)) {
        return false
      }

      // Calculate the visible and total areas of the given view
      val visibleArea = visibleRect.height().toLong() * visibleRect.width()
      // Both products are widened to Long so large views cannot overflow Int, e.g. 50000 by 50000
      // pixels.
      val totalArea = view.height.toLong() * view.width

      // Return false if the view has no area
      if (totalArea <= 0) {
        return false
      }

      // If the current visible area of the view is less than the minimum percent of the view,
      // then we return false. Otherwise, we return true.
      if (100 * visibleArea >= minVisiblePercent * totalArea) {
        return true
      }

      // Finally return false if none of the above conditions were met
      return false
    } ?: false
}
