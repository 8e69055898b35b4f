package camerabinding

import android.view.View

/** Maps a shown/hidden flag to a view visibility for the camera bindings. */
object VisibilityAdapters {
    @JvmStatic
    fun toVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE
}
