package util

import android.graphics.drawable.Drawable
import android.view.View
import resources.DrawableResources

/** View helpers that the camera SDK's data-binding classes call. */
object ViewUtils {
    /** The drawable for the current state: [selectedRes] when [selected], otherwise [unselectedRes]. */
    @JvmStatic
    fun selectDrawable(view: View, selected: Boolean, selectedRes: Int, unselectedRes: Int): Drawable? =
        DrawableResources.getDrawable(view.context, if (selected) selectedRes else unselectedRes)
}
