/*
 * Builds a clickable button from a 40 by 40 dp ripple view with a count badge pinned to its top
 * end corner. Both children are created and added in init. Setting count rewrites the badge text,
 * then resizes and shifts the badge for its digit count, while only setBadgeVisible shows or hides
 * it. The badge starts hidden, so counts stay unseen until setBadgeVisible is called with true.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import dimension.DimensionUtils
import kotlin.math.pow

class BadgedButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    val rippleView: View
    val badgeView: TextView

    //region Initialization
    init {
        rippleView =
            View(context, attrs, defStyle).apply {
                background = resources.getDrawable(R.drawable.button_list_ripple, context.theme)
                layoutParams = RelativeLayout.LayoutParams(
                        DimensionUtils.dpToPx(40),
                        DimensionUtils.dpToPx(40)
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }
                // The generated id gives the badge's END_OF and ALIGN_TOP rules an anchor to refer
                // to.
                id = View.generateViewId()
            }

        badgeView =
            TextView(context).apply {
                background = resources.getDrawable(R.drawable.button_list_badge, context.theme)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setPadding(
                    DimensionUtils.dpToPx(1),
                    DimensionUtils.dpToPx(1),
                    DimensionUtils.dpToPx(1),
                    DimensionUtils.dpToPx(1)
                )
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.END_OF, rippleView.id)
                    addRule(RelativeLayout.ALIGN_TOP, rippleView.id)
                }
                visibility = View.GONE
            }

        isClickable = true
        isFocusable = true
        contentDescription = resources.getString(R.string.button_list_contentDescription)

        addView(rippleView)
        addView(badgeView)
    }
    //endregion

    var count: Int = 0
        get() = field
        set(value) {
            // Zero and negative values are ignored, leaving the previous count and badge text in
            // place.
            if (value <= 0) {
                return
            }
            field = value

            val countStr = value.toString()
            if (countStr.length > 3) {
                // 10^3 - 1 is 999, so any count of four or more digits, such as 1500, shows the
                // max-format text with 999.
                val max = 10.0.pow(3.0).toInt() - 1
                badgeView.text = resources.getString(R.string.button_list_badge_max, max)
            }
            else {
                badgeView.text = countStr
            }

            // Width and negative start margin grow with the digits so the badge overlaps the
            // ripple view more; 42 gives a 20 dp wide badge pulled 10 dp back, and a capped count
            // gives 38 dp and 14 dp.
            val margin = DimensionUtils.dpToPx(
                when (countStr.length) {
                    1 -> -8
                    2 -> -10
                    3 -> -12
                    else -> -14
                }
            )

            val size = DimensionUtils.dpToPx(
                when (countStr.length) {
                    1 -> 18
                    2 -> 20
                    3 -> 27
                    else -> 38
                }
            )

            // New layout params replace the old ones, so both anchor rules are added again here;
            // the height stays fixed at 18 dp.
            badgeView.layoutParams = RelativeLayout.LayoutParams(
                size,
                DimensionUtils.dpToPx(18)
            ).apply {
                marginStart = margin
                addRule(RelativeLayout.END_OF, rippleView.id)
                addRule(RelativeLayout.ALIGN_TOP, rippleView.id)
            }
        }

    fun setBadgeVisible(visible: Boolean) {
        badgeView.visibility = if (visible)
            View.VISIBLE
        else
            View.GONE
    }
}
