/*
 * Exposes the DeviceOrientation label mapping as a static, Java-callable method that @Keep
 * preserves through code shrinking.
 */
package orientation

import androidx.annotation.Keep
import com.belritra.datacapture.core.ui.orientation.DeviceOrientation

public object OrientationLabels {

    @Keep
    @JvmStatic
    public fun toLabel(orientation: DeviceOrientation): String = orientation.labelFor()
}
