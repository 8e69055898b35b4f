/*
 * Text view for hint messages with centered white text over a transparent background. These are
 * set once at construction; everything else is standard TextView behaviour.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView

internal class HintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : TextView(context, attrs, defStyleAttr) {

    init {
        textAlignment = TEXT_ALIGNMENT_CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.TRANSPARENT)
    }
}
