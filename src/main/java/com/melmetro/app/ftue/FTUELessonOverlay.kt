/*
 * Builds an overlay that walks the user through a paged lesson while a spotlight circle moves over
 * the tutorial screenshot. createView connects an FTUELessonViewModel to a data-bound layout, a
 * pager adapter and a page indicator, and dismisses the overlay once the view model reports the
 * lesson complete. onOverlayShown clears a lesson-in-progress flag in the app-wide
 * FtueStateManager and schedules the background and card to animate in after a delay. The adapter
 * measures the first page it creates once its image has a height, and passes that size back; that
 * call starts observing spotlight positions, which are scaled to the screenshot size. createView
 * must run before onOverlayShown, because it sets the lateinit state manager and binding that
 * onOverlayShown reads.
 */
package com.melmetro.app.ftue

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Application
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.util.clipToRoundedOutline
import com.melmetro.app.util.dpToPx
import com.melmetro.app.viewmodel.FTUELessonViewModel
import app.databinding.FtueLessonOverlayBinding
import app.databinding.FtueLessonPagerItemBinding
import app.dialog.PageIndicator
import app.overlay6.AbstractOverlay

/**
 * The base class for ftue lesson overlays
 */
open class FTUELessonOverlay : AbstractOverlay() {

    companion object {
        internal const val AUTO_HIDE_DELAY_MS = 2000

        // the time in milliseconds the spotlight takes to move to a new position
        const val ANIMATION_DURATION_MS = 500L

        // the delay in milliseconds before the background and card animate in
        const val PRE_DRAW_DELAY_MS = 1000

        // the size in dp of the spotlight area for the tutorial screenshots
        const val SPOTLIGHT_SIZE_DP = 155

    }

