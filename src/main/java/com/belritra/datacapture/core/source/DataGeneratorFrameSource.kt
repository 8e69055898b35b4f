/*
 * Adapts a native data-generator frame source to the FrameSource interface. State queries and
 * async state switches go straight to the wrapped native object. The native FrameSource view is
 * taken once at construction, and every frameSource() call returns that same instance. switchTo
 * adds nothing of its own and runs the FrameSource default.
 */
package com.belritra.datacapture.core.source

import callback.Callback
import com.belritra.datacapture.core.internal.module.source.NativeFrameSource
import com.belritra.datacapture.core.internal.sdk.common.async.NativeWrappedFuture
import com.belritra.datacapture.core.internal.sdk.source.NativeFrameDataGeneratorFrameSource
import proxy.ProxyCache
import proxy.ProxyCaches

internal class DataGeneratorFrameSource(
    private val _NativeFrameDataGeneratorFrameSource: NativeFrameDataGeneratorFrameSource,
    val proxyCache: ProxyCache = ProxyCaches.getDefault()
) : FrameSource {

    /**
     * Converted once here so that frameSource() returns one shared instance instead of building a
     * new view on each call.
     */
    private val frameSource: NativeFrameSource = _NativeFrameDataGeneratorFrameSource.asFrameSource()

    override fun dataGenerator(): NativeFrameDataGeneratorFrameSource = _NativeFrameDataGeneratorFrameSource

    override fun getDesiredState(): FrameSourceState = _NativeFrameDataGeneratorFrameSource.desiredState

    override fun switchTo(desiredState: FrameSourceState, callback: Callback<Boolean>?) {
        super.switchTo(desiredState, callback)
    }

    override fun frameSource(): NativeFrameSource = frameSource

    override fun getCurrentState(): FrameSourceState = _NativeFrameDataGeneratorFrameSource.currentState

    override fun switchToDesiredStateAsync(desiredState: FrameSourceState): NativeWrappedFuture {
        return _NativeFrameDataGeneratorFrameSource.switchToDesiredStateAsyncAndroid(desiredState)
    }
}
