/*
 * Implements FrameDataCollectionFrameSource by delegating to a wrapped
 * NativeFrameDataCollectionFrameSource held in a private property. That property is read on each
 * access to the collection source and both states. Only the frame-source view is computed up
 * front. proxyCache defaults to the shared cache from ProxyCaches.
 */
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.internal.module.source.NativeFrameSource
import com.belritra.datacapture.core.internal.sdk.common.async.NativeWrappedFuture
import com.belritra.datacapture.core.internal.sdk.source.NativeFrameDataCollectionFrameSource
import proxy.ProxyCache
import proxy.ProxyCaches

class FrameDataCollectionFrameSourceProxy(private val _NativeFrameDataCollectionFrameSource: NativeFrameDataCollectionFrameSource,
                                          internal val proxyCache: ProxyCache = ProxyCaches.getDefault()
) : FrameDataCollectionFrameSource {
    override val nativeCollectionSource: NativeFrameDataCollectionFrameSource
        get() = _NativeFrameDataCollectionFrameSource
    /**
     * Computed once at construction and stored, unlike the getters, which query the native object
     * on each read.
     */
    override val nativeFrameSource: NativeFrameSource = _NativeFrameDataCollectionFrameSource.asFrameSource()
    override val desiredState: FrameSourceState
        get() = _NativeFrameDataCollectionFrameSource.getDesiredState()
    override val currentState: FrameSourceState
        get() = _NativeFrameDataCollectionFrameSource.getCurrentState()

    override fun switchToDesiredStateAsync(desiredState: FrameSourceState): NativeWrappedFuture {
        // Returns the native future unchanged, so the interface's applyDesiredState awaits exactly
        // this result.
        return _NativeFrameDataCollectionFrameSource.switchToDesiredStateAsyncAndroid(desiredState)
    }
}