    /**
     * These three are assigned in createView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ftueStateManager: FtueStateManager
    private lateinit var binding: FtueLessonOverlayBinding
    private lateinit var viewModel: FTUELessonViewModel

    override fun createView(context: Context): View {

        // The cast requires the application to be SKApp; the state manager comes from its
        // screenGlobals rather than being created here.
        ftueStateManager = (context.applicationContext as SKApp).screenGlobals.ftueStateManager

        viewModel = FTUELessonViewModel(
            context.applicationContext as Application,
            requireEventLogger()
        ).apply {

            // The completion observer is registered only when activity is non-null, and only a
            // true value dismisses the overlay.
            activity?.let {
                lessonCompleted.observe(it) { complete ->
                    if (complete) {
                        this@FTUELessonOverlay.dismiss()
                    }
                }
            }

        }

        val inflater: LayoutInflater = LayoutInflater.from(context)

        // The fallback LinearLayout only supplies layout params for inflation; attachToRoot is
        // false, so the binding root is never added to it.
        val root = contentGroup ?: LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Passing onTutorialScreenshotMeasure lets the adapter report the first screenshot's size,
        // which starts the spotlight observer.
        val adapter = LessonPagerAdapter(viewModel, ::onTutorialScreenshotMeasure)

        binding = FtueLessonOverlayBinding.inflate(
            inflater,
            root,
            false
        ).apply {
            setViewModel(this@FTUELessonOverlay.viewModel)
            // The lifecycle owner lets LiveData expressions in the layout update; activity is
            // nullable here.
            setLifecycleOwner(this@FTUELessonOverlay.activity)
            viewPager.adapter = adapter
        }

        // page indicator that follows the viewmodel's current page
        val indicator = PageIndicator(context).apply {
            setActiveDrawable(R.drawable.dot_carousel_gray_selected)
            setInactiveDrawable(R.drawable.dot_carousel_gray_unselected)
        }
        // The dot count comes from lessons.size at this moment, with page 0 selected first.
        indicator.show(binding.lessonIndicator, adapter.itemCount, 0)

        activity?.let { activity ->
            viewModel.currentPage.observe(activity) {
                indicator.selectPage(it)
            }
        }

        binding.overlayContainer.clipToRoundedOutline(
            cornerRadiusDp = 8,
            endOnly = false
        )


        // Set spotlight circle size at runtime
        val layoutParams = ConstraintLayout.LayoutParams(SPOTLIGHT_SIZE_DP.dpToPx(), SPOTLIGHT_SIZE_DP.dpToPx())
        // The circle is a 155 dp square converted with dpToPx; its position is set later through
        // translation animations, not through these params.
        binding.spotlightCircle.layoutParams = layoutParams

        return binding.root
    }

    override fun getLayoutResId(): Int = R.layout.ftue_lesson_overlay

    override fun buildView(): View = binding.root

    override fun onOverlayShown(context: Context?, spec: OverlaySpec?) {

        // At most one flag is cleared per show: if the kicks lesson is in progress, the mcomm flag
        // is left as it is.
        if (ftueStateManager.isKicksLessonInProgress()) {
            ftueStateManager.setKicksLessonInProgress(false)
        } else if (ftueStateManager.isMcommLessonInProgress()) {
            ftueStateManager.setMcommLessonInProgress(false)
        }

        // The background and card animate in 1000 ms after the overlay is shown. The posted block
        // keeps the binding reachable until it runs.
        Handler().postDelayed({
            // animate background and card after delay.
            FtueSentenceAnimator.fadeIn(binding.mainContainer)
            FtueSentenceAnimator.slideInView(binding.overlayContainer)
        }, PRE_DRAW_DELAY_MS.toLong())

        // The fade and slide are only scheduled at this point, so the base class is notified
        // before they start.
        super.onOverlayShown(context, spec)
    }

    override fun onOverlayHidden(context: Context?, spec: OverlaySpec?) {
        super.onOverlayHidden(context, spec)
    }

    /**
     * Receives the first screenshot's pixel size; spotlight positions are fractions of it.
     * Example: position (0.5, 0.25) on a 600x1000 screenshot with a 400 px circle gives
     * translation (300 - 200, 250 - 200) = (100, 50), which puts the circle's center at (300,
     * 250).
     */
    private fun onTutorialScreenshotMeasure(width: Int, height: Int) {

        if (activity == null) return

        activity?.let { activity ->

            // new spotlight position? animate
            var firstImage = true
            // The lambda captures firstImage, so the first position jumps there instantly
            // (duration 0) and each later one animates over 500 ms.
            viewModel.spotLightPosition.observe(activity) { position ->
                val newX = position.x * width - (binding.spotlightCircle.width / 2)
                val newY = position.y * height - (binding.spotlightCircle.height / 2)

                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(binding.spotlightCircle, "translationX", newX),
                        ObjectAnimator.ofFloat(binding.spotlightCircle, "translationY", newY)
                    )
                    duration = if (firstImage) 0L else ANIMATION_DURATION_MS
                    start()
                }

                firstImage = false
            }
            // end of viewmodel spotlight observer
        }
    }

    /**
     * Binds one page per entry in viewModel.lessons and attaches a one-time size measurement to
     * the first page it creates.
     */
    class LessonPagerAdapter(
        private val viewModel: FTUELessonViewModel,
        private val onScreenshotMeasure: (width: Int, height: Int) -> Unit
    ) : RecyclerView.Adapter<LessonPagerAdapter.LessonViewHolder>() {

        // whether the listener measuring the first screenshot has been added
        var screenshotMeasured = false

        /**
         * Custom [ViewTreeObserver.OnPreDrawListener] to measure the screenshot once
         */
        private class ScreenshotPreDrawListener(
            private val view: ImageView,
            private val adapter: LessonPagerAdapter,
        ) : ViewTreeObserver.OnPreDrawListener {

            /**
             * It returns true on every call, so drawing is never cancelled; it keeps firing until
             * the image has a non-zero height, then reports the size and removes itself.
             */
            override fun onPreDraw(): Boolean {
                if (view.height != 0) {
                    this.adapter.onScreenshotMeasure(
                        this.view.width,
                        this.view.height
                    )
                    this.view.viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }

        }

        class LessonViewHolder(val binding: FtueLessonPagerItemBinding) :
            RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            /**
             * Because the flag is set right after the first listener is added, only the first
             * created holder is ever measured.
             */
            return LessonViewHolder(FtueLessonPagerItemBinding.inflate(inflater, parent, false)).also { holder ->
                if (!this.screenshotMeasured) {
                    // measure image height for the overlay spotlight to center around
                    // this listener removes itself once the image has a height
                    holder.binding.image.apply {
                        viewTreeObserver.addOnPreDrawListener(ScreenshotPreDrawListener(this, this@LessonPagerAdapter))
                    }

                    this.screenshotMeasured = true
                }
                // Every holder gets the view model here, separately from the per-position page
                // data set in onBindViewHolder.
                holder.binding.setViewModel(this.viewModel)
            }
        }

        override fun getItemCount(): Int = this.viewModel.lessons.size

        override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
            // Positions run from 0 to getItemCount minus 1, so this index always stays within
            // lessons.
            holder.binding.setPageData(this.viewModel.lessons[position])
        }
    }
}
