/*
 * Maps each DeviceOrientation value to a fixed camel-case label. The when has no else, so a new
 * value breaks compilation until it is handled.
 */
package orientation

import com.belritra.datacapture.core.ui.orientation.DeviceOrientation

public fun DeviceOrientation.labelFor(): String {
    return when (this) {
        DeviceOrientation.PORTRAIT -> "portrait"
        DeviceOrientation.LANDSCAPE_RIGHT -> "landscapeRight"
        DeviceOrientation.PORTRAIT_UPSIDE_DOWN -> "portraitUpsideDown"
        DeviceOrientation.LANDSCAPE_LEFT -> "landscapeLeft"
    }
}
