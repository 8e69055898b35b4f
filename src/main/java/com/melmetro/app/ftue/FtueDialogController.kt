/*
 * Drives a first-use dialog. show() sets the subtitle text, hides the button, configures
 * FtueSentenceAnimator with both round images and one highlighted sentence, and fades the root in.
 * After a short delay it measures how far apart the images are and starts the reverse sweep. When
 * the animator reports it has finished, the skip button appears and root taps switch from
 * revealing text to fading out. Fading out runs onAnimationFinished, then release(), which tears
 * down the handler posts, the root listener and animation, and the animator state.
 */
package com.melmetro.app.ftue

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.view.View
import com.melmetro.app.R
import com.melmetro.app.widget.RoundImageView
import com.melmetro.app.widget.SKTextView

class FtueDialogController(val rootView: View, var onAnimationFinished: Runnable?) {

    private val context: Context = rootView.context
    private val animationDuration = 400L
    private val delayDuration = 100L
    private val handler = Handler(Looper.getMainLooper())
    private val roundImageView: RoundImageView = rootView.findViewById(R.id.round_image_view)
    private val animatedRoundImageView: RoundImageView =
        rootView.findViewById(R.id.round_image_view_animated)
    private val subtitleView: SKTextView = rootView.findViewById(R.id.text_view_subtitle)
    private val hiddenSubtitleView: SKTextView =
        rootView.findViewById(R.id.text_view_subtitle_hidden)
    private val buttonView: SKTextView = rootView.findViewById(R.id.button)
    private val helper = FtueSentenceAnimator(context)
    private val messages: MutableList<SpannableString> = ArrayList()

    init {
        // Until showSkipButton swaps this listener, a tap anywhere on the root only makes the
        // animator show all remaining text at once.
        rootView.setOnClickListener { onRootClick(it) }
    }

    private fun onRootClick(view: View) {
        helper.showAllText()
    }

    fun release() {
        //UI
        handler.removeCallbacksAndMessages(null)
        rootView.setOnClickListener(null)
        rootView.animate().cancel()
        //model
        helper.reset()
        // Nulling the callback means a second release() or finish cannot run it again.
        onAnimationFinished = null
    }

    private fun fadeOutAndFinish() {
        // The sweep runs while the root fades to transparent over the same 400 ms.
        helper.sweepImage(true)
        rootView.animate().alpha(0f).setDuration(animationDuration)
            .withEndAction { finishAnimation() }
            .start()

    }

    private fun finishAnimation() {
        // The callback runs before release(), because release() nulls it.
        onAnimationFinished?.run()
        release()
    }

    private fun configureHelper() {
        // The animated view is passed as the target and the placeholder as the animated image.
        // finishPlacement measures the offset in the same direction, as animated minus
        // placeholder.
        helper.setTargetImage(animatedRoundImageView)
        helper.setAnimatedImage(roundImageView)
        helper.setAnimatedSentences(messages)
        helper.setTextView(subtitleView)
        helper.setFinishListener { showSkipButton() }
        helper.scheduleText(600)
    }

    private fun showSkipButton() {
        buttonView.visibility = View.VISIBLE
        // This replaces the reveal-text listener, so any tap on the root now fades out and
        // finishes, not just a tap on the button.
        rootView.setOnClickListener { onSkipButtonClick(it) }
    }

    private fun onSkipButtonClick(view: View) {
        fadeOutAndFinish()
    }

    fun show() {
        val text = context.getString(R.string.first_use_kicks_for_reg_dialog_text)
        hiddenSubtitleView.text = text
        // Clearing first stops repeated show() calls from stacking sentences; the list always
        // holds exactly one highlighted sentence.
        messages.clear()
        messages.add(FtueSentenceAnimator.highlightSentence(text, context, true))
        buttonView.visibility = View.INVISIBLE
        configureHelper()
        rootView.animate().alpha(1f).setDuration(animationDuration).start()
        // finishPlacement runs 100 ms after the 400 ms fade-in starts, so it runs while the fade
        // is still in progress.
        handler.postDelayed({ finishPlacement() }, delayDuration)
    }

    // Offsets the animated image from its placeholder, hides the placeholder and starts the sweep back
    private fun finishPlacement() {
        // For example, the animated view at x=300 and the placeholder at x=100 give a translateX
        // of 200.
        helper.translateX = animatedRoundImageView.x - roundImageView.x
        helper.translateY = animatedRoundImageView.y - roundImageView.y
        roundImageView.visibility = View.INVISIBLE
        helper.reverseSweep()
    }

}
