/*
 * Manages a tap-toggled title bar overlay drawn over a StyledPlayerView. addOverlayTo must run
 * first: it inflates the overlay, wires the close button and touch handling, and adds the overlay
 * as the player's top child. Until then, showControls and hideControls do nothing. The title bar
 * fades out hideDelayMs after being shown, and canToggle blocks taps while a fade animation runs.
 */
package com.melmetro.app.video

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.melmetro.app.R
import com.melmetro.app.util.NotificationCenter

class VideoPlaybackSession (
    val notificationCenter: NotificationCenter,
    val videoController: VideoController
) {
    val hideDelayMs = 3000
    val fadeDurationMs = 500

    private var overlayLayout: RelativeLayout? = null
    private var titleBar: View? = null
    private var title: String? = null
    /**
     * False from the start of a fade until its onAnimationEnd, so taps during a fade are ignored;
     * hideControls also resets it to true.
     */
    private var canToggle = true

    /**
     * Posted on titleBar to hide the bar automatically, and removed whenever the bar is hidden or
     * faded by a tap, so an old post cannot fade it again.
     */
    private val hideRunnable = Runnable { fadeOut() }

    fun showControls() {
        if (overlayLayout == null) return
        
        setTitle(title)
        titleBar?.visibility = View.VISIBLE
        overlayLayout?.visibility = View.VISIBLE
        titleBar?.postDelayed(hideRunnable, hideDelayMs.toLong())
    }

    fun hideControls() {
        if (overlayLayout == null) return
        
        canToggle = true
        titleBar?.removeCallbacks(hideRunnable)
        titleBar?.visibility = View.GONE
        overlayLayout?.visibility = View.GONE
    }

    fun fadeIn() {
        val animation = AlphaAnimation(0f, 1f).apply {
            duration = fadeDurationMs.toLong()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    canToggle = true
                    // Once the bar is fully visible, it schedules its own fade-out after
                    // hideDelayMs.
                    titleBar?.postDelayed(hideRunnable, hideDelayMs.toLong())
                }
            })
        }
        
        titleBar?.visibility = View.VISIBLE
        titleBar?.startAnimation(animation)
        canToggle = false
    }

    fun fadeOut() {
        val animation = AlphaAnimation(1f, 0f).apply {
            duration = fadeDurationMs.toLong()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    titleBar?.visibility = View.GONE
                    canToggle = true
                }
            })
        }
        
        // The bar stays VISIBLE through the fade and turns GONE only in onAnimationEnd.
        titleBar?.visibility = View.VISIBLE
        titleBar?.startAnimation(animation)
        canToggle = false
    }

    fun addOverlayTo(context: Context?, styledPlayerView: StyledPlayerView) {
        // Inflated with attachToRoot false and added below at index childCount, making it the last
        // child and so drawn above the player's own views.
        overlayLayout = LayoutInflater.from(context).inflate(
            R.layout.video_overlay,
            styledPlayerView,
            false
        ) as RelativeLayout
        
        titleBar = overlayLayout?.findViewById(R.id.video_titlebar)
        
        // Controls start shown in fullscreen and hidden otherwise.
        if (videoController.isFullscreen()) {
            showControls()
        } else {
            hideControls()
        }
        
        overlayLayout?.findViewById<View>(R.id.close_button)?.setOnClickListener {
            notificationCenter.postNotification("EventVideoExitFullscreenButtonTapped")
            
            videoController.exitFullscreen()
            videoController.stopPlayback()
        }
        
        // Consumes every touch by returning true, but only ACTION_DOWN toggles the title bar.
        overlayLayout?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                onPlayerTapped()
            }
            true
        }
        
        styledPlayerView.addView(overlayLayout, styledPlayerView.childCount)
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun onPlayerTapped() {
        // A visible bar has its queued auto-hide cancelled and fades out now; a hidden bar fades
        // in, which queues the auto-hide again when the fade ends.
        if (!canToggle) return
        
        if (titleBar?.visibility == View.VISIBLE) {
            titleBar?.removeCallbacks(hideRunnable)
            fadeOut()
        } else {
            fadeIn()
        }
    }
}
