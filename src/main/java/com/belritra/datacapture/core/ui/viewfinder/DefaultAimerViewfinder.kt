/*
 * Concrete aimer viewfinder that owns an AimerViewfinderImpl and forwards every member to it. The
 * no-argument constructor creates a new native aimer, while the other wraps an existing native
 * object. Both end in the same delegate setup.
 */
package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeAimerViewfinder
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder
import proxy.ComponentAnnotation
import proxy.NativeName

internal class DefaultAimerViewfinder : Viewfinder, AimerViewfinder {
    private val delegate: AimerViewfinderImpl

    @ComponentAnnotation
    override fun impl(): NativeAimerViewfinder {
        return delegate.impl()
    }

    @ComponentAnnotation
    override fun nativeViewfinder(): NativeViewfinder {
        return delegate.nativeViewfinder()
    }

    /**
     * Chains to the wrapping constructor, so a newly created native aimer gets the same delegate
     * setup as a supplied one.
     */
    constructor() : this(NativeAimerViewfinder.create())
    /**
     * delegate is assigned only here, so any other constructor must chain to this one for it to be
     * initialized.
     */
    constructor(impl: NativeAimerViewfinder) {
        delegate = AimerViewfinderImpl(impl)
    }

    @get:NativeName(property = "dotColor")
    @set:NativeName(property = "dotColor")
    override var dotColor: Int
        get() = delegate.dotColor
        set(value) {
            delegate.dotColor = value
        }

    @get:NativeName(property = "frameColor")
    @set:NativeName(property = "frameColor")
    override var frameColor: Int
        get() = delegate.frameColor
        set(value) {
            delegate.frameColor = value
        }
}
