package viewutils

import android.view.View

object ViewUtils2 {
    /** VISIBLE when shown, otherwise the given hidden state (View.GONE or View.INVISIBLE). */
    @JvmStatic
    fun toVisibility(visible: Boolean, hiddenVisibility: Int): Int =
        if (visible) View.VISIBLE else hiddenVisibility
}
