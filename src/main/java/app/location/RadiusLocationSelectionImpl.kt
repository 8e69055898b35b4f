/*
 * Holds the native radius selection and answers the radius interface from it. The generic native
 * view is derived once at construction, while the radius is read from the native object on every
 * access.
 */
package app.location

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.internal.sdk.area.NativeLocationSelection
import com.belritra.datacapture.core.internal.sdk.area.NativeRadiusLocationSelection
import proxy.ProxyCache
import proxy.ProxyCaches

class RadiusLocationSelectionImpl(
    private val nativeSelection: NativeRadiusLocationSelection,
    val proxyCache: ProxyCache = ProxyCaches.getDefault(),
) : RadiusLocationSelectionInterface {

    /**
     * Computed once, so getLocationSelection returns the same object on every call rather than
     * converting again.
     */
    private val locationSelection: NativeLocationSelection =
        nativeSelection.asLocationSelection()

    override fun getRadiusSelection(): NativeRadiusLocationSelection = nativeSelection

    override fun getLocationSelection(): NativeLocationSelection = locationSelection

    override val radius: FloatWithUnit
        get() = nativeSelection.radius
}
