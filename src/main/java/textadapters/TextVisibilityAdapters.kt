package textadapters

import android.view.View

object TextVisibilityAdapters {
    /** A text view with no text takes no space. */
    @JvmStatic
    fun visibilityForText(text: String?): Int = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
