/*
 * Implements AimerViewfinder over a native aimer object. Every color get and set converts between
 * the Int form and the native color type through ColorConverter.
 */
package com.belritra.datacapture.core.ui.viewfinder

import com.belritra.datacapture.core.internal.sdk.ColorConverter
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeAimerViewfinder
import com.belritra.datacapture.core.internal.sdk.ui.viewfinder.NativeViewfinder
import proxy.ProxyCache
import proxy.ProxyCaches

internal class AimerViewfinderImpl(
    private val _NativeAimerViewfinder: NativeAimerViewfinder,
    val proxyCache: ProxyCache = ProxyCaches.getDefault()
) : AimerViewfinder {

    /**
     * Computed once, so nativeViewfinder() returns the same native object each time instead of
     * deriving it again as the interface default does.
     */
    private val viewfinderBase: NativeViewfinder = _NativeAimerViewfinder.asViewfinder()

    override fun impl(): NativeAimerViewfinder = _NativeAimerViewfinder

    /**
     * Nothing is cached here; each read and write goes through the native object, so the value
     * always reflects the native side.
     */
    override var dotColor: Int
        get() = ColorConverter.toColor(_NativeAimerViewfinder.dotColor)
        set(value) {
            _NativeAimerViewfinder.dotColor = ColorConverter.toNativeColor(value)
        }

    override var frameColor: Int
        get() = ColorConverter.toColor(_NativeAimerViewfinder.frameColor)
        set(value) {
            _NativeAimerViewfinder.frameColor = ColorConverter.toNativeColor(value)
        }

    override fun nativeViewfinder(): NativeViewfinder = viewfinderBase
}
