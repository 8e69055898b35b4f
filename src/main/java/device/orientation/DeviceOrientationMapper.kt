/*
 * Translates a display rotation, read against the device's natural orientation, into a landscape
 * check, a Configuration orientation constant or a DeviceOrientation value. The natural
 * orientation matters because the same rotation means different things on portrait-natural and
 * landscape-natural devices. For example, ROTATION_90 is landscape right on a portrait-natural
 * device but upside-down portrait on a landscape-natural one. getOrientationType and
 * toDeviceOrientation both build on the two landscape checks.
 */
package device.orientation

import android.content.res.Configuration
import android.view.Surface
import com.belritra.datacapture.core.ui.orientation.DeviceOrientation

internal object DeviceOrientationMapper {

    /**
     * Returns whether the given rotation and natural orientation correspond to
     * [DeviceOrientation.LANDSCAPE_LEFT].
     */
    fun isLandscapeLeft(naturalOrientation: Int, rotation: Int): Boolean = when {
        // A landscape-natural device turned by 180 degrees is in left landscape, matching a
        // portrait-natural one at 270.
        naturalOrientation == Configuration.ORIENTATION_LANDSCAPE &&
            rotation == Surface.ROTATION_180 -> true
        naturalOrientation == Configuration.ORIENTATION_PORTRAIT &&
            rotation == Surface.ROTATION_270 -> true
        else -> false
    }

    /**
     * Returns whether the given rotation and natural orientation correspond to
     * [DeviceOrientation.LANDSCAPE_RIGHT].
     */
    fun isLandscapeRight(naturalOrientation: Int, rotation: Int): Boolean = when {

        naturalOrientation == Configuration.ORIENTATION_LANDSCAPE &&
            rotation == Surface.ROTATION_0 -> true
        naturalOrientation == Configuration.ORIENTATION_PORTRAIT &&
            rotation == Surface.ROTATION_90 -> true
        else -> false
    }

    /**
     * Returns [Configuration.ORIENTATION_LANDSCAPE] when the given rotation and natural orientation
     * correspond to either landscape orientation, otherwise [Configuration.ORIENTATION_PORTRAIT].
     */
    fun getOrientationType(naturalOrientation: Int, rotation: Int): Int = when {
        // Any natural orientation other than portrait or landscape fails both checks, so it falls
        // through to portrait.
        isLandscapeLeft(naturalOrientation, rotation) ||
            isLandscapeRight(naturalOrientation, rotation) -> Configuration.ORIENTATION_LANDSCAPE

        else -> Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Maps the given rotation and natural orientation into the [DeviceOrientation] enum.
     */
    fun toDeviceOrientation(naturalOrientation: Int, rotation: Int): DeviceOrientation = when {
        // For both known natural orientations the branches below are disjoint, and each of the
        // eight rotation pairs matches exactly one, so their order does not change the result.
        naturalOrientation == Configuration.ORIENTATION_PORTRAIT &&
            rotation == Surface.ROTATION_0 -> DeviceOrientation.PORTRAIT

        naturalOrientation == Configuration.ORIENTATION_LANDSCAPE &&
            rotation == Surface.ROTATION_270 -> DeviceOrientation.PORTRAIT

        isLandscapeRight(naturalOrientation, rotation) -> DeviceOrientation.LANDSCAPE_RIGHT

        naturalOrientation == Configuration.ORIENTATION_PORTRAIT &&
            rotation == Surface.ROTATION_180 -> DeviceOrientation.PORTRAIT_UPSIDE_DOWN

        naturalOrientation == Configuration.ORIENTATION_LANDSCAPE &&
            rotation == Surface.ROTATION_90 -> DeviceOrientation.PORTRAIT_UPSIDE_DOWN

        isLandscapeLeft(naturalOrientation, rotation) -> DeviceOrientation.LANDSCAPE_LEFT

        else -> DeviceOrientation.PORTRAIT
    }
}
