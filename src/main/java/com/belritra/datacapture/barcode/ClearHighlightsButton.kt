/*
 * A Button preset for clearing highlights, with dark bold 14sp text, 16dp by 10dp padding and a
 * drawable background, all set in init so that every constructor gets the same look.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.Button
import kotlin.jvm.JvmOverloads
import dimension.DimensionUtils

class ClearHighlightsButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr) {

    init {
        setTextColor(Color.parseColor("#121619"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // Passing the current typeface keeps the inherited font family and only adds the bold
        // style.
        setTypeface(typeface, Typeface.BOLD)
        setPadding(
            DimensionUtils.dpToPx(16),
            DimensionUtils.dpToPx(10),
            DimensionUtils.dpToPx(16),
            DimensionUtils.dpToPx(10)
        )
        background = resources.getDrawable(
            R.drawable.button_clear_highlights_background,
            context.theme
        )

        setText(R.string.barcodeCount_clear_title)

        // The same string resource serves as both the visible label and the description read by
        // screen readers.
        contentDescription = context.getString(R.string.barcodeCount_clear_title)
    }
}
