/*
 * Holds the native rectangular selection and serves both native views from it. It replaces the
 * interface's default getLocationSelection with a view derived once here, so repeated calls return
 * the same object instead of converting each time.
 */
package app.location

import com.belritra.datacapture.core.internal.sdk.area.NativeLocationSelection
import com.belritra.datacapture.core.internal.sdk.area.NativeRectangularLocationSelection
import proxy.ProxyCache
import proxy.ProxyCaches

class RectangularLocationSelectionImpl(
    private val nativeSelection: NativeRectangularLocationSelection,
    val proxyCache: ProxyCache = ProxyCaches.getDefault()
) : RectangularLocationSelectionInterface {
    private val locationSelection: NativeLocationSelection =
        nativeSelection.asLocationSelection()

    override fun getRectangularSelection(): NativeRectangularLocationSelection = nativeSelection

    override fun getLocationSelection(): NativeLocationSelection = locationSelection
}
