/*
 * Concrete combined viewfinder that owns a CombinedViewfinderImpl and forwards every member to it.
 * The no-argument constructor creates a new native combined object, and the other wraps an
 * existing one. Adding and removing children therefore follows the delegate's rule of unwrapping
 * each child to its native view.
 */
package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.common.geometry.PointWithUnit
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeCombinedViewfinder
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder
import proxy.ComponentAnnotation
import proxy.NativeName

internal class DefaultCombinedViewfinder : Viewfinder, CombinedViewfinder {
    private val delegate: CombinedViewfinderImpl

    @ComponentAnnotation
    override fun impl(): NativeCombinedViewfinder {
        return delegate.impl()
    }

    @ComponentAnnotation
    override fun nativeViewfinder(): NativeViewfinder {
        return delegate.nativeViewfinder()
    }

    /**
     * Chains to the wrapping constructor so that a new native object goes through the same
     * delegate setup.
     */
    constructor() : this(NativeCombinedViewfinder.create())
    /**
     * This is the only place delegate is assigned, so every constructor has to reach it.
     */
    constructor(impl: NativeCombinedViewfinder) {
        delegate = CombinedViewfinderImpl(impl)
    }

    @NativeName
    override fun removeAll() {
        delegate.removeAll()
    }

    @NativeName
    override fun removeViewfinder(viewfinder: Viewfinder) {
        delegate.removeViewfinder(viewfinder)
    }

    /**
     * Goes to the delegate's one-argument overload, which then passes a null point of interest to
     * the native add.
     */
    @NativeName
    override fun addViewfinder(viewfinder: Viewfinder) {
        delegate.addViewfinder(viewfinder)
    }

    @NativeName
    override fun addViewfinder(viewfinder: Viewfinder, pointOfInterest: PointWithUnit?) {
        delegate.addViewfinder(viewfinder, pointOfInterest)
    }
}
