/*
 * Builds a clickable exit button as a relative layout. It holds a 40 dp square image with a ripple
 * drawable at the top and a single-line white 12 sp label at the bottom, both centered
 * horizontally. The whole layout is the click and focus target and carries the exit content
 * description. setLabelText shows the given text, or the default exit label string when passed
 * null.
 */
package com.belritra.datacapture.barcode

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Layout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import dimension.dpToPx

@SuppressLint("ViewConstructor")
internal class RightActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr) {

    val label: TextView

    init {
        // The image is a plain View whose background is the drawable, and it receives the same
        // attrs and style as the button.
        val image: View = View(context, attrs, defStyleAttr).apply {
            background = resources.getDrawable(R.drawable.button_exit_ripple, context.theme)
            layoutParams = LayoutParams(
                40.dpToPx(),
                40.dpToPx()
            ).apply {
                addRule(ALIGN_PARENT_TOP)
                addRule(CENTER_HORIZONTAL)
            }
        }

        label = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            // The label is capped at the image's 40 dp width and one line, with no hyphenation, so
            // longer text is cut with an ellipsis at the end.
            maxWidth = 40.dpToPx()
            maxLines = 1
            hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(ALIGN_PARENT_BOTTOM)
                addRule(CENTER_HORIZONTAL)
            }
        }

        isClickable = true
        isFocusable = true
        contentDescription = resources.getString(R.string.button_exit_contentDescription)

        // Because of this order, the label is drawn above the image wherever the two overlap.
        addView(image)
        addView(label)
    }

    fun setLabelText(text: String?) {
        if (text == null) {
            label.setText(R.string.button_exit_label)
        } else {
            label.text = text
        }
    }

}
