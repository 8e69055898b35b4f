package display

import android.annotation.SuppressLint
import android.content.Context

/**
 * Height in pixels of the system status bar, from the platform's dimension resource; 0 when the
 * platform does not define one.
 */
@SuppressLint("InternalInsetResource", "DiscouragedApi")
fun Context.getStatusBarHeight(): Int = systemDimension("status_bar_height")

/**
 * Height in pixels of the system navigation bar, from the platform's dimension resource; 0 when
 * the platform does not define one.
 */
@SuppressLint("InternalInsetResource", "DiscouragedApi")
fun Context.getNavigationBarHeight(): Int = systemDimension("navigation_bar_height")

@SuppressLint("DiscouragedApi")
private fun Context.systemDimension(name: String): Int {
    val id = resources.getIdentifier(name, "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}
