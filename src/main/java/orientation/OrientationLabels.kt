package orientation

import annotations.Exposed
import com.belritra.datacapture.core.ui.orientation.DeviceOrientation

public object OrientationLabels {

    /**
     * Static on the JVM so Java callers can use OrientationLabels.toLabel without going through
     * the INSTANCE object.
     */
    @Exposed
    @JvmStatic
    public fun toLabel(orientation: DeviceOrientation): String = orientation.labelFor()
}
