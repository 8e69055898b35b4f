/*
 * Owns at most one progress count view and adds it to or removes it from the host group through a
 * ScreenGlobals holder. createProgressCountView builds the view, remembers it and lays it out full
 * width at the top, 48 dp high with 16 dp side margins. setVisible only records the wish, and
 * updateVisibility applies it.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import dimension.dpToPx

internal class ProgressCountContainer {
    private var progressCountView: ProgressCountView? = null

    val screenGlobals = ScreenGlobals()
    private var visible: Boolean = true

    fun createProgressCountView(context: Context): ProgressCountView {
        return ProgressCountView(context, null, 0).apply {
            progressCountView = this
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                48.dpToPx(),
                Gravity.TOP
            ).apply {
                this.marginStart = 16.dpToPx()
                this.marginEnd = 16.dpToPx()
            }
        }
    }

    fun clear() {
        progressCountView = null
    }

    /**
     * Does nothing while no view is held.
     */
    fun updateProgress(progress: Int, max: Int) {
        progressCountView?.apply {
            setMax(max)
            setProgress(progress)
        }
    }

    fun removeFrom(container: ViewGroup) {
        container.removeView(progressCountView)
        progressCountView = null
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    fun updateVisibility() {
        if (visible) {
            // The creator is used only when progressCountView is null, so repeated calls never add
            // a second view.
            screenGlobals.addViewIfNeeded(progressCountView, ShowProgressCount(this))
        } else {
            // The destructor runs only if a view is held.
            screenGlobals.destroyView(progressCountView, HideProgressCount(this))
        }
    }

    fun setGroup(group: ViewGroup?) {
        screenGlobals.setGroup(group)
    }

}
