package com.melmetro.app.util

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

/**
 * Makes a small view easier to tap: once laid out, its parent forwards touches within [extraDp]
 * around the view's bounds to it.
 */
fun View.expandTouchDelegate(extraDp: Int) {
    val parentView = parent as? View ?: return
    parentView.post {
        val extraPx = (extraDp * resources.displayMetrics.density).toInt()
        val bounds = Rect()
        getHitRect(bounds)
        bounds.inset(-extraPx, -extraPx)
        parentView.touchDelegate = TouchDelegate(bounds, this)
    }
}
