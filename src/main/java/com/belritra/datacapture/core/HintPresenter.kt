/*
 * Shows a styled hint TextView inside a container and moves it in and out with spring animations.
 * The view is inflated and added to the container on first use. showHint sets the text, layout
 * rules, font size, colours and whether to animate. show springs alpha to 1 and Y to the top
 * margin; hide springs them back to 0 and to minus the view's height, then runs a callback.
 * Several lazy values capture view sizes the first time they are read, so they reflect the layout
 * at that moment.
 */
package com.belritra.datacapture.core

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.internal.module.ui.NativeHintFont
import com.belritra.datacapture.core.internal.module.ui.NativeHintStyle
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dimension.DimensionUtils

class HintPresenter(container: ViewGroup): HintView {
    /**
     * Inflated with attachToRoot false and then added explicitly; being lazy, the view enters the
     * container only on first access.
     */
    val textView: TextView by lazy {
        (LayoutInflater.from(container.context).inflate(R.layout.hint_view, container, false) as TextView).also { textView ->
            container.addView(textView)
        }
    }

    override val view: View get() = textView

    /**
     * Fixed at first read: minus the view's height at that moment, for example -48f for a 48 px
     * view, placing it just above the parent's top edge.
     */
    private val slideOffset: Float by lazy { -textView.height.toFloat() }

    /**
     * Read on each use, from the current layout params; 0 when they carry no margins.
     * Margins set by showHint are reflected on the next read.
     */
    private val topMarginLazy: Float get() =
        (textView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?.toFloat() ?: 0.0f

    /**
     * Captured once, so later resizes of the container do not change the centre and bottom
     * positions computed in showHint.
     */
    private val parentHeight: Int by lazy { (textView.parent as ViewGroup).height }

    /**
     * A damping ratio of 1 is critically damped, so alpha settles without overshoot; it starts
     * fully transparent.
     */
    private val fadeAnimator: SpringAnimation by lazy {
        SpringAnimation(textView, DynamicAnimation.ALPHA)
            .apply {
                setSpring(SpringForce().apply {
                    setDampingRatio(1f)
                    setStiffness(200f)
                })
                setStartValue(0f)
            }
    }

    /**
     * Animates absolute Y, starting from the hidden slideOffset position.
     */
    private val slideAnimator: SpringAnimation by lazy {
        SpringAnimation(textView, DynamicAnimation.Y)
            .apply {
                setSpring(SpringForce().apply {
                    setDampingRatio(1f)
                    setStiffness(200f)
                })
                setStartValue(slideOffset)
            }
    }

    /**
     * Set from the style in showHint; when false, show and hide jump straight to their end values.
     */
    private var animated = true

    override fun show() {
        // animateToFinalPosition starts the spring or retargets a running one, so calling show
        // during a hide reverses it smoothly.
        fadeAnimator.animateToFinalPosition(1f)
        slideAnimator.animateToFinalPosition(topMarginLazy)
        if (!animated) {
            fadeAnimator.skipToEnd()
            slideAnimator.skipToEnd()
        }
    }

    override fun hide(then: () -> Unit) {
        fadeAnimator.animateToFinalPosition(0f)
        slideAnimator.animateToFinalPosition(slideOffset)
        // Each call adds a new end listener to the slide spring, which carries the callback.
        slideAnimator.addEndListener(ChangeCallbackListener(slideAnimator, then))
        if (!animated) {
            fadeAnimator.skipToEnd()
            slideAnimator.skipToEnd()
        }
    }

    override fun showHint(text: String, style: NativeHintStyle) {
        textView.text = text

        val anchor = style.anchor
        val verticalOffset = style.verticalOffset.toInt()

        // New params replace the old ones on each call, so earlier anchor rules are dropped.
        // Margins are 12 dp at the sides, and the top margin is the style offset plus 24 dp.
        textView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = DimensionUtils.dpToPxInt(12)
            rightMargin = DimensionUtils.dpToPxInt(12)
            topMargin = verticalOffset + DimensionUtils.dpToPxInt(24)

            when (anchor) {
                Anchor.TOP_LEFT -> addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                Anchor.TOP_CENTER -> addRule(RelativeLayout.CENTER_HORIZONTAL)
                Anchor.TOP_RIGHT -> addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                Anchor.CENTER_LEFT -> {
                    // Centring adds half the free height: with a parent of 1000 px and a view of
                    // 100 px, 450 is added. The view height comes from its last layout.
                    topMargin += (parentHeight - textView.height) / 2
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                Anchor.CENTER -> {
                    topMargin += (parentHeight - textView.height) / 2
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }
                Anchor.CENTER_RIGHT -> {
                    topMargin += (parentHeight - textView.height) / 2
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }

                Anchor.BOTTOM_LEFT -> {
                    // Bottom anchors overwrite the top margin entirely, dropping the offset and
                    // the 24 dp: with a 1000 px parent and a 100 px view it becomes 900.
                    topMargin = parentHeight - textView.height
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                Anchor.BOTTOM_CENTER -> {
                    topMargin = parentHeight - textView.height
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }
                Anchor.BOTTOM_RIGHT -> {
                    topMargin = parentHeight - textView.height
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                else -> {}
            }
        }

        // A null font also maps to 17. The size is set in dp, so the user's font-scale preference
        // does not enlarge it.
        val fontSize = when (style.font) {
            NativeHintFont.BODY, null -> 17f
            NativeHintFont.FOOTNOTE -> 17f
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize)

        val textColor = style.textColor
        // Colour components are floats, scaled to 0–255 by toAlpha before packing.
        textView.setTextColor(
            Color.argb(
                textColor.a.toAlpha(),
                textColor.r.toAlpha(),
                textColor.g.toAlpha(),
                textColor.b.toAlpha(),
            )
        )

        val backgroundColor = style.backgroundColor
        textView.setBackgroundColor(
            Color.argb(
                backgroundColor.a.toAlpha(),
                backgroundColor.r.toAlpha(),
                backgroundColor.g.toAlpha(),
                backgroundColor.b.toAlpha(),
            )
        )

        // Read by the next show or hide call.
        animated = style.isAnimatedIntoView
    }

    /**
     * Truncates toward zero: 0.5 becomes 127.5 and then 127.
     */
    private fun Float.toAlpha(): Int = (this * 255).toInt()

}
