/*
 * Shows a short text notification near the top centre of a RelativeLayout. showNotification posts
 * to the layout's thread, where any earlier view tagged "notification" is cancelled and removed,
 * and a new white TextView is added in its place. The new view fades in over 200 ms, stays for
 * 1000 ms, fades out over 200 ms and is then removed. The layout is held only through a weak
 * reference, so no work is done once it has been collected.
 */
package com.belritra.datacapture.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.belritra.datacapture.core.internal.module.ui.NativeNotificationPresenter
import java.lang.ref.WeakReference

internal class AnimationHost(
    layout: RelativeLayout,
    private val density: Float,
): NativeNotificationPresenter() {

    /**
     * Weak reference, so this presenter does not keep the layout or its context alive; each use
     * re-reads it and returns early when it is gone.
     */
    private val layoutRef = WeakReference(layout)

    override fun showNotification(message: String) {
        val layout = layoutRef.get() ?: return

        // Posting moves all view work onto the layout's UI thread, so showNotification can be
        // called from any thread.
        layout.post {
            presentNotification(layout, message)
        }
    }

    private fun presentNotification(layout: RelativeLayout, message: String) {
        // Remove tagged view if existing
        layout.findViewWithTag<View>("notification")?.let {
            // Only one notification is shown at a time: a newer message replaces the older one
            // even mid-animation.
            it.animate().cancel()
            layout.removeView(it)
        }

        val context = layout.context
        val notificationTextView = TextView(context).apply {
            // The tag is what the next call searches for in order to replace this view.
            tag = "notification"
            setBackgroundColor(Color.WHITE)
            alpha = 0.0f
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            text = message
            (density * 4).toInt().let { horizontalPadding ->
                (density * 2).toInt().let { verticalPadding ->
                    setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                }
            }
        }

        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            // 24 dp below the parent's top edge; at density 3 this is 72 px.
            topMargin = (density * 24).toInt()
            layout.addView(notificationTextView, this)
        }

        notificationTextView.animate()
            .alpha(1.0f)
            .setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The fade-out is chained from the end of the fade-in, with a 1000 ms delay,
                    // so a notification lives for about 1.4 s in total.
                    notificationTextView.animate()
                        .alpha(0.0f)
                        .setStartDelay(1000L)
                        .setDuration(200)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Remove this notification view if the layout is still alive
                                layoutRef.get()?.let { currentLayout ->
                                    notificationTextView.let {
                                        it.animate().cancel()
                                        currentLayout.removeView(it)
                                    }
                                }
                            }
                        })
                        .start()
                }
            })
            .start()
    }

}
