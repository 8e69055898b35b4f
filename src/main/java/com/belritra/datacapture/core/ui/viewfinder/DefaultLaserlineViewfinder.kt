/*
 * Concrete laserline viewfinder that holds a LaserlineViewfinderImpl and forwards its colors,
 * width and style to it. It has three constructors. A deprecated no-argument one creates a default
 * native laserline, a second creates one for a given style, and a third wraps an existing native
 * object. The first two chain into the third, and only the third builds the delegate.
 */
package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeLaserlineViewfinder
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder
import proxy.ComponentAnnotation
import proxy.NativeName

internal class DefaultLaserlineViewfinder : Viewfinder, LaserlineViewfinder {
    private val delegate: LaserlineViewfinderImpl

    @ComponentAnnotation
    override fun impl(): NativeLaserlineViewfinder {
        return delegate.impl()
    }

    @ComponentAnnotation
    override fun nativeViewfinder(): NativeViewfinder {
        return delegate.nativeViewfinder()
    }

    @Deprecated(
        "Replaced by LaserlineViewfinder(style)",
        replaceWith = ReplaceWith("LaserlineViewfinder(style)")
    )
    /**
     * Kept for compatibility. It creates a native laserline without a style argument, so the
     * resulting style is whatever the native factory picks.
     */
    constructor() : this(NativeLaserlineViewfinder.create())

    /**
     * The style is fixed at creation: it is passed to the native factory here and later exposed
     * only as a read-only property.
     */
    constructor(style: LaserlineViewfinderStyle) : this(
        NativeLaserlineViewfinder.createForStyle(style)
    )

    /**
     * delegate is assigned only here, which is why both other constructors chain to this one.
     */
    constructor(impl: NativeLaserlineViewfinder) {
        delegate = LaserlineViewfinderImpl(impl)
    }

    @get:NativeName(property = "enabledColor")
    @set:NativeName(property = "enabledColor")
    override var enabledColor: Int
        get() = delegate.enabledColor
        set(value) {
            delegate.enabledColor = value
        }

    /**
     * Read-only, so using a different style means building a new viewfinder with the style
     * constructor.
     */
    @get:NativeName(property = "style")
    override val style: LaserlineViewfinderStyle
        get() = delegate.style

    @get:NativeName(property = "disabledColor")
    @set:NativeName(property = "disabledColor")
    override var disabledColor: Int
        get() = delegate.disabledColor
        set(value) {
            delegate.disabledColor = value
        }

    /**
     * FloatWithUnit carries its unit with the value, so the caller chooses which unit the width is
     * given in.
     */
    @get:NativeName(property = "width")
    @set:NativeName(property = "width")
    override var width: FloatWithUnit
        get() = delegate.width
        set(value) {
            delegate.width = value
        }
}
