package viewutils

import android.view.View

object ViewUtils2 {
    /** VISIBLE when shown, otherwise the given hidden state (View.GONE or View.INVISIBLE). */
    @JvmStatic
    fun toVisibility(visible: Boolean, hiddenVisibility: Int): Int =
        if (visible) View.VISIBLE else hiddenVisibility

    /** The given visibility when it is one of View.VISIBLE, View.INVISIBLE and View.GONE. */
    @JvmStatic
    fun validateVisibility(visibility: Int): Int {
        require(visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            "not a visibility: $visibility"
        }
        return visibility
    }
}
