/*
 * Holds the hint, message and progress views of a scan overlay and routes each show and hide
 * through a shared ScreenGlobals queue that tracks the current parent group. Callers first create
 * each view with a create method, which stores it here. The show methods then post an action to
 * the queue, and that action calls back into this container to add or remove the stored view. The
 * enabled flag blocks the show methods and makes refreshMessage destroy the message view instead
 * of adding it. removeViews sets the parent group, and detachViews takes all three views out of
 * that group and drops the references.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import dimension.DimensionUtils

class OverlayContainer {
    companion object {
        /**
         * The progress view is a fixed 100 dp square converted to pixels, while the hint and
         * message views wrap their content.
         */
        private const val PROGRESS_VIEW_SIZE_DP = 100
    }

    internal val queue = ScreenGlobals()
    var enabled: Boolean = true
    private var hintView: HintView? = null
    var messageView: UserGuidanceView? = null
        private set
    private var progressView: ProgressView? = null

    internal fun createHintView(context: Context): HintView {
        val view = HintView(context, null, 0)
        view.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        hintView = view
        return view
    }

    fun createMessageView(context: Context): UserGuidanceView {
        val view = UserGuidanceView(context, null, 0)
        view.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        messageView = view
        return view
    }

    fun createProgressView(context: Context): ProgressView {
        val view = ProgressView(context, null, 0)
        val viewSize = DimensionUtils.dpToPx(PROGRESS_VIEW_SIZE_DP)
        view.layoutParams = FrameLayout.LayoutParams(
            viewSize,
            viewSize,
            Gravity.CENTER
        )
        progressView = view
        return view
    }

    /**
     * The clear methods only drop the stored reference and do not take an already attached view
     * out of its parent.
     */
    fun clearHint() {
        hintView = null
    }

    fun clearMessage() {
        messageView = null
    }

    fun clearProgress() {
        progressView = null
    }

    /**
     * When enabled, the queue is asked to add the stored message view if needed; when disabled, it
     * is asked to destroy it.
     */
    fun refreshMessage() {
        val view = messageView
        if (enabled) {
            queue.addViewIfNeeded(view, ViewProviderLambda(this))
        } else {
            queue.destroyView(view, StopAction(this))
        }
    }

    fun showHint(text: String) {
        queue.addViewIfNeeded(hintView, CountTextProvider(this, text))
    }

    fun hideHint() {
        queue.destroyView(hintView, ParentRefreshCallback(this))
    }

    /**
     * The four show methods differ only in the action they post. When the container is disabled
     * they return without posting, so onFinished is never called.
     */
    fun showMessage(show: Boolean, message: String, onFinished: () -> Unit = EmptyAction4) {
        if (!enabled) return
        queue.postToGroup(HintVisibilityAction(show, this, message, onFinished))
    }

    /**
     * The posted action calls toggleProgress, so this shows or hides the progress view.
     */
    fun showTitle(show: Boolean, message: String, onFinished: () -> Unit = EmptyCallback) {
        if (!enabled) return
        queue.postToGroup(ProgressVisibilityAction(this, show, message, onFinished))
    }

    fun showPopup(show: Boolean, message: String, onFinished: () -> Unit = { }) {
        if (!enabled) return
        queue.postToGroup(UserGuidanceAction(show, this, message, onFinished))
    }

    fun showBanner(show: Boolean, message: String, onFinished: () -> Unit = { }) {
        if (!enabled) return
        queue.postToGroup(HintClickLambda(show, this, message, onFinished))
    }


    /**
     * Unlike the show methods, this ignores enabled and works on the queue directly;
     * ProgressVisibilityAction calls it once the queue runs that action.
     */
    fun toggleProgress(show: Boolean, message: String) {
        if (show) {
            queue.addViewIfNeeded(progressView, ToggleProgressAction(this, message))
        } else {
            queue.destroyView(progressView, HideProgressAction(this))
        }
    }

    /**
     * Does nothing while no progress view is stored, for example before createProgressView or
     * after detachViews.
     */
    fun setProgress(progress: Float) {
        progressView?.setProgress(progress)
    }

    /**
     * The parameter is not used, and the views are removed from the queue's current group. With no
     * current group this returns early and keeps all three references.
     */
    fun detachViews(ignored: ViewGroup) {
        val layout = queue.currentGroup() ?: return
        layout.removeView(messageView)
        layout.removeView(hintView)
        layout.removeView(progressView)
        messageView = null
        hintView = null
        progressView = null
    }

    /**
     * Only records the given group, possibly null, as the queue's parent; no view is removed here.
     */
    fun removeViews(container: ViewGroup?) {
        queue.setGroup(container)
    }
}
