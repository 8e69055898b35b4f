/*
 * Resolves the current DeviceOrientation in two steps, both done by DeviceOrientationMapper. First
 * it turns the configuration orientation and the display rotation into a window rotation. Then it
 * combines that with the caller's rotationDegrees.
 */
package orientation

import android.content.Context
import android.view.WindowManager
import com.belritra.datacapture.core.internal.sdk.b_2
import com.belritra.datacapture.core.ui.orientation.DeviceOrientation
import device.orientation.DeviceOrientationMapper

public class OrientationResolver {

    public fun resolve(rotationDegrees: Int): DeviceOrientation {
        // The !! throws NullPointerException when no context comes back.
        val context = b_2.getApplicationContext()!!
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val windowManagerRotation = windowManager.defaultDisplay.rotation
        val windowRotation =
            DeviceOrientationMapper.getOrientationType(
                context.resources.configuration.orientation,
                windowManagerRotation
            )
        return DeviceOrientationMapper.toDeviceOrientation(windowRotation, rotationDegrees)
    }
}
