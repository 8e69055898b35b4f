package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/** Shows a guidance message (move closer, move away, ...) over the camera preview. */
class UserGuidanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    var guidance: P0 = P0.Hidden
        private set

    init {
        textAlignment = TEXT_ALIGNMENT_CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.argb(153, 0, 0, 0))
    }

    fun showGuidance(guidance: P0, text: String) {
        this.guidance = guidance
        this.text = text
        visibility = if (guidance == P0.Hidden) View.GONE else View.VISIBLE
    }

    fun hide() {
        guidance = P0.Hidden
        visibility = View.GONE
    }
}
