/*
 * Implements CombinedViewfinder by forwarding every operation to a native combined viewfinder.
 * Child viewfinders are unwrapped to their native base through nativeViewfinder() before they are
 * passed on. Any Viewfinder implementation can therefore be added or removed, as long as it
 * exposes its native object.
 */
package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.common.geometry.PointWithUnit
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeCombinedViewfinder
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder
import proxy.ProxyCache
import proxy.ProxyCaches

internal class CombinedViewfinderImpl(
    private val _NativeCombinedViewfinder: NativeCombinedViewfinder,
    val proxyCache: ProxyCache = ProxyCaches.getDefault()
) : CombinedViewfinder {

    /**
     * Derived once, so every nativeViewfinder() call returns the same native object.
     */
    private val viewfinderBase: NativeViewfinder = _NativeCombinedViewfinder.asViewfinder()

    override fun impl(): NativeCombinedViewfinder = _NativeCombinedViewfinder

    override fun nativeViewfinder(): NativeViewfinder = viewfinderBase

    override fun removeAll() {
        _NativeCombinedViewfinder.removeAll()
    }

    /**
     * The child is identified by its native view, so removal depends on nativeViewfinder()
     * returning the object that was added.
     */
    override fun removeViewfinder(viewfinder: Viewfinder) {
        _NativeCombinedViewfinder.removeViewfinder(viewfinder.nativeViewfinder())
    }

    /**
     * Passes a null point of interest to the two-argument overload, so all adds take one path to
     * the native call.
     */
    override fun addViewfinder(viewfinder: Viewfinder) {
        addViewfinder(viewfinder, null)
    }

    override fun addViewfinder(viewfinder: Viewfinder, pointOfInterest: PointWithUnit?) {
        _NativeCombinedViewfinder.addViewfinder(viewfinder.nativeViewfinder(), pointOfInterest)
    }
}
